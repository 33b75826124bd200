/*
 * Robolectric tests of the home screen. The first covers the licence check with its two dialogs
 * and shows that an unlicensed home opens nothing from its icon or its menu. The second covers how
 * answers to the camera and location permission request either start location tracking, leave the
 * screen as it is, or close it. Static fields of AccueilScreenActivity outlive a single activity,
 * so the second test sets locationTracker to null before and after its checks.
 */
package com.ellatro.iproof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccueilScreenActivityTest {

    /**
     * Reads a dialog's message through the platform's android.R.id.message view; a dialog without
     * that view makes the cast result null and getText throw a NullPointerException.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeShowsLicenceCheckThenRefusalAndOpensNothingUntilLicensed() {
        ActivityController<AccueilScreenActivity> controller = Robolectric.buildActivity(AccueilScreenActivity.class).setup();
        AccueilScreenActivity activity = controller.get();

        // the check runs behind its own dialog until the licence answer comes on the main thread
        AlertDialog checking = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Checking the licence of this application…", message(checking));
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Exactly two dialogs were shown: the checking dialog at index 0, then the refusal. The
        // refusal replaces the checking dialog, so the checking dialog is no longer showing.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(checking.isShowing());
        assertTrue(refused.isShowing());
        assertEquals("Application not licensed", shadowOf(refused).getTitle().toString());
        assertEquals("This application is not licensed. Please buy it from the application store.", message(refused));
        // isReady is read from the class, so it is static state shared by every home screen; it
        // stays false while the app is unlicensed.
        assertFalse(AccueilScreenActivity.isReady);

        // camera and location are asked for first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // not licensed: the scan icon and every menu item open nothing
        activity.findViewById(R.id.imageViewIconScan).performClick();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        for (int id : new int[] {R.id.itemScan, R.id.itemResearch, R.id.itemHystorique, R.id.itemAbout}) {
            // Each item is dispatched straight to the home screen's onOptionsItemSelected, taken
            // from the toolbar's own menu.
            activity.onOptionsItemSelected(bar.getMenu().findItem(id));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // its only button is Quit, which closes the home screen
        assertEquals("Quit", refused.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the handling the click posted, before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void permissionAnswersStartTrackingOrCloseTheHome() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so once tracking starts the home screen shows the location-off
        // dialog checked below.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        // location refused alone: no tracking, home stays
        AccueilScreenActivity.locationTracker = null;
        AccueilScreenActivity activity = Robolectric.buildActivity(AccueilScreenActivity.class).setup().get();
        // Results follow the order of asked: index 0 is the camera, index 1 is location, and the
        // request code is 0.
        activity.onRequestPermissionsResult(0, asked, new int[] {granted, denied});
        assertNull(AccueilScreenActivity.locationTracker);
        assertFalse(activity.isFinishing());

        // location granted: tracking starts, and with no provider on, the GPS dialog shows
        activity.onRequestPermissionsResult(0, asked, new int[] {granted, granted});
        assertTrue(AccueilScreenActivity.locationTracker != null);
        AlertDialog gps = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        assertEquals("Location is off", shadowOf(gps).getTitle().toString());
        gps.dismiss();

        // camera refused: home closes
        activity.onRequestPermissionsResult(0, asked, new int[] {denied, granted});
        // A denied camera closes the home even though location was granted in the same answer.
        assertTrue(activity.isFinishing());
        // Resets the static tracker started above, so it does not reach other tests run in the
        // same JVM.
        AccueilScreenActivity.locationTracker = null;
    }
}
