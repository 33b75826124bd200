/*
 * Home screen that sets up the state other screens share and holds back navigation until isReady
 * is true. On create it asks for any missing camera and fine-location permissions on API 23 and
 * up, resets isReady and starts a license check whose callback is built with this activity. The
 * static location tracker is started in aggressive mode either here, when location permission is
 * already held, or in onRequestPermissionsResult once it is granted. When this screen is destroyed
 * the tracker keeps running but drops to moderate mode.
 */
package com.ellatro.iproof;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatro.iproof.b.LocationMode;
import com.ellatro.iproof.b.LocationTracker;

import java.util.ArrayList;

/**
 * Home screen. It asks for camera and location permissions, runs the license check and starts the
 * location tracker that other activities read through locationTracker.
 */
public class AccueilScreenActivity extends AppCompatActivity {
    // Shared with all activities
    public static ResearchSession sharedState = new ResearchSession();
    // Location tracking shared with all activities
    public static LocationTracker locationTracker = null;

    private static final String logTag = AccueilScreenActivity.class.getSimpleName();
    /**
     * Kept so onDestroy can release the license checker it starts.
     */
    private LicenseVerifier sensorWatcher = null;
    /**
     * Callback handed to the license verifier, built with this activity.
     */
    private LicenseCallback gpsProvider = null;
    Context context = null;
    TextView statusText = null;

    // Gates the menu and the scan button.
    static boolean isReady = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accueilscreen);
        context = this;

        // Set theme
        int orientation = getResources().getConfiguration().orientation;
        // The background drawable follows the current orientation, so a rotation that recreates
        // the screen picks the matching one.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            this.findViewById(R.id.accueilscreen).setBackgroundResource(R.drawable.fd_portrait);
        else
            this.findViewById(R.id.accueilscreen).setBackgroundResource(R.drawable.fd_paysage);

        statusText = (TextView)findViewById(R.id.textViewAccueil);

        // In case of sdk 23 and more, permissions are required.
        boolean gpsAuth = true;
        // Below API 23 permissions are granted at install, so gpsAuth stays true and the tracker
        // starts right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            boolean camAuth = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (!camAuth)
                permissions.add(Manifest.permission.CAMERA);
            gpsAuth = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!gpsAuth)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // Only missing permissions are asked for, all in one call with request code 0, which
            // onRequestPermissionsResult matches.
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 0);
            }
        }

        Log.i(logTag, "FLAG_DEBUGGABLE is not seted");

        // isReady is static and may still be true from an earlier instance; resetting it here
        // means every new home screen runs a fresh license check, so the following test always
        // passes.
        isReady = false;
        if (!isReady) {
            gpsProvider = new AccueilScreenCallbacks(this);
            sensorWatcher = new LicenseVerifier(this, gpsProvider);
            sensorWatcher.checkLicense();
        }

        // Prepare listener for screen button
        ImageView scanicon = (ImageView) findViewById(R.id.imageViewIconScan);
        scanicon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing while isReady is false; the wait text set here is cleared again
                // in onResume.
                if(isReady == true){
                    statusText.setText(R.string.wait);

                    Intent intent = new Intent(context, ScanStartActivity.class);
                    startActivity(intent);
                }
            }
        });

        // When location permission is still pending, the tracker is started later in
        // onRequestPermissionsResult instead.
        if (gpsAuth)
        {
            // Start listening by default.
            if (locationTracker == null) {
                // The tracker is static and reused across recreations; only the first creation
                // builds it.
                locationTracker = new LocationTracker(context);
            }
            locationTracker.startUpdates(LocationMode.AGRESSIVE);
            // The GPS dialog is shown only on a fresh start, not after a rotation, and only when
            // no location provider at all is enabled.
            if (savedInstanceState == null && !locationTracker.isAnyProviderEnabled()) {
                LocationTracker.showGpsDialog(this);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_scan, menu);
        inflater.inflate(R.menu.menu_search, menu);
        inflater.inflate(R.menu.menu_histo, menu);
        inflater.inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnval = true;

        // Before isReady every item goes to the default handler, so the menu is visible but opens
        // nothing; these screens are started without finishing home, so back returns here.
        if (isReady) {
            switch (item.getItemId()) {
                case R.id.itemHystorique:
                    startActivity(new Intent(this, HistoriqueScreenActivity.class));
                    break;

                case R.id.itemScan:
                    startActivity(new Intent(this, ScanStartActivity.class));
                    break;

                case R.id.itemResearch:
                    startActivity(new Intent(this, ResearchFillRefActivity.class));
                    break;

                case R.id.itemAbout:
                    startActivity(new Intent(this, AboutScreenActivity.class));
                    break;

                default:
                    returnval = super.onOptionsItemSelected(item);
                    break;
            }
        }
        else {
            returnval = super.onOptionsItemSelected(item);
        }
        return returnval;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 0 is the one sent from onCreate.
            case 0:
                boolean gpsAuth = false;
                for (int i=0 ; i<permissions.length ; i++)
                {
                    // A refused location permission only skips the tracker; the only other
                    // permission requested is camera, and refusing it closes the home screen.
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        gpsAuth = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        continue;
                    }
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                        finish();
                        return;
                    }
                }
                if (gpsAuth)
                {
                    // Start listening by default.
                    if (locationTracker == null) {
                        locationTracker = new LocationTracker(context);
                    }
                    locationTracker.startUpdates(LocationMode.AGRESSIVE);
                    // Unlike onCreate, this checks only the GPS provider and does not depend on
                    // saved state.
                    if (locationTracker != null && !locationTracker.isGpsEnabled()) {
                        LocationTracker.showGpsDialog(this);
                    }
                }
                break;
            default:
                // Do nothing.
                break;
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the wait message set by the scan icon once the user comes back to this screen.
        statusText.setText("");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release sensor watcher
        if (sensorWatcher != null) {
            sensorWatcher.releaseChecker();
        }
        // Fall back to moderate location updates.
        if (locationTracker != null) {
            // The tracker outlives this screen; instead of stopping it, updates fall back to
            // moderate mode.
            locationTracker.startUpdates(LocationMode.MODERATE);
        }
    }

}
