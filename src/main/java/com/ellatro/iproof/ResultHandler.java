/*
 * Reacts to a seal web-service reply by opening the next screen and then finishing the calling
 * activity. Each reply first tells the shared session's controls that a response arrived. The
 * status, compared ignoring case, then picks the screen from the status and msgId. ERROR always
 * opens the error screen. END opens the product-name result when msgId is 0, and the error screen
 * otherwise.
 */
package com.ellatro.iproof;

import android.app.Activity;
import android.content.Intent;

import com.ellatro.iproof.webservice.SealDataListener;
import com.ellatro.iproof.webservice.SealResponse;
import com.ellatro.iproof.result.ResearchResultErrorActivity;
import com.ellatro.iproof.result.ResearchResultProductNameActivity;

public class ResultHandler implements SealDataListener {
	
	Activity activity = null ; 
	private ResearchSession session = null;
	
	public ResultHandler(Activity activity) {
		this.activity = activity;	
		// The session is read once, at construction, so AccueilScreenActivity.sharedState must
		// already be set.
		session = AccueilScreenActivity.sharedState;
	}

	public void showError(int error, String msg){
        Intent intent = new Intent(activity, ResearchResultErrorActivity.class);
        intent.putExtra("ResearchResultError_ERROR_CODE", error);
        intent.putExtra("ResearchResultError_ERROR_MSG", msg);
        activity.startActivity(intent);
    }
	@Override
	public void onSealData(String sessionId, SealResponse response) {
		session.controls.onResponseReceived();
		if(response.status.equalsIgnoreCase("ERROR")){
			showError(response.msgId, response.message);
		}else if(response.status.equalsIgnoreCase("END")){
			// if everything is OK
			if (response.msgId==0){
				Intent intent = new Intent(activity, ResearchResultProductNameActivity.class);
				activity.startActivity(intent);
			}
			// else show the error
			else{
				showError(response.msgId, response.message);
			}
		}else if(response.status.equalsIgnoreCase("LOOP")){
			if(response.msgId==106){
		        // Key indexes are checked first, so a reply with both kinds opens FillCCPActivity.
		        // With neither kind, no screen opens, though the activity still finishes.
		        if(response.findControlKeyIndexes().size()>0){
		        	Intent intent = new Intent(activity, FillCCPActivity.class);
		        	activity.startActivity(intent);
		        }else if(response.findControlBubbleIndexes().size()>0){
			        Intent intent = new Intent(activity, SelectBubbleActivity.class);
			        activity.startActivity(intent);
		        }
			}else{
				showError(response.msgId, response.message);
			}
		}
		// Runs for every reply, including unknown statuses that open no screen.
		activity.finish();
	}

	@Override
	public void onSealError(String sessionId, String errorMessage) {
		session.controls.onResponseReceived();
		// -1 marks a transport failure; the message is the ws_error text followed directly by
		// errorMessage.
		showError(-1, activity.getString(R.string.ws_error)+errorMessage);
		activity.finish();
	}

}
