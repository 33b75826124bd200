/*
 * Runs one seal data request for the shared session while showing progress, and sends the user
 * back when it cannot start or is cancelled. The caller tag from the intent decides both the
 * failure feedback and the route back: the scan, search and history screens are restarted with
 * CLEAR_TOP, while the key and bubble screens are simply finished. The notifier and client are
 * static, so an instance recreated after a rotation keeps the running request and points the
 * notifier at itself instead of starting a new one.
 */
package com.ellatro.iproof;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ellatro.iproof.webservice.SealDataClient;

public class ProgressBarActivity extends AppCompatActivity {

    // Progress bar display & callback.
    private static ResultHandler progressNotifier = null;
    // Data query connection.
    private static SealDataClient connectionHelper = null;

    private ResearchSession sharedState = null;
    private String caller = null;

    private void showFailure()
    {
        // Tags must match exactly and an unknown tag gives no feedback; search-type callers get a
        // toast, key and bubble callers get error -2 through the notifier.
        if (caller.equals("ScanStartActivity")) {
            String message = this.getString(R.string.network_connection_not_available);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else if (caller.equals("ResearchFillRefActivity")) {
            String message = this.getString(R.string.network_connection_not_available);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else if (caller.equals("historiqueScreenActivity")) {
            String message = this.getString(R.string.network_connection_not_available);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else if (caller.equals("FillCCPActivity")) {
            progressNotifier.showError(-2, "");
        } else if (caller.equals("SelectBubbleActivity")) {
            progressNotifier.showError(-2, "");
        }

    }

    private void returnToCaller()
    {
        // An unknown tag leaves this screen in place.
        if (caller.equals("ScanStartActivity")) {
            startScanStart();
        } else if (caller.equals("ResearchFillRefActivity")) {
            startResearchFillRef();
        } else if (caller.equals("historiqueScreenActivity")) {
            startHistorique();
        } else if (caller.equals("FillCCPActivity")) {
            this.finish();
        } else if (caller.equals("SelectBubbleActivity")) {
            this.finish();
        }
    }

    private void startScanStart()
    {
        Intent intent = new Intent(this, ScanStartActivity.class);
        // CLEAR_TOP reuses an existing instance of the target and closes the screens above it in
        // the stack, so the stack does not keep growing.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startResearchFillRef()
    {
        Intent intent = new Intent(this, ResearchFillRefActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startHistorique()
    {
        Intent intent = new Intent(this, HistoriqueScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_bar);

        // Access to persistant data for all actions.
        sharedState = AccueilScreenActivity.sharedState;

        // Retrieve command object.
        caller = this.getIntent().getExtras().getString("ProgressBarActivity_CALLER");

        // Configure progress bar.
        if (savedInstanceState == null) {
            // Only a fresh start builds a new notifier and client and sends the request; after a
            // recreation the saved state is non-null and the running request is kept.
            progressNotifier = new ResultHandler(this);
            // The client gets the notifier for progress and the session's response object that the
            // request fills.
            connectionHelper = new SealDataClient(progressNotifier, sharedState.response);

            // Start the query.
            if (!connectionHelper.requestSealData(this, caller, sharedState.getReference(), sharedState.response, sharedState.controls, sharedState.locationHolder)) {
                // Query not started.
                showFailure();

                // return to caller.
                returnToCaller();
            }
        } else if (progressNotifier != null) {
            // The recreated screen takes over the running query, so its answer reaches this screen.
            progressNotifier.activity = this;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        // Back is always consumed while a caller and its query are known. The screen leaves only
        // when a running request was actually cancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK && caller != null && connectionHelper != null) {
            // Cancel network request if any.
            if (connectionHelper.cancelIfBusy()) {
                // The cancel toast appears first, then the same route back as a request that
                // failed to start.
                String message = this.getString(R.string.network_connection_cancelled);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();

                // return to caller.
                returnToCaller();
            }
        } else {
            // Other keys, and back before a caller and client exist, keep the default handling.
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; the static notifier and client carry the request across
        // recreation.
        super.onSaveInstanceState(outState);
    }

}
