/*
 * Shows the error screen for a failed reference lookup. It reads an error code and message from
 * the launching intent's extras and sets a background that matches the orientation. It shows the
 * reference held in the shared session and picks the text to display from the code.
 */
package com.ellatro.iproof.result;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ellatro.iproof.AccueilScreenActivity;
import com.ellatro.iproof.R;
import com.ellatro.iproof.ResearchSession;

public class ResearchResultErrorActivity extends AppCompatActivity {
	/**
	 * Read from AccueilScreenActivity.sharedState when the activity object is constructed, so the
	 * screen shows whatever session is held there at that moment.
	 */
	private final ResearchSession sharedData = AccueilScreenActivity.sharedState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.researchresultrefnotfound);

		// These defaults are kept when no extras are passed, and together they lead to the
		// unknown-error text.
		int errorCode = -1;
		String errorMsg = null;

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			errorCode = extras.getInt("ResearchResultError_ERROR_CODE", -1);
			errorMsg = extras.getString("ResearchResultError_ERROR_MSG");
		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			(findViewById(R.id.researchresultrefnotfound)).setBackgroundResource(R.drawable.fd_portrait_transp);
		else
			(findViewById(R.id.researchresultrefnotfound)).setBackgroundResource(R.drawable.fd_paysage_transp);

		TextView txtRef = (TextView) findViewById(R.id.textViewRefNotFound);
		txtRef.setText(this.sharedData.getReference());

		// Error codes returned by the web service, -2 for a missing network connection
		TextView txtMsg = (TextView) findViewById(R.id.textViewMessage);
		if (errorCode == 100) {
			txtMsg.setText(R.string.message_ws_ref_unknown);
		} else if (errorCode == 110) {
			txtMsg.setText(R.string.message_ws_certificat_expired);
		} else if (errorCode == 20) {
			txtMsg.setText(R.string.message_ws_session_expired);
		} else if (errorCode == 30) {
			txtMsg.setText(R.string.message_ws_certificat_blocked);
		} else if (errorCode == -2) {
			txtMsg.setText(R.string.network_connection_not_available);
		} else if (errorCode == -1 && (errorMsg == null || errorMsg.isEmpty())) {
			txtMsg.setText(R.string.message_erreur_unknown);
		} else {
			txtMsg.setText(errorMsg);
		}
	}
}
