package com.ellatro.iproof.webservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Event {

	public int id = -1;
	
	// model identifier
	public int modelId = -1;
	
	// date and time of event in ISO 8601 format: YYYY-MM-DDThh:mm:ss
	public String dateText = null;
	
	
	private Date parsedDate = null;
	
	// model label
	public String modelName = null;
	
	// application user identifier
	public int userId = -1;
	
	// user name associated with application user identifier, can be null
	public String userName = null;
	
	// additional data of this event
	public EventDataList data = null;
	
	
	public Event() {}
	public Date getDate() throws ParseException { 
		if (this.parsedDate != null) {
			return this.parsedDate;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		this.parsedDate = dateFormat.parse(this.dateText);
		return this.parsedDate;
	}
}
