package com.ellatro.iproof;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellatro.iproof.a.a.HistoryStore;
import com.ellatro.iproof.tag.TagNumberValidator;
import com.ellatro.iproof.scan.AimView;
import com.ellatro.iproof.scan.ScanSession;
import com.ellatro.iproof.scan.ScanListener;

/**
 * Camera scan screen. Engine callbacks may arrive off the UI thread, so they are reposted with
 * runOnUiThread before touching views or finishing.
 */
public class ScanStartActivity extends AppCompatActivity implements ScanListener
{
	static final String logTag = ScanStartActivity.class.getSimpleName();
	/**
	 * Set in the constructor, so it always points at the most recently created instance. Error
	 * callbacks use it as the Toast context.
	 */
	static ScanStartActivity instance = null;

	/**
	 * Static so that a scanner left by an earlier instance can be released in onCreate before a
	 * new one is built.
	 */
	static ScanSession scanner = null;
	/**
	 * Static so the chosen flash mode survives leaving and re-entering this screen.
	 */
	static int flashMode = 2; // 0: off, 1: on, 2: auto (default)

	private RelativeLayout overlayView = null;
	private AimView aimView = null;
	private Button flashButton = null;

	private ResearchSession session = null;

	public ScanStartActivity()
	{
		super();

		// register the current instance of the activity.
		instance = this;
	}

	// proceed to scan result analyze
	private void handleScanResult(String result)
	{
		// The validator also gets a one-byte side buffer that is not read afterwards. Rejected
		// codes open the invalid chain screen with the raw scanned text.
		byte[] checkDigit = new byte[1];
		String cleanRef = TagNumberValidator.validateTagNumber(result, checkDigit);
		if ( cleanRef != null ) {
			acceptChain(cleanRef);
		} else {
			showInvalidChain(result);
		}
	}
	
	private void acceptChain(String acceptedChain) {
		// Starting the session clears any previous research before the new reference is stored.
		session.start( acceptedChain, AccueilScreenActivity.locationTracker );
		HistoryStore.addEntry(this, acceptedChain);
		
		this.goToProgressBar();
	}
	private void showInvalidChain(String wrongChain) {
		// show the invalid chain activity
		Intent selectionIntent = new Intent(this, InvalidChaineActivity.class);
		selectionIntent.putExtra("InvalidChaineActivity_CHAIN", wrongChain );
		startActivity(selectionIntent);
		finish();
	}

  // -----------------------------------
  // Initialize a touch overlay for the scanner

