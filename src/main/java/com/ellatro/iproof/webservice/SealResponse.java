package com.ellatro.iproof.webservice;

// A web service server response is read thanks to a SAX parser
// This class has all fields to store a server response
public class SealResponse {

	
	public String status = null;
	public int msgId = -1;
	public String message = null;
	public String error = null;
	public TagInfo tag = null; // tag information, if available
	public Product product = null;
	
	// data requests sent back by the server
	public java.util.ArrayList<DataRequest> dataRequests = new java.util.ArrayList<DataRequest>(); 
	
	// list of events
	public EventList listEvent = null;
	
	
	
	public SealResponse() {
		reset();
	}
	
	public void reset() {
		this.status = null;
		this.msgId = -1;
		this.message = null;
		this.error = null;
    this.tag = null;
    this.product = null;
		this.dataRequests.clear();
		this.listEvent = null;
	}
	
	public int findSessionIdIndex() {
		
		int index = -1;
		for (int i = 0; i < this.dataRequests.size(); ++i) {
			if (this.dataRequests.get(i).detail.type.equalsIgnoreCase("SESSION_ID")) {
				index = i;
				break;
			}
		}
		
		return index;
	}

	public java.util.ArrayList<Integer> findControlKeyIndexes() {
		
		java.util.ArrayList indexes = new java.util.ArrayList<Integer>();
		for (int i = 0; i < this.dataRequests.size(); ++i) {
			if (this.dataRequests.get(i).detail.type.equalsIgnoreCase("CONTROL_KEY")) {
				indexes.add(i);
			}
		}
		
		return indexes;
	}

	public java.util.ArrayList<Integer> findControlBubbleIndexes() {
		
		java.util.ArrayList indexes = new java.util.ArrayList<Integer>();
		for (int i = 0; i < this.dataRequests.size(); ++i) {
			if (this.dataRequests.get(i).detail.type.equalsIgnoreCase("CONTROL_BUBBLE")) {
				indexes.add(i);
			}
		}
		
		return indexes;
	}
}
