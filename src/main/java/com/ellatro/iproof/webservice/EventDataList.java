package com.ellatro.iproof.webservice;

// The list of data items of an event.
public class EventDataList {

	public java.util.ArrayList<EventDataItem> items = new java.util.ArrayList<EventDataItem>();
	
	
	public EventDataList() {}
}
