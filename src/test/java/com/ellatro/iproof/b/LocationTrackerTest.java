/*
 * Tests the GPS prompt dialog and the way a location tracker picks its fix, under Robolectric with
 * SealServiceRule serving seal answers on loopback. The second test feeds fixes in order and
 * checks which one the tracker keeps, then runs a reference search to check that this fix reaches
 * the request body and the reference screen. The helpers build fixes aged by whole seconds, show
 * the dialog, and deliver fixes through the shadow LocationManager. Each helper idles the main
 * looper so that posted work has run before the test asserts.
 */
package com.ellatro.iproof.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellatro.iproof.AccueilScreenActivity;
import com.ellatro.iproof.R;
import com.ellatro.iproof.SealServiceRule;
import com.ellatro.iproof.result.ResearchResultRefActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    @Rule
    public SealServiceRule seal = new SealServiceRule();

    /**
     * Ages the fix by the same amount on both the wall clock and the elapsed-realtime clock, so
     * both clocks agree whichever one the tracker compares. For example, 600 seconds ago sets the
     * time 600000 ms back and the elapsed time 600000000000 ns back. The longitude is always 4.85.
     */
    private static Location fix(String provider, double latitude, float accuracy, long secondsAgo) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(4.85);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - secondsAgo * 1000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - secondsAgo * 1_000_000_000L);
        return location;
    }

    /**
     * Idling runs any dialog creation that showGpsDialog posts, before the latest dialog is read.
     * If no new dialog appeared, the older latest dialog is returned.
     */
    private static AlertDialog show(Activity activity) {
        LocationTracker.showGpsDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * The fix reaches listeners registered on the shadow manager. Idling then runs their
     * main-looper callbacks before the caller reads the holder.
     */
    private static void simulate(LocationManager manager, Location location) {
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsDialogOpensSettingsCancelsAndCanBeSilenced() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = show(activity);
        assertEquals("Turn on the location to send where the seal was checked.",
                ((TextView) dialog.findViewById(R.id.alert_gps_message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // Each call builds a fresh dialog, so every button is tried on a dialog that is still
        // showing.
        dialog = show(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling first lets any dismissal posted by the negative button take effect before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        dialog = show(activity);
        ((CheckBox) dialog.findViewById(R.id.alert_gps_check_box)).performClick();
        assertTrue(activity.getSharedPreferences("location_preference", Context.MODE_PRIVATE).getBoolean("alert_gps_check_box", false));
        dialog.dismiss();
        // Once the check box is set, the latest dialog is still the dismissed one, which shows
        // that this call created no dialog.
        LocationTracker.showGpsDialog(activity);
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void theBestFixIsSentWithTheQueryAndShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Enabling both providers lets the aggressive-mode tracker receive fixes from each, and
        // the sequence below needs fixes from both.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationTracker tracker = new LocationTracker(activity);
        tracker.startUpdates(LocationMode.AGRESSIVE);

        // This first fix (50 m accuracy, 600 s old) is kept because nothing is held yet.
        simulate(manager, fix("gps", 45.1, 50, 600));
        // newer but much less accurate, from another provider: kept out
        simulate(manager, fix("network", 45.2, 500, 590));
        assertEquals(45.1, tracker.getLocationHolder().location.getLatitude(), 0);
        // more accurate wins
        simulate(manager, fix("network", 45.3, 30, 520));
        assertEquals(45.3, tracker.getLocationHolder().location.getLatitude(), 0);
        // newer by more than two minutes wins, whatever its accuracy
        simulate(manager, fix("gps", 45.75, 1000, 20));
        assertEquals(45.75, tracker.getLocationHolder().location.getLatitude(), 0);

        // The search reads this static tracker, so it is set only around the query. Clearing it in
        // finally keeps later tests from seeing it.
        AccueilScreenActivity.locationTracker = tracker;
        try {
            SealServiceRule.search("SE01VALID00001");
        } finally {
            AccueilScreenActivity.locationTracker = null;
        }
        // A latitude of 45.75 shows that the last fix chosen, not the first one, went into the
        // request.
        String request = seal.service.lastRequest();
        assertTrue(request.contains("<dataType>GPS_LAT</dataType><dataValue>45.75</dataValue>"));
        assertTrue(request.contains("<dataType>GPS_LONG</dataType><dataValue>4.85</dataValue>"));

        // The reference screen is built after the search and shows the sent latitude. The %f
        // format gives six decimals in the default locale.
        Activity reference = Robolectric.buildActivity(ResearchResultRefActivity.class).setup().get();
        assertEquals(String.format("Latitude: %f", 45.75),
                ((TextView) reference.findViewById(R.id.textViewLatitude)).getText().toString());
    }
}
