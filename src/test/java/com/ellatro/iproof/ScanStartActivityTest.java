/*
 * Robolectric tests of the scan screen, which drives a scanner engine that needs a licence. Before
 * each test the licence URL property points the engine at SealServiceRule's local service, and
 * camera and internet permissions are granted. The engine callbacks onResult and onError are
 * called directly, and the main looper is idled so the work they post runs. The tests cover
 * licence failure, a scanned tag or other text, an empty scan that restarts the scanner, time-out
 * and invalid licence, the flash button and the menu.
 */
package com.ellatro.iproof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanStartActivityTest {
    @Rule
    public SealServiceRule seal = new SealServiceRule();

    @Before
    public void pointEngineAtLicenceServer() {
        System.setProperty("inigma.license.url", "http://127.0.0.1:" + seal.service.port() + "/license");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
    }

    @After
    public void forgetLicenceServer() {
        System.clearProperty("inigma.license.url");
    }

    /** Lets the engine's threads report, as the main thread would see them. */
    private void waitFor(ScanStartActivity activity, int licenceRequests) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, until the screen is finishing and the service has
        // seen at least the given number of licence requests. It idles the main looper on each
        // pass so posted results run, and on time-out it returns silently, leaving the checks to
        // fail.
        for (int i = 0; i < 100 && !(activity.isFinishing() && seal.service.licenceRequests() >= licenceRequests); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ScanStartActivity open() {
        return Robolectric.buildActivity(ScanStartActivity.class).setup().get();
    }

    @Test
    public void unlicensedEngineAsksTheLicenceServerAndCloses() throws Exception {
        ScanStartActivity activity = open();
        waitFor(activity, 1);
        assertEquals(1, seal.service.licenceRequests());
        assertEquals("Scanner licence not acquired", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannedTagsGoToTheQueryAndOtherTextsToTheInvalidScreen() throws Exception {
        ScanStartActivity activity = open();
        // The reference is the last path part of the scanned URL, upper-cased, so se01valid00001
        // reaches sharedState and the history as SE01VALID00001.
        activity.onResult(4, 0, "https://seal.example/t/se01valid00001".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressBarActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("ScanStartActivity", progress.getStringExtra("ProgressBarActivity_CALLER"));
        assertEquals("SE01VALID00001", AccueilScreenActivity.sharedState.getReference());
        assertEquals("SE01VALID00001", ((com.ellatro.iproof.a.a.HistoryEntry) com.ellatro.iproof.a.a.HistoryStore
                .listEntries(activity, null).get(0)).getReference());

        activity = open();
        // Text that holds no reference opens the invalid-text screen, which shows the text exactly
        // as it was scanned.
        activity.onResult(4, 0, "HELLO WORLD".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        Intent invalid = shadowOf(activity).getNextStartedActivity();
        InvalidChaineActivity shown = Robolectric.buildActivity(InvalidChaineActivity.class, invalid).setup().get();
        assertEquals("HELLO WORLD", ((TextView) shown.findViewById(R.id.textChaineRecup)).getText().toString());
        // The scan icon on the invalid-text screen closes that screen.
        shown.findViewById(R.id.imageViewScan).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void emptyScanRestartsTheScanner() throws Exception {
        ScanStartActivity activity = open();
        waitFor(activity, 1);
        activity = open();
        // An empty result starts no screen and restarts the scanner instead.
        activity.onResult(4, 0, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the restarted scanner asks for its licence again
        waitFor(activity, 3);
        assertTrue(seal.service.licenceRequests() >= 3);
    }

    @Test
    public void timeOutAndInvalidLicenceCloseTheScreen() {
        ScanStartActivity activity = open();
        // onError(-2) leads to the time-out toast and onError(0) to the invalid-licence toast;
        // both close the screen.
        activity.onError(-2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scan timed out", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = open();
        activity.onError(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scanner licence invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashButtonCyclesWhereTheDeviceHasAFlash() {
        // The device is made to report a camera flash, the case this test covers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // flashMode is static, so setting 2 before opening makes the screen start on auto, as the
        // first label shows. Each click then steps to off, on, then back to auto.
        ScanStartActivity.flashMode = 2;
        ScanStartActivity activity = open();
        // the button lies on the overlay, which the screen shows over the camera preview
        Button flash = (Button) overlayButton(activity);
        assertEquals("Flash: auto", flash.getText().toString());
        String[] labels = {"Flash: off", "Flash: on", "Flash: auto"};
        for (String label : labels) {
            flash.performClick();
            assertEquals(label, flash.getText().toString());
        }
    }

    /**
     * Reads the private flashButton field by reflection; a missing or unreadable field fails the
     * test with an AssertionError.
     */
    private static Object overlayButton(ScanStartActivity activity) {
        try {
            java.lang.reflect.Field field = ScanStartActivity.class.getDeclaredField("flashButton");
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void menuOpensSearchHistoryAndAbout() {
        ScanStartActivity activity = open();
        int[] items = {R.id.itemResearch, R.id.itemHystorique, R.id.itemAbout};
        Class<?>[] screens = {ResearchFillRefActivity.class, HistoriqueScreenActivity.class, AboutScreenActivity.class};
        for (int i = 0; i < items.length; i++) {
            // One scan screen takes all three clicks, and only the screen each click starts is
            // checked.
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
