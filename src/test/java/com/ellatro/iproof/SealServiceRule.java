package com.ellatro.iproof;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sealservice.SealService;

/** Starts the seal service stand-in on a free loopback port and points the app at it. */
public class SealServiceRule extends ExternalResource {
    public SealService service;

    @Override
    protected void before() throws Exception {
        service = new SealService(0, new File("stubs/sealservice/sealdata.xml"));
        System.setProperty("iproof.ws.url", "http://127.0.0.1:" + service.port() + "/AuthenticityService.asmx");
        AccueilScreenActivity.sharedState.clear();
    }

    @Override
    protected void after() {
        System.clearProperty("iproof.ws.url");
        service.stop();
    }

    /** Starts a research of the reference, as the search screen does, and returns the screen its answer opens. */
    public static Intent search(String reference) throws InterruptedException {
        AccueilScreenActivity.sharedState.start(reference, AccueilScreenActivity.locationTracker);
        return query(progress("ResearchFillRefActivity"));
    }

    /** The intent with which the caller opens ProgressBarActivity. */
    public static Intent progress(String caller) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgressBarActivity.class);
        return intent.putExtra("ProgressBarActivity_CALLER", caller);
    }

    /** Runs ProgressBarActivity as the caller started it, and returns the screen its answer opens. */
    public static Intent query(Intent progress) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ProgressBarActivity.class, progress).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the query opened no screen", next);
        return next;
    }
}
