package com.ellatro.iproof.webservice;

// The detail of a data request of a web service server response.
public class DataRequestDetail {

	public String type = null;
	public String name = null;
	public int id = -1;
	public String value = null;
	public String content = null;
	public String label = null;
	public String comment = null;
}
