package com.ellatro.iproof.scan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanSessionTest {

    @Test
    public void timeOutStopsARunningScanUnlessCancelled() throws Exception {
        final LinkedBlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanSession session = new ScanSession(activity, new ScanListener() {
            @Override
            public void onResult(int decodeType, int decodeMode, byte[] data) {
            }

            @Override
            public void onError(int code) {
                errors.add(code);
            }
        });
        ScanSession.resultHandler.start(1, session);
        ScanSession.resultHandler.cancel();
        session.running = true;
        assertEquals(null, errors.poll(1500, TimeUnit.MILLISECONDS));

        ScanSession.resultHandler.start(1, session);
        assertEquals(Integer.valueOf(-2), errors.poll(3, TimeUnit.SECONDS));
    }
}
