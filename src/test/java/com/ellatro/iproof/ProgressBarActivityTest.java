/*
 * Robolectric tests of the progress screen, which runs the web service query for the reference
 * held in sharedState. With no network it toasts and returns to its caller, and back cancels a
 * running query. A screen recreated mid-query still receives the answer, back works on a screen
 * restored without a query, and an unreachable service leads to the error screen. The service
 * address comes from the iproof.ws.url system property, which tests point at local sockets they
 * control and which is cleared after each test.
 */
package com.ellatro.iproof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ellatro.iproof.result.ResearchResultErrorActivity;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgressBarActivityTest {

    @Before
    public void search() {
        // Each test starts the same search, since the progress screen queries the reference held
        // in sharedState.
        AccueilScreenActivity.sharedState.start("SE01VALID00001", null);
    }

    @After
    public void forgetAddress() {
        System.clearProperty("iproof.ws.url");
    }

    @Test
    public void noNetworkToastsAndReturnsToTheCaller() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets no active network, the case NetworkChecker reports as not connected.
        shadowOf(manager).setActiveNetworkInfo(null);
        ProgressBarActivity activity = Robolectric.buildActivity(ProgressBarActivity.class, SealServiceRule.progress("historiqueScreenActivity")).setup().get();
        assertEquals("The network is not available", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoriqueScreenActivity.class.getName(), back.getComponent().getClassName());
        // The caller is reopened with only FLAG_ACTIVITY_CLEAR_TOP, so an existing history screen
        // is brought forward and any screens above it are closed.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void backWhileTheQueryRunsCancelsIt() throws Exception {
        // a service that takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("iproof.ws.url", "http://127.0.0.1:" + silent.getLocalPort() + "/AuthenticityService.asmx");
            ProgressBarActivity activity = Robolectric.buildActivity(ProgressBarActivity.class, SealServiceRule.progress("ScanStartActivity")).setup().get();
            // Gives the background query time to connect before back is pressed.
            Thread.sleep(500);
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("The request was cancelled", ShadowToast.getTextOfLatestToast());
            assertEquals(ScanStartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aScreenRecreatedWhileTheQueryRunsGetsItsAnswer() throws Exception {
        try (ServerSocket service = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("iproof.ws.url", "http://127.0.0.1:" + service.getLocalPort() + "/AuthenticityService.asmx");
            ActivityController<ProgressBarActivity> controller =
                    Robolectric.buildActivity(ProgressBarActivity.class, SealServiceRule.progress("ResearchFillRefActivity")).setup();
            // accept blocks until the query has connected, so the recreate happens while the query
            // is known to be in flight.
            Socket query = service.accept();
            controller.recreate();
            // the service drops the query and stops
            query.close();
            service.close();
            Intent next = null;
            // The outcome arrives from another thread, so the test polls up to 100 times, 50 ms
            // apart (about five seconds), each time reading the screen the controller now holds.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                next = shadowOf(controller.get()).getNextStartedActivity();
            }
            assertEquals(ResearchResultErrorActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void backLeavesAScreenRestoredWithoutItsQuery() throws Exception {
        // Clears the private static connectionHelper by reflection, so the screen restored from an
        // empty Bundle has no query to cancel.
        Field query = ProgressBarActivity.class.getDeclaredField("connectionHelper");
        query.setAccessible(true);
        query.set(null, null);
        ProgressBarActivity activity = Robolectric.buildActivity(ProgressBarActivity.class, SealServiceRule.progress("ScanStartActivity"))
                .setup(new Bundle()).get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A down event followed by a tracked up event is the pair the platform turns into
        // onBackPressed.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServiceShowsTheErrorScreen() throws Exception {
        int closedPort;
        // Binds and then closes a socket to obtain a port nothing listens on, so connecting to it
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("iproof.ws.url", "http://127.0.0.1:" + closedPort + "/AuthenticityService.asmx");
        Intent error = SealServiceRule.query(SealServiceRule.progress("ResearchFillRefActivity"));
        assertEquals(ResearchResultErrorActivity.class.getName(), error.getComponent().getClassName());
        // The error screen receives code -1 and a message built from the connection failure.
        assertEquals(-1, error.getIntExtra("ResearchResultError_ERROR_CODE", 0));
        assertTrue(error.getStringExtra("ResearchResultError_ERROR_MSG").startsWith("Web service error: Connection refused"));
    }
}
