/*
 * Numeric id plus string value, sent as a CONTROL_KEY entry's dataId and dataValue.
 */
package com.ellatro.iproof.webservice;

public class ControlKey {

	public int id = -1;
	public String value = null;
	
	
	public ControlKey(int id) {
		this.id = id;
	}
}
