/*
 * Builds the XML request for one tag lookup, wraps it in a SOAP 1.1 GetSealData call and hands it
 * to a new SealRequestThread, which does the HTTP exchange and then calls parseResponse or the
 * listener. The client owns the state those threads share: a lock that makes running requests wait
 * for one another, the busy and cancel flags guarded by stateLock, and one SealXmlHandler whose
 * SealResponse is refilled by every parse. Callers may pass the previous SealResponse back in, so
 * that after a LOOP answer its session id and the control values are sent with the next request.
 */
package com.ellatro.iproof.webservice;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.SAXException;

import com.ellatro.iproof.b.LocationHolder;

public class SealDataClient extends Thread {
	
	final static String LOG_TAG = SealDataClient.class.getSimpleName();
	
	// used to prevent two concurrent and running requests
    // each time a request is running, lock is set, and it is released when not running anymore
	final Lock lock = new ReentrantLock();
		
	// usual callback mechanism (Observer design pattern)
	SealDataListener listener = null;
	
	// handler which will parse XML response
	private SealXmlHandler handler = null;
    
	
	// to store if a http request is pending
	final Object stateLock = new Object();
	/**
	 * True from the moment a request thread holds the lock until its response or error is being
	 * handled; it is read and written only under stateLock.
	 */
	boolean busy = false;
	/**
	 * Set by cancelIfBusy and cleared when the next request starts running; while it is true, the
	 * running request's outcome is dropped without calling the listener.
	 */
	boolean cancelRequested = false;
	
	/**
	 * The SealResponse passed here is the one object every parse resets and fills, so the listener
	 * receives this same instance on each success.
	 */
	public SealDataClient(SealDataListener listener, SealResponse result) {
		this.listener = listener;
		this.handler = new SealXmlHandler(result);
	}
	
