/*
 * Shows the HTML description of the looked-up product, as another result screen reading the shared
 * ResearchSession. onCreate fills the reference and product name and wires the tab buttons and
 * swipes to the product name and reference screens. It shows the events tab only when the session
 * holds at least one event. The description is rendered in a WebView whose link clicks are handed
 * to other apps, and a null or empty description swaps the WebView's scroll view for a text
 * notice. Two back presses and the quit menu item go home.
 */
package com.ellatro.iproof.result;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellatro.iproof.AccueilScreenActivity;
import com.ellatro.iproof.R;
import com.ellatro.iproof.ResearchSession;
import com.ellatro.iproof.SwipeTouchListener;

import java.util.Timer;

public class ResearchResultProductDescActivity extends AppCompatActivity {
	private static final String TAG = ResearchResultProductDescActivity.class.getSimpleName();

	Context context;
	private ResearchSession appData = null;

	/**
	 * Tabs in the order product name, description, reference, events; index 1 gets no listener
	 * since it is this screen.
	 */
	private RadioButton[] radioButtons = new RadioButton[4];

	private Toast exitToast = null;
	boolean exitPending = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.researchresultproductdescription);
		this.context = this;
		appData = AccueilScreenActivity.sharedState;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			(findViewById(R.id.screendesc)).setBackgroundResource(R.drawable.fd_portrait_transp);
		else
			(findViewById(R.id.screendesc)).setBackgroundResource(R.drawable.fd_paysage_transp);

		radioButtons[0] = (RadioButton) findViewById(R.id.radio0_desc);
		radioButtons[1] = (RadioButton) findViewById(R.id.radio1_desc);
		radioButtons[2] = (RadioButton) findViewById(R.id.radio2_desc);
		radioButtons[3] = (RadioButton) findViewById(R.id.radio3_desc);

		radioButtons[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				openProductName();
			}
		});

		radioButtons[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				openRef();
			}
		});

		// With no list, or an empty one, the events tab is hidden, so the events screen, which
		// reads listEvent.events directly, is only reachable when there is something to show.
		if (appData.response.listEvent != null && appData.response.listEvent.events.size() > 0) {
			radioButtons[3].setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					openGetEvent();
				}
			});
		} else {
			radioButtons[3].setVisibility(View.GONE);
		}

		final TextView txtRef = (TextView) findViewById(R.id.textViewRef);
		txtRef.setText(appData.response.tag.number);
		final TextView txtProduct = (TextView) findViewById(R.id.textViewProductName);
		txtProduct.setText(appData.response.product.getName());

		final WebView wv = (WebView) findViewById(R.id.webViewDescriptionProduit);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links open in an external app, or a dialog tells that none can handle them
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// MATCH_DEFAULT_ONLY limits the lookup to activities that startActivity can launch
				// with this implicit intent; when none is found, startActivity would throw, so the
				// dialog is shown instead.
				if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
					final AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
					builderSingle.setTitle(R.string.alert_external_open_title);
					// The alert message is a format string, and the url is substituted into its
					// placeholder.
					builderSingle.setMessage(String.format(getString(R.string.alert_external_open_message), url));
					builderSingle.setNegativeButton(R.string.alert_external_open_negative_button,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									dialog.cancel();
								}
							});
					builderSingle.show();
				} else {
					startActivity(intent);
				}
				// Returning true stops the WebView from loading the link itself, whichever branch
				// ran.
				return true;
			}
		});

		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		final TextView noImageText = (TextView) findViewById(R.id.noImageViewDescriptionProduct);

		final String description = appData.response.product.getDescription();
		// A null or empty description hides the scroll view holding the WebView and shows the
		// notice text in its place.
		if (description == null || description.isEmpty()) {
			scrollView.setVisibility(View.GONE);
			noImageText.setText(R.string.noDescProduct);
			noImageText.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			wv.getSettings().setBuiltInZoomControls(false);
			wv.getSettings().setSupportZoom(false);
			wv.getSettings().setDisplayZoomControls(false);
			// The description is treated as HTML text encoded in UTF-8, not as a URL to fetch.
			wv.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
			noImageText.setVisibility(View.GONE);
		}

		((RelativeLayout)findViewById(R.id.screendesc)).setOnTouchListener(new SwipeTouchListener(context) {
			@Override
			public void onSwipeRight() {
				openProductName();
			}
			@Override
			public void onSwipeLeft() {
				openRef();
			}
		});
		// The WebView takes touches itself, so it needs its own listener with the same two
		// directions.
		wv.setOnTouchListener(new SwipeTouchListener(this.context, false) {
			@Override
			public void onSwipeRight() {
				openProductName();
			}
			@Override
			public void onSwipeLeft() {
				openRef();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(Menu.NONE, 0, 2, R.string.menu_quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		final boolean ok;

		// Back is consumed here, so the default handling never closes this screen; a first press
		// shows the toast and schedules ClearProductDescFlagTask on a new Timer after 2000 ms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "back button pressed");

			// A second back press within two seconds returns to the home screen
			if (!exitPending) {
				exitToast = Toast.makeText(this, getString(R.string.double_quit), Toast.LENGTH_SHORT);
				exitToast.show();
				exitPending = true;

				final ClearProductDescFlagTask task = new ClearProductDescFlagTask(this);
				final Timer timer = new Timer();
				timer.schedule(task, 2000);
			} else {
				if (exitToast != null)
					exitToast.cancel();

				goHome();
			}
			ok = true;
		} else
			ok = super.onKeyDown(keyCode, event);

		return ok;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean continueEveryToHandleEvent;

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
		final Intent intent = new Intent(this.context, AccueilScreenActivity.class);
		// CLEAR_TOP drops the result screens stacked above the home screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	final void openProductName() {
		final Intent intent = new Intent(context, ResearchResultProductNameActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	final void openRef() {
		final Intent intent = new Intent(context, ResearchResultRefActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	final void openGetEvent() {
		// Repeats the check made in onCreate, so this screen never opens the events screen without
		// events.
		if (appData.response.listEvent != null && appData.response.listEvent.events.size() != 0) {
			final Intent intent = new Intent(context, ResearchResultGetEventActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Screens reopened with REORDER_TO_FRONT skip onCreate, so this clears a tab the user
		// checked before leaving and re-checks index 1.
		radioButtons[0].setChecked(false);
		radioButtons[1].setChecked(true);
		radioButtons[2].setChecked(false);
		radioButtons[3].setChecked(false);
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Fade animations for the transition into this screen.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
