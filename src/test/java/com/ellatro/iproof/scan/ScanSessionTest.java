/*
 * Exercises the scan session's static time-out and the HTTP licence fetcher, with real threads and
 * blocking queues. The session test checks that a cancelled time-out reports nothing and that an
 * uncancelled one reports its error code. The fetch test serves fixed bytes from a loopback
 * HttpServer and checks that they arrive whole, including when the previous fetch's time-out
 * thread is interrupted during a second fetch.
 */
package com.ellatro.iproof.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
        // The time-out is cancelled before its one second passes. running is set afterwards so
        // that a time-out still firing would report an error, and none arrives within 1.5 s.
        ScanSession.timeout.start(1, session);
        ScanSession.timeout.cancel();
        session.running = true;
        assertEquals(null, errors.poll(1500, TimeUnit.MILLISECONDS));

        // Left uncancelled, the same one-second time-out reports -2 to onError within 3 s.
        ScanSession.timeout.start(1, session);
        assertEquals(Integer.valueOf(-2), errors.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void fetchedLicenceKeepsItsBytes() throws Exception {
        // The 600 bytes follow i * 7 cut to a byte, so values wrap. For example, byte 40 is 280 -
        // 256 = 24.
        final byte[] licence = new byte[600];
        for (int i = 0; i < licence.length; i++) {
            licence[i] = (byte) (i * 7);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Waiting 300 ms before answering keeps each fetch in progress just after
                    // fetch returns, while its time-out thread is read.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(200, licence.length);
                exchange.getResponseBody().write(licence);
                exchange.close();
            }
        });
        server.start();
        try {
            final LinkedBlockingQueue<byte[]> fetched = new LinkedBlockingQueue<>();
            HttpFetcher fetcher = new HttpFetcher(new DataCallback() {
                @Override
                public void onData(byte[] data) {
                    fetched.add(data);
                }
            });
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            fetcher.fetch(url);
            Thread firstTimeout = fetcher.timeoutThread;
            assertArrayEquals(licence, fetched.poll(10, TimeUnit.SECONDS));

            // the first fetch's time-out ends while a second fetch runs
            fetcher.fetch(url);
            // Interrupting the first fetch's time-out while the second fetch is pending must not
            // disturb the second one, whose bytes must still arrive intact.
            firstTimeout.interrupt();
            assertArrayEquals(licence, fetched.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