	// escapes the characters that would break the request XML
	private static String escapeXml(String value) {
		// Null passes through, and StringBuilder.append then writes it as the text null.
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first so the ones added by the later replacements are not
		// escaped twice: the text a<b&c first becomes a<b&amp;c and then a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Entries are written in a fixed order: tag number, application id and language; then the LOOP
	 * session data when it applies; then the GET requests and bubble size; then the position when
	 * one is known. Throws when a LOOP response lacks a SESSION_ID entry, and requestSealData
	 * turns that into an onSealError call.
	 */
	private String buildRequestXml(String tagNumber, SealResponse lastResponse, ControlSet controls,
	                               LocationHolder locationHolder) throws Exception {
		
		StringBuilder xmlBuilder = new StringBuilder();
		
		xmlBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xmlBuilder.append("<request>");
		xmlBuilder.append("<requestedData>");
	
		xmlBuilder.append("<requestedDataDetail>");
		      xmlBuilder.append("<dataType>TAG_NUMBER</dataType>")
		                .append("<dataName>REF</dataName>")
		                .append("<dataValue>").append(escapeXml(tagNumber)).append("</dataValue>");
		xmlBuilder.append("</requestedDataDetail>");
		
		//we are passing application id to server
		xmlBuilder.append("<requestedDataDetail>");
		        // The application id is a constant literal and is not taken from any parameter.
		        xmlBuilder.append("<dataType>APP_ID</dataType>")
		                  .append("<dataValue>").append("YOUR_APP_ID").append("</dataValue>");
		xmlBuilder.append("</requestedDataDetail>");
		
		//we want to have the result in user language
		xmlBuilder.append("<requestedDataDetail>");
		        // The default locale's language code, for example en on an English device.
		        xmlBuilder.append("<dataType>LANG</dataType>")
		                  .append("<dataValue>").append(Locale.getDefault().getLanguage()).append("</dataValue>");
		xmlBuilder.append("</requestedDataDetail>");
		
		
		// additional data are provided for 'LOOP' web service answers 
		if ((lastResponse != null) 
				&& (lastResponse.status != null)
				&& lastResponse.status.equalsIgnoreCase("LOOP")) {
		        	
			// we must find in previous web service answer:
			//   - a DataRequestDetail with dataType "SESSION_ID"
			int sessionIdIdx = lastResponse.findSessionIdIndex();
			// findSessionIdIndex returns -1 when no data request has the type SESSION_ID, compared
			// without regard to letter case.
			if (sessionIdIdx == -1) {
				// the web service is supposed to provide it
				throw new Exception("web service LOOP response without session_id key");
			}
			xmlBuilder.append("<requestedDataDetail>");            	
			        xmlBuilder.append("<dataType>SESSION_ID</dataType>")
			                  .append("<dataValue>").append(escapeXml(lastResponse.dataRequests.get(sessionIdIdx).detail.value)).append("</dataValue>");
			xmlBuilder.append("</requestedDataDetail>");
			
			//   - a DataRequestDetail(s) with dataType "CONTROL_KEY" 
			//     and an Id (attribute dataId here)
			//  + a DataRequestDetail with dataType "CONTROL_BUBBLE"
			//if application control set is not null
			if (controls != null) {
				// One entry per key, in list order; an empty key list adds nothing.
				for (int i = 0; i < controls.keys.size(); ++i) {
					xmlBuilder.append("<requestedDataDetail>");
					    	xmlBuilder.append("<dataType>CONTROL_KEY</dataType>")
					    	          .append("<dataId>").append(controls.keys.get(i).id).append("</dataId>")
					    	          .append("<dataValue>").append(escapeXml(controls.keys.get(i).value)).append("</dataValue>");
					    xmlBuilder.append("</requestedDataDetail>");
				}					
				// At most one bubble entry, and only when a bubble was set on the control set.
				if (controls.bubble != null) {
					xmlBuilder.append("<requestedDataDetail>");
					        xmlBuilder.append("<dataType>CONTROL_BUBBLE</dataType>")
					                  .append("<dataValue>").append(escapeXml(controls.bubble.value)).append("</dataValue>");
					xmlBuilder.append("</requestedDataDetail>");
				}
			}
		}
		// These requests are sent on every call, whether or not the last answer was LOOP.
		xmlBuilder.append("<requestedDataDetail>");
		        xmlBuilder.append("<dataType>GET_BUBBLE</dataType>");
		xmlBuilder.append("</requestedDataDetail>");

		xmlBuilder.append("<requestedDataDetail>");
		        xmlBuilder.append("<dataType>GET_PRODUCT</dataType>");
		xmlBuilder.append("</requestedDataDetail>");

		xmlBuilder.append("<requestedDataDetail>");
		        // Width and height are always requested as 300.
		        xmlBuilder.append("<dataType>BUBBLE_WIDTH</dataType>")
		                  .append("<dataValue>").append("300").append("</dataValue>")
		        .append("</requestedDataDetail>");

		xmlBuilder.append("<requestedDataDetail>");
		        xmlBuilder.append("<dataType>BUBBLE_HEIGHT</dataType>")
		                  .append("<dataValue>").append("300").append("</dataValue>")
		        .append("</requestedDataDetail>");
		
		xmlBuilder.append("<requestedDataDetail>");
		        xmlBuilder.append("<dataType>GET_EVENT</dataType>");
		xmlBuilder.append("</requestedDataDetail>");
		
		// Both coordinates are left out when no location is held.
		if ((locationHolder != null) && (locationHolder.location != null)) {			
			xmlBuilder.append("<requestedDataDetail>");
			        xmlBuilder.append("<dataType>GPS_LAT</dataType>")
			                  .append("<dataValue>").append(locationHolder.location.getLatitude()).append("</dataValue>")
			        .append("</requestedDataDetail>");

			xmlBuilder.append("<requestedDataDetail>");
			        xmlBuilder.append("<dataType>GPS_LONG</dataType>")
			                  .append("<dataValue>").append(locationHolder.location.getLongitude()).append("</dataValue>")
			        .append("</requestedDataDetail>");
		}
		
		xmlBuilder.append("</requestedData>");
		xmlBuilder.append("</request>");
	
		return xmlBuilder.toString();
	}
	
	
	/**
	 * The result object is fetched before parsing because the handler's startDocument resets it in
	 * place; after a successful parse it holds the new data and goes to the listener. A parse
	 * failure throws before the listener is called and may leave the object reset or partly
	 * filled. Runs on the request thread while stateLock is held.
	 */
	final void parseResponse(String tagNumber, String result) throws IOException, ParserConfigurationException, SAXException {
		SealResponse response = handler.getResult();
		// the handler matches elements by local name, which only a namespace aware parser reports
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(result.getBytes("UTF-8")), handler);
		listener.onSealData(tagNumber, response);
	}
	
	
	/**
	 * Returns true only when a request is running; the flag then makes that request discard its
	 * outcome without a callback. A request still waiting for the lock is not affected, because it
	 * clears the flag when it starts.
	 */
	public boolean cancelIfBusy() {
		
		synchronized (stateLock) {
			boolean hadBeenCancelled = false;
			if (busy) {
				cancelRequested = true;
				hadBeenCancelled = true;
			}
			
			return hadBeenCancelled;				
		}		
	}
	
	// reference is reported back to the listener, tagNumber is sent to the server
	public boolean requestSealData(Context context,
	                               String reference,
	                               String tagNumber, 
	                               SealResponse lastResponse,
	                               ControlSet controls,
	                               LocationHolder locationHolder) {
		
		// Stays true when building the request throws, because the listener has already been told
		// through onSealError; false is returned only when there is no connection, and then no
		// callback is made.
		boolean launched = true;
		try {
			if (!NetworkChecker.isConnected(context)) {
				launched = false;
			} else {				
				// The XML travels as the single XmlIn string property of a GetSealData SOAP
				// operation.
				SoapObject request = new SoapObject("http://tempuri.org/", 
				                                    "GetSealData");
				String requestXml = buildRequestXml(tagNumber, lastResponse, controls, locationHolder);				

				request.addProperty("XmlIn", requestXml);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				
				// dotNet mode makes ksoap2 serialize for .NET style services.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
								
				// Returns at once; the new thread waits on lock while another request runs, so
				// requests are handled one after another.
				new SealRequestThread(this, envelope, reference).start();
			}	
		} catch (Exception e) {					
			// Reached only for failures before the thread starts, such as a LOOP response without
			// a session id; this callback runs on the caller's thread.
			Log.w(LOG_TAG, e.getMessage());
			listener.onSealError(reference, e.getMessage());
			
		} 
		
		return launched;
	}
}