	private void setupOverlay()
	{
		// setup touch listener
		overlayView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.scan_start_overlay, null, false);
		// A tap on the overlay pauses the preview. The null check covers taps that come while no
		// engine exists.
		overlayView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				if (scanner != null)
				{
		 			scanner.pausePreview();
				}
			}
		});
		
		// setup flash button if flash available
		PackageManager pm = getPackageManager();
		// Without a reported flash, the button keeps its layout default and has no click handler.
		boolean hasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if ( hasFlash ) {
			this.flashButton = (Button) overlayView.findViewById(R.id.flash_mode);
			this.updateFlashLabel();
			flashButton.setVisibility(View.VISIBLE);
			flashButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Clicks are ignored while no engine exists. The cycle order is auto, then
					// off, then on, then auto again.
					if ( scanner != null ) {
						// change state
						if ( flashMode == 2 ) {
							flashMode = 0;
						} else if ( flashMode == 0 ) {
							flashMode = 1;
						} else {
							//now in flash on, prepare to auto
							flashMode = 2;
						}
						// The label is updated first. The engine only gets the new mode through
						// the restart below, because the mode is passed when the preview starts.
						updateFlashLabel();
						// apply new mode
						startScanner();
					}
				}
			} );
		}
	}
	/**
	 * Any value other than 0 or 1 shows as auto, which matches the default of 2.
	 */
	final void updateFlashLabel() {
		if ( this.flashButton == null ) return;
		if ( flashMode == 0 ) {
			this.flashButton.setText(R.string.flash_button_text_off);
		} else if ( flashMode == 1 ) {
			this.flashButton.setText(R.string.flash_button_text_on);
		} else {
			// consider as AUTO
			this.flashButton.setText(R.string.flash_button_text_auto);
		}
		
	}
	// ---------------------------------------------------------------------------------------------------
	
  // -----------------------------------
  // Progress bar state
	
	private void goToProgressBar() {
		// run the progress bar activity
		Intent selectionIntent = new Intent(this, ProgressBarActivity.class);
		// Tells the progress screen which activity launched it.
		selectionIntent.putExtra("ProgressBarActivity_CALLER", "ScanStartActivity");
		startActivity(selectionIntent);
		finish();
	}
	// ---------------------------------------------------------------------------------------------------

	// -----------------------------------
	// Tag scanner

	// triggerred while engine has finished the scan
	@Override
	public void onResult(int symbologieId, int subCode, final byte[] data)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// hide scanner screen
				stopScanner();
				// process scanned data
				String scannedData = new String(data);
				// The bytes are decoded with the platform default charset. An empty result
				// restarts scanning and skips validation.
				if (!scannedData.isEmpty())
				{
					// haptic feedback
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrates for 1000 ms.
					v.vibrate(1000);
					
					// nominal case
					handleScanResult(scannedData);
				}
				else
				{
					Log.w(logTag, "empty string scanned ?");
					startScanner();
				}
			}

		});
	}
	
	// triggerred from an error in scanner
	@Override
	public void onError(int errCode)
	{
		final int anIgnoredCode = errCode;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String info = "";
				boolean start_scan = false;
				
				// hide scanner screen
				stopScanner();
				
			    // Each negative code only picks a log text. The user-facing reaction is chosen
			    // after the switch.
			    switch(anIgnoredCode)
			    {
			      case -1:
			    	info = "Error_CameraCanNotBeOpened";
					break;
		    	  case -6:
		          info = "Error_API";
		          break;
		        case -5:
		          info = "Error_GeneralError";
		          break;
		        case -3:
		          info = "Error_LicenseNotAcquired";
		          break;
		        case -2:
		          info = "Error_ScaningTimeouted";
		          break;
		        case -4:
		          info = "Error_SecurityError";
		          break;
		        // Code 0 reports the license check result, not a failure. Scanning starts only if
		        // the engine now reports a license.
		        case 0: // license status is done
		        	start_scan = scanner.isLicensed();
		        	// update info 
		        	if ( start_scan ) {
		        		startScanner();
		        		info = "Valid license, start scan";
		        	} else {
		        		info = "Invalid license, no start scan";
		        	}
		        	break;
		        default:
		          info = "";
		      } 
			
			// Only a valid license keeps the screen open. Every other code, including unknown
			// ones, finishes the activity.
			if (anIgnoredCode == 0)
			{
				Log.i(logTag, info);
				if (start_scan)
				{
					Toast.makeText(instance, getString(R.string.license_valid), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(instance, getString(R.string.license_invalid), Toast.LENGTH_LONG).show();
					finish();
				}
			}
			else if (anIgnoredCode == -2)
			{
				Log.i(logTag, info);
				Toast.makeText(instance, getString(R.string.scan_time_out), Toast.LENGTH_SHORT).show();
				finish();
			}
			else if (anIgnoredCode == -3)
			{
				Log.i(logTag, info);
				Toast.makeText(instance, getString(R.string.license_not_acquired), Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				// an unknown error has occured.
				Log.w(logTag, info);
				finish();
			}
		}});	
	}

	// ---------------------------------------------------------------------------------------------------

	public void startScanner()
	{
		// Get the dimension of the window
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// get the size of the window
		Point size = new Point();
		// The preview and the aim rectangle both cover the full window. For example, 1080x1920
		// gives Rect(0, 0, 1080, 1920).
		display.getSize(size);
		// build the rectangle of the window
		Rect winSize = new Rect(0, 0, size.x, size.y);

		// first release the scanner
		if (scanner.isRunning()) stopScanner();

		// Start the preview: The layout show scan type available and allow to change
		int barCodeTypes = 4120;
		int timeoutSeconds = 60;
		// If the container is null, the current content view stays in place and no overlay is
		// added.
		ViewGroup previewLayoutContainer = scanner.startPreview(null, winSize, barCodeTypes, flashMode, timeoutSeconds);
		if (previewLayoutContainer != null)
		{
			// add a visual indicator
			aimView = new AimView(ScanStartActivity.this);
			aimView.setTargetRect(winSize);
			previewLayoutContainer.addView(aimView);
			aimView.setVisibility(View.VISIBLE);

			// Each call inflates a new overlay view that has no parent, so it can be added to this
			// new container.
			setupOverlay();
			if (overlayView != null)
			{
				previewLayoutContainer.addView(overlayView);
				overlayView.setVisibility(View.VISIBLE);
			}
			// The preview container replaces the whole layout of the screen.
			setContentView(previewLayoutContainer);
			scanner.setPreviewClickable(true);
		}
		// else: error
	}

	/**
	 * Called on pause, on every result or error, and before a restart. The aim view and overlay
	 * are hidden here, not removed.
	 */
	public void stopScanner() {
		scanner.stopEngine();
		// hide preview aimer and touch catcher
		if (aimView != null) {
			aimView.setVisibility(View.GONE);
		}
		if (overlayView != null) {
			overlayView.setVisibility(View.GONE);
		}
		// close menu
		closeOptionsMenu();
	}

	// ---------------------------------------------------------------------------------------------------
  
	// -----------------------------------
	// Override life cycle

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fonctionscanscreen);

	    // Keep screen always on (avoid sleep) when using scan
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    // get current action session
		session = AccueilScreenActivity.sharedState;

	    // Initialize the Touch to show overlay when touch scan mode
		setupOverlay();

		// release any previous scanner
		if (scanner != null)
		{
			// Only one engine exists at a time. The scanner of a previous instance is released
			// before a new one is built.
			scanner.release();
			scanner = null;
		}
		scanner = new ScanSession(this, this);
		// ask for the license if not yet licensed
		if (!scanner.isLicensed()) {
			// The license result comes back through onError with code 0, which starts the scanner
			// when the license is valid.
			scanner.requestLicense();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.menu.menu_search, menu);
		inflator.inflate(R.menu.menu_histo, menu);
		inflator.inflate(R.menu.menu_about, menu);
		
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	    // Stop keeping the screen on
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		Intent launchIntent;

		switch (item.getItemId())
		{
		case (R.id.itemAbout):
			launchIntent = new Intent(this, AboutScreenActivity.class);
			startActivity(launchIntent);
			break;
		case (R.id.itemHystorique):
			// start historique
			launchIntent = new Intent(this, HistoriqueScreenActivity.class);
			startActivity(launchIntent);
			finish();
			break;
		case (R.id.itemResearch):
			// go back to Search
			launchIntent = new Intent(this, ResearchFillRefActivity.class);
			startActivity(launchIntent);
			finish();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The engine is stopped on every pause. onResume starts it again only when licensed.
		stopScanner();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// start scanning only when licensed
		if (scanner.isLicensed()) {
			startScanner();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
