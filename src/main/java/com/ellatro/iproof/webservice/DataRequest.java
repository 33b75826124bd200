package com.ellatro.iproof.webservice;

// A data request of a web service server response, holding one detail.
public class DataRequest {

	public DataRequestDetail detail = null;
	
	
	public DataRequest() {
		reset();
	}
	
	public void reset() {
		this.detail = null;
	}
}
