package com.ellatro.iproof.webservice;

public class ControlSet {

	public java.util.List<ControlKey> keys = new java.util.ArrayList<ControlKey>(); 
	public Bubble bubble = null;
	
	
	
	public ControlSet() {
		clear();
	}
	
	public void clear() {
		this.keys.clear();
		this.bubble = null;
	}

	// the answer has consumed the keys and the bubble that were sent
	public void onResponseReceived() {
		clear();
	}
}
