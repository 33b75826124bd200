/*
 * Robolectric tests for the about screen and the web page screen. The first test builds a fresh
 * about screen for each menu item. It checks the HTML loaded into the screen's WebView, clicks the
 * item, then checks which screen starts and that the about screen finishes. The second test passes
 * a URL in the launch intent and checks that the WebView loaded exactly that URL.
 */
package com.ellatro.iproof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ellatro.iproof.result.WebViewURLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenActivityTest {

    @Test
    public void aboutShowsItsHtmlAndItsMenuLeavesIt() {
        // items and screens are parallel arrays: index i pairs a menu item with the screen it must
        // open, so both arrays must keep the same length and order.
        int[] items = {R.id.itemHystorique, R.id.itemScan, R.id.itemResearch};
        Class<?>[] screens = {HistoriqueScreenActivity.class, ScanStartActivity.class, ResearchFillRefActivity.class};
        for (int i = 0; i < items.length; i++) {
            // A new activity is built for each item, because each click finishes the screen it was
            // made on.
            ActivityController<AboutScreenActivity> controller = Robolectric.buildActivity(AboutScreenActivity.class).setup();
            AboutScreenActivity activity = controller.get();
            String html = shadowOf((WebView) activity.findViewById(R.id.textViewAbout)).getLastLoadData().data;
            assertTrue(html.startsWith("<html><body><h3>iProof</h3>"));
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void webPageScreenLoadsTheGivenUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewURLActivity.class);
        intent.putExtra("WebViewURLActivity_URL", "https://winery.example/lumiere");
        WebViewURLActivity activity = Robolectric.buildActivity(WebViewURLActivity.class, intent).setup().get();
        assertEquals("https://winery.example/lumiere", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
