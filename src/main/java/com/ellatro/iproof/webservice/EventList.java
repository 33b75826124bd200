package com.ellatro.iproof.webservice;

import java.util.Date;

public class EventList {

	// number of events announced by the server
	public int count = 0;
	
	public java.util.ArrayList<Event> events = new java.util.ArrayList<Event>();
	
	
	public EventList(int count) {
		this.count = count;
	}
	
	public static java.util.ArrayList sortByDate(java.util.ArrayList<Event> events, boolean increasingOrder) {
		
		// create index for sort
		java.util.ArrayList<Integer> indexes = new java.util.ArrayList<Integer>(); 
		for (int i = 0; i < events.size(); ++i) {
			indexes.add(i);
		}
		
		try {
			
			int minIdx;		
			Date dateRef;
			Date dateTest;
			
			// index sort algorithm: indexes are swapped instead of events
			for (int i = 0; i < events.size(); ++i) {
				
				// the first element becomes the element we must test each time
				minIdx = i;
				
				dateRef = events.get(indexes.get(minIdx)).getDate();
				for (int j = i + 1; j < events.size(); ++j) {					
					dateTest = events.get(indexes.get(j)).getDate();
					if ((increasingOrder && (dateTest.before(dateRef))) ||
							((!increasingOrder) && (dateTest.after(dateRef)))) {
						minIdx = j;
						dateRef = dateTest;
					}
				}
				
				indexes.set(minIdx, indexes.set(i, indexes.get(minIdx)));
			}
		} catch (Exception e) { 
			indexes = null;
		}
		
		return indexes;
	}
}
