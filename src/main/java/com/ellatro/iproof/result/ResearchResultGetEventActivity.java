/*
 * Shows the event history of the looked-up tag, as one of several result screens that read the
 * same ResearchSession from AccueilScreenActivity.sharedState. onCreate fills the reference,
 * product name and event list from the session's response. It wires four radio buttons as tabs:
 * the first three open the product name, product description and reference screens, and the fourth
 * stands for this screen. Those screens are brought forward with FLAG_ACTIVITY_REORDER_TO_FRONT,
 * and onResume resets the tab state on each return. Two back presses and the quit menu item both
 * return to the home screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ellatro.iproof.result;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellatro.iproof.AccueilScreenActivity;
import com.ellatro.iproof.R;
import com.ellatro.iproof.ResearchSession;
import com.ellatro.iproof.SwipeTouchListener;
import com.ellatro.iproof.webservice.EventList;

import java.util.Timer;

public class ResearchResultGetEventActivity extends AppCompatActivity {
	private static final String TAG = ResearchResultGetEventActivity.class
			.getSimpleName();
	private Context context = null;
	private ResearchSession appData = null;

	/**
	 * Tab buttons in the order product name, product description, reference, events; index 3 gets
	 * no click listener because it is this screen.
	 */
	private RadioButton[] radioButtons = new RadioButton[4];
	private ListView eventList = null;

	private Toast exitToast = null;
	/**
	 * Set by the first back press; while it is true, the next back press goes home.
	 */
	boolean exitPending = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.researchresultgetevent);
		this.context = this;
		this.appData = AccueilScreenActivity.sharedState;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			(findViewById(R.id.screenGetEvent)).setBackgroundResource(R.drawable.fd_portrait_transp);
		else
			(findViewById(R.id.screenGetEvent)).setBackgroundResource(R.drawable.fd_paysage_transp);

		radioButtons[0] = (RadioButton) findViewById(R.id.radio0_event);
		radioButtons[1] = (RadioButton) findViewById(R.id.radio1_event);
		radioButtons[2] = (RadioButton) findViewById(R.id.radio2_event);
		radioButtons[3] = (RadioButton) findViewById(R.id.radio3_event);

		radioButtons[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				openProductName();
			}
		});

		radioButtons[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				openProductDesc();
			}
		});

		radioButtons[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				openRef();
			}
		});

		final TextView txtRef = (TextView) findViewById(R.id.textViewRef);
		// Reads the shared session directly, so tag, product and listEvent must already
		// be filled when this screen is created.
		txtRef.setText(this.appData.response.tag.number);
		final TextView txtProduct = (TextView) findViewById(R.id.textViewProductName);
		txtProduct.setText(this.appData.response.product.getName());

		this.eventList = (ListView) findViewById(R.id.listViewEvent);
		// The adapter receives the event list twice: once as stored in the session and once as
		// returned by EventList.sortByDate with false.
		final EventAdapter eventAdapter = new EventAdapter(this,
				this.appData.response.listEvent.events,
				EventList.sortByDate(this.appData.response.listEvent.events, false));
		this.eventList.setAdapter(eventAdapter);

		((RelativeLayout)findViewById(R.id.screenGetEvent)).setOnTouchListener(new SwipeTouchListener(this.context) {
			@Override
			public void onSwipeRight() {
				openRef();
			}
		});
		// The list gets its own swipe listener, since touches on the list go to the list rather
		// than to the layout's listener.
		eventList.setOnTouchListener(new SwipeTouchListener(this.context) {
			@Override
			public void onSwipeRight() {
				openRef();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Item id 0 at order 2 is the quit entry that onOptionsItemSelected handles.
		menu.add(0, 0, 2, R.string.menu_quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ok = false;

		// Consuming back here keeps the default back handling from closing this screen, so leaving
		// goes through goHome instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "back button pressed");

			// A second back press within two seconds returns to the home screen
			if (!this.exitPending) {
				this.exitToast = Toast.makeText(this, getString(R.string.double_quit), Toast.LENGTH_SHORT);
				this.exitToast.show();
				this.exitPending = true;

				final ClearGetEventFlagTask task = new ClearGetEventFlagTask(this);
				// A new Timer is created on each first press, and ClearGetEventFlagTask, given
				// this activity, runs on that timer's thread after 2000 ms.
				final Timer timer = new Timer();
				timer.schedule(task, 2000);
			} else {
				if (this.exitToast != null)
					this.exitToast.cancel();

				goHome();
			}
			ok = true;
		} else
			ok = super.onKeyDown(keyCode, event);

		return ok;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean continueEveryToHandleEvent;

		switch (item.getItemId()) {
		case 0:
			goHome();
			continueEveryToHandleEvent = true;
			break;
		default:
			continueEveryToHandleEvent = super.onOptionsItemSelected(item);

		}
		return continueEveryToHandleEvent;
	}

	private void goHome() {
		final Intent intent = new Intent(this.context,
				AccueilScreenActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing home screen in the
		// task, so the result screens are dropped from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	final void openProductName() {
		final Intent intent = new Intent(this.context,
				ResearchResultProductNameActivity.class);
		// REORDER_TO_FRONT moves an existing instance of the target to the top instead of creating
		// a second one, so its onCreate does not run again.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	final void openProductDesc() {
		final Intent intent = new Intent(this.context,
				ResearchResultProductDescActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	final void openRef() {
		final Intent intent = new Intent(this.context,
				ResearchResultRefActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Screens brought back by reordering skip onCreate, so a tab checked before leaving would
		// stay checked; this restores index 3, the events tab, on each return.
		this.radioButtons[0].setChecked(false);
		this.radioButtons[1].setChecked(false);
		this.radioButtons[2].setChecked(false);
		this.radioButtons[3].setChecked(true);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Sets fade animations for the transition that brings this screen up.
		this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

}
