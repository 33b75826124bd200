/*
 * Lets the user type a tag reference and starts a search for it. Both the keyboard's search action
 * and the search button pass the typed text to searchReference, which validates it with
 * TagNumberValidator. A valid reference starts the shared ResearchSession taken from
 * AccueilScreenActivity, is added to the history and hands over to ProgressBarActivity. An invalid
 * one shows an error in the prompt label. The options menu replaces this screen with the scanner
 * or the history, or opens the about screen on top of it.
 */
package com.ellatro.iproof;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellatro.iproof.a.a.HistoryStore;
import com.ellatro.iproof.tag.TagNumberValidator;

public class ResearchFillRefActivity extends AppCompatActivity
{

	private Context activityContext = null;
	private ResearchSession session = null;
	
	private void searchReference(String ref) {
		// One-byte array handed to validateTagNumber; nothing in this method reads it back.
		byte[] checkDigit = new byte[1];
		String cleanRef = TagNumberValidator.validateTagNumber(ref, checkDigit);
		// A null result means the text failed validation; the cleaned result, not the raw text, is
		// what the session searches and the history stores.
		if ( cleanRef != null ) {
			session.start(cleanRef, AccueilScreenActivity.locationTracker);
			HistoryStore.addEntry(activityContext, cleanRef);
			
			this.launchProgressBar();
			
		} else {
			// The prompt label doubles as the error display, overwriting the SaisieRef prompt set
			// in onCreate.
			TextView refError = (TextView) findViewById(R.id.textSaisieRef);
			// Empty input gets its own message; any other rejected text, such as a mistyped
			// reference, gets the mismatch message.
			if (ref.isEmpty()) {
				refError.setText(R.string.nothingIsWrited);
			} else {
				refError.setText(R.string.error_ref_writed_mismatch);
			}
		}
	}
	
	private void launchProgressBar() {
		// run the progress bar activity
		Intent selectionIntent = new Intent(this, ProgressBarActivity.class);
		// The extra names this screen as the caller under the ProgressBarActivity_CALLER key.
		selectionIntent.putExtra("ProgressBarActivity_CALLER", "ResearchFillRefActivity");
		startActivity(selectionIntent);
		// Finishing removes this screen from the back stack, so back from the progress screen does
		// not return to the input form.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fillrefscreen);

		// Kept so that searchReference, which runs from the listeners, has a Context to pass to
		// HistoryStore.
		activityContext = this;
		// get current action session
		session = AccueilScreenActivity.sharedState;

		// attach selected background (color of portrait or paysage)
		Configuration orientationConf = getResources().getConfiguration();
		if (orientationConf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.fillrefscreen).setBackgroundResource(R.drawable.fd_portrait_transp);
		} else {
			findViewById(R.id.fillrefscreen).setBackgroundResource(R.drawable.fd_paysage_transp);
		}
		
		// Show the input prompt
        TextView refTitle = (TextView) findViewById(R.id.textSaisieRef);
        refTitle.setText( R.string.SaisieRef );

		// attach modified event to the EditText
		final EditText text = (EditText) findViewById(R.id.editTextSaisieRef);
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int event,
					KeyEvent keyEvent) {
				// When user press "search" button, perform the same action
				// like when "Search" button is clicked.
				if (event == EditorInfo.IME_ACTION_SEARCH)
				{
					// actualize model with text and execute search
					searchReference(text.getText().toString());
					// Only the search action is consumed; returning false for other actions leaves
					// them to the default editor handling.
					return true;
				}
				return false;
			}
		});
		
		// Run the search when search button is clicked
		final ImageButton searchButton = (ImageButton) findViewById(R.id.buttonSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				searchReference(text.getText().toString());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.menu.menu_scan, menu);
		// Three menu resources are inflated into the same menu, merging the scan, history and
		// about entries.
		inflator.inflate(R.menu.menu_histo, menu);
		inflator.inflate(R.menu.menu_about, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		Intent launchIntent;

		switch (item.getItemId())
		{
		// About opens without finishing, so back returns to this input screen.
		case (R.id.itemAbout):
			launchIntent = new Intent(this, AboutScreenActivity.class);
			startActivity(launchIntent);
			// stay on right context
			break;
		case (R.id.itemScan):
			// go back to scanner
			launchIntent = new Intent(this, ScanStartActivity.class);
			startActivity(launchIntent);
			// Scanner and history replace this screen instead of stacking on top of it.
			finish();
			break;
		case (R.id.itemHystorique):
			// start historique
			launchIntent = new Intent(this, HistoriqueScreenActivity.class);
			startActivity(launchIntent);
			finish();
			break;
		default:
			// Ids not handled here fall back to the base class, whose return value is passed on.
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;
	}

}
