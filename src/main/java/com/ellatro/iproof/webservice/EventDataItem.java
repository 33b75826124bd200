package com.ellatro.iproof.webservice;

// An event data item represents one data field in an event.
public class EventDataItem {

	public int id = -1;
	public String label = null;
	public String stringValue = null;
	
	public String blobValue64 = null;
	
	
	public EventDataItem(int id) {
		this.id = id;
	}
}
