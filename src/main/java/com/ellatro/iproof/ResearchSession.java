/*
 * Holds the state of one reference search: the reference, the webservice response, the control
 * set, and the location holder captured when the search starts. start clears everything before it
 * records the new reference, so no response, controls or location from an earlier search carry
 * into the new one.
 */
package com.ellatro.iproof;

import com.ellatro.iproof.b.LocationHolder;
import com.ellatro.iproof.b.LocationTracker;
import com.ellatro.iproof.webservice.ControlSet;
import com.ellatro.iproof.webservice.SealResponse;

public class ResearchSession {
	private String referenceText = null;
	public SealResponse response = null;
	public ControlSet controls = null;
	public LocationHolder locationHolder = null;

	
	/**
	 * clear resets these two objects in place rather than replacing them.
	 */
	public ResearchSession() {
		// create resource
		response = new SealResponse();
		controls = new ControlSet();
	}

	public void clear() {
		referenceText = null;
		response.reset();
		controls.clear();
		locationHolder = null;
	}
	
	public void start(String reference, LocationTracker locTracking) {
		// clear previous session
		this.clear();
		
		// set the research reference
		referenceText = reference;
		// refresh the known locations and keep the location holder
		if (locTracking != null ) {
			locTracking.refreshLastKnownLocations();
			locationHolder = locTracking.getLocationHolder();
		}
	}

	public String getReference() {
		return referenceText;
	}
}
