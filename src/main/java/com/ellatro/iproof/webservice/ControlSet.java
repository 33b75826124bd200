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
}
