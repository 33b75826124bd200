/*
 * Drives the four result screens, the error screen and their navigation under Robolectric. Each
 * test first runs a reference search through SealServiceRule, which fills
 * AccueilScreenActivity.sharedState, and then builds screens that read that state. Assertions
 * compare views with the parsed answer by identity, and read started intents, dialogs and toasts
 * from Robolectric shadows. The helpers read view text and bitmaps, replay a three-step touch
 * gesture, and take the next started screen.
 */
package com.ellatro.iproof.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatro.iproof.AccueilScreenActivity;
import com.ellatro.iproof.R;
import com.ellatro.iproof.SealServiceRule;
import com.ellatro.iproof.b.LocationHolder;
import com.ellatro.iproof.webservice.Event;
import com.ellatro.iproof.webservice.SealResponse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    @Rule
    public SealServiceRule seal = new SealServiceRule();

    /**
     * This is read once at class load, so every assertSame below relies on sharedState.response
     * staying the same object that each search fills in.
     */
    private static final SealResponse answer = AccueilScreenActivity.sharedState.response;

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the view is an ImageView holding a BitmapDrawable. The bitmap is returned so it can
     * be compared by identity with the answer's images.
     */
    private static Bitmap bitmap(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Sends down, a halfway move and up, 20 ms apart, from (200, 200) to (200 + dx, 200 + dy). For
     * example, dy = -300 ends at (200, -100), and a zero delta gives a tap that doesn't move.
     */
    private static void gesture(View view, float dx, float dy) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    /**
     * Takes the next started intent off the shadow's queue, so a later call sees only later
     * starts. Returns null if nothing was started.
     */
    private static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void productNameShowsPicturesSwipesZoomsAndKeepsTheIndex() throws Exception {
        SealServiceRule.search("SE01VALID00001");
        ActivityController<ResearchResultProductNameActivity> controller =
                Robolectric.buildActivity(ResearchResultProductNameActivity.class).setup();
        ResearchResultProductNameActivity activity = controller.get();
        assertEquals("SE01VALID00001", text(activity, R.id.textViewRef));
        assertEquals("Château Lumière 2019", text(activity, R.id.textViewProductName));
        assertSame(answer.product.getImage(0), bitmap(activity, R.id.imageViewPictureProduct));

        View picture = activity.findViewById(R.id.imageViewPictureProduct);
        // A downward swipe on the first picture leaves the index at 0.
        gesture(picture, 0, 300);
        assertEquals(0, activity.pictureIndex);
        // Three upward swipes starting from 0 end at index 2, not 3.
        gesture(picture, 0, -300);
        gesture(picture, 0, -300);
        gesture(picture, 0, -300);
        assertEquals(2, activity.pictureIndex);
        assertSame(answer.product.getImage(2), bitmap(activity, R.id.imageViewPictureProduct));
        gesture(picture, 0, 300);
        assertSame(answer.product.getImage(1), bitmap(activity, R.id.imageViewPictureProduct));

        // With no movement the gesture acts as a tap and starts the zoom screen, which shows the
        // current picture, index 1.
        gesture(picture, 0, 0);
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        ZoomProductPictureScreenActivity zoomed = Robolectric.buildActivity(ZoomProductPictureScreenActivity.class, zoom).setup().get();
        assertSame(answer.product.getImage(1), bitmap(zoomed, R.id.imageViewImageProductZoom));

        // recreate destroys and rebuilds the activity. Seeing picture 1 afterwards shows that the
        // index survives the rebuild.
        controller.recreate();
        assertSame(answer.product.getImage(1), bitmap(controller.get(), R.id.imageViewPictureProduct));
    }

    @Test
    public void tabsOpenTheOtherScreensAndTheEventsTabHidesWithoutEvents() throws Exception {
        SealServiceRule.search("SE01VALID00001");
        // Row i holds the four tab ids in screen i's layout, and column j is the tab that opens
        // screen j.
        int[][] tabs = {
            {R.id.radio0_name, R.id.radio1_name, R.id.radio2_name, R.id.radio3_name},
            {R.id.radio0_desc, R.id.radio1_desc, R.id.radio2_desc, R.id.radio3_desc},
            {R.id.radio0_ref, R.id.radio1_ref, R.id.radio2_ref, R.id.radio3_ref},
            {R.id.radio0_event, R.id.radio1_event, R.id.radio2_event, R.id.radio3_event},
        };
        Class<?>[] screens = {ResearchResultProductNameActivity.class, ResearchResultProductDescActivity.class,
                ResearchResultRefActivity.class, ResearchResultGetEventActivity.class};
        // On each screen its own tab starts nothing. Every other tab starts its screen with
        // REORDER_TO_FRONT as the only flag, which brings an existing instance forward.
        for (int own = 0; own < 4; own++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) screens[own]).setup();
            Activity activity = controller.get();
            for (int other = 0; other < 4; other++) {
                activity.findViewById(tabs[own][other]).performClick();
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (other == own) {
                    assertNull(intent);
                } else {
                    assertEquals(screens[other].getName(), intent.getComponent().getClassName());
                    assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
                }
            }
            // After a pause and resume, the screen's own tab must be checked again.
            controller.pause().resume();
            assertTrue(((android.widget.RadioButton) activity.findViewById(tabs[own][own])).isChecked());
        }

        // After a search for the second reference, the events tab (column 3) is GONE on the other
        // three screens. The events screen itself is skipped, since own stays below 3.
        SealServiceRule.search("SE01VALID00002");
        for (int own = 0; own < 3; own++) {
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screens[own]).setup().get();
            assertEquals(View.GONE, activity.findViewById(tabs[own][3]).getVisibility());
        }
    }

    @Test
    public void screensWithoutPicturesOrDescriptionSayIt() throws Exception {
        SealServiceRule.search("SE01VALID00002");
        // These screens read the second reference's answer, which has no product pictures and no
        // description.
        Activity name = Robolectric.buildActivity(ResearchResultProductNameActivity.class).setup().get();
        assertEquals("No picture of the product", text(name, R.id.noImageViewPictureProduct));
        assertEquals(View.GONE, name.findViewById(R.id.imageViewPictureProduct).getVisibility());

        Activity desc = Robolectric.buildActivity(ResearchResultProductDescActivity.class).setup().get();
        assertEquals("No description of the product", text(desc, R.id.noImageViewDescriptionProduct));
        assertEquals(View.GONE, desc.findViewById(R.id.scrollView).getVisibility());

        Activity ref = Robolectric.buildActivity(ResearchResultRefActivity.class).setup().get();
        assertEquals("No picture of the seal", text(ref, R.id.noImageViewBubbleRef));
        // The seal picture keeps its space as INVISIBLE, while the GPS block is GONE because this
        // test sets no location.
        assertEquals(View.INVISIBLE, ref.findViewById(R.id.imageViewBubbleRef).getVisibility());
        assertEquals(View.GONE, ref.findViewById(R.id.relativeLayout_gps).getVisibility());
    }

    @Test
    public void descriptionShowsTheHtmlAndOpensLinks() throws Exception {
        SealServiceRule.search("SE01VALID00001");
        Activity activity = Robolectric.buildActivity(ResearchResultProductDescActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webViewDescriptionProduit);
        ShadowWebView shadow = shadowOf(web);
        // shown as it is, with its percent and hash signs
        assertEquals("<h3>Château Lumière 2019</h3><p>Red wine, 13.5% vol., 75 cl., cask #4. "
                + "<a href=\"https://winery.example/lumiere\">Our winery</a></p>", shadow.getLastLoadDataWithBaseURL().data);

        // With nothing that resolves ACTION_VIEW for the link, the client shows a dialog naming
        // the link instead of starting an activity.
        String link = "https://winery.example/lumiere";
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No application can open " + link,
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Registering a resolver for exactly this view intent makes the same call start it, with
        // the link as its data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void referenceScreenShowsTagPictureAndLocation() throws Exception {
        SealServiceRule.search("SE01VALID00001");
        Location fix = new Location("gps");
        fix.setLatitude(45.75);
        fix.setLongitude(4.85);
        // The elapsed time is set 30 s behind the clock, which the screen reports as 30 s ago. No
        // accuracy or wall time is set.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - 30_000_000_000L);
        // The holder goes into shared state after the search, so the screen reads this fix rather
        // than one from the query.
        AccueilScreenActivity.sharedState.locationHolder = new LocationHolder();
        AccueilScreenActivity.sharedState.locationHolder.location = fix;

        Activity activity = Robolectric.buildActivity(ResearchResultRefActivity.class).setup().get();
        assertEquals("SE01VALID00001", text(activity, R.id.textViewRef));
        assertEquals("Château Lumière 2019", text(activity, R.id.textViewProductName));
        assertSame(answer.tag.getImage(), bitmap(activity, R.id.imageViewBubbleRef));
        assertEquals(String.format("Latitude: %f", 45.75), text(activity, R.id.textViewLatitude));
        assertEquals(String.format("Longitude: %f", 4.85), text(activity, R.id.textViewLongitude));
        assertEquals("Location taken 30 s ago", text(activity, R.id.textViewTimeSpan));
        activity.findViewById(R.id.imageViewMap).performClick();
        // The map link carries the coordinates twice: once as the search and once as the centre,
        // at zoom 13.
        assertEquals("https://www.google.com/maps/search/45.75,4.85/@45.75,4.85,13z",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eventsShowNewestFirstAndOpenAttachments() throws Exception {
        SealServiceRule.search("SE01VALID00001");
        Activity activity = Robolectric.buildActivity(ResearchResultGetEventActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewEvent);
        // The expected model names are in display order, newest first.
        String[] models = {"Sale", "Shipping", "Bottling"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(models[i], ((TextView) row.findViewById(R.id.textView_mdl_name)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.textView_date).getVisibility());
        }
        assertEquals("Sale", ((Event) list.getAdapter().getItem(0)).modelName);
        // a recycled row shows only the data of its new event
        View recycled = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
        assertEquals(1, ((LinearLayout) recycled.findViewById(R.id.linearLayout_data)).getChildCount());
        LinearLayout data = list.getAdapter().getView(2, null, list).findViewById(R.id.linearLayout_data);
        assertEquals("Lot", ((TextView) data.getChildAt(0).findViewById(R.id.textView_label)).getText().toString());
        assertEquals("L-2024-017", ((TextView) data.getChildAt(0).findViewById(R.id.textView_string_value)).getText().toString());
        View attachment = data.getChildAt(1);
        assertEquals("certificate.txt", ((TextView) attachment.findViewById(R.id.textView_string_value)).getText().toString());

        // The click writes the attachment under the external cache directory by its name, then
        // starts a viewer with a file Uri and its MIME type.
        attachment.performClick();
        File file = new File(activity.getExternalCacheDir(), "certificate.txt");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("Certificate of authenticity"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), viewer.getData());
        assertEquals("text/plain", viewer.getType());

        // with no viewer for the type, a dialog names it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        attachment.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No application can open files of type plain",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void backTwiceOrQuitGoesHome() throws Exception {
        SealServiceRule.search("SE01VALID00001");
        Class<?>[] screens = {ResearchResultProductNameActivity.class, ResearchResultProductDescActivity.class,
                ResearchResultRefActivity.class, ResearchResultGetEventActivity.class};
        Activity[] activities = new Activity[4];
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 4; i++) {
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screens[i]).setup().get();
            activities[i] = activity;
            // Menu item 0 goes straight to the home screen.
            assertTrue(shadowOf(activity).clickMenuItem(0));
            assertEquals(".AccueilScreenActivity", opened(activity));
            // The first back press only shows the toast and starts nothing. The second press
            // starts home with CLEAR_TOP as the only flag and leaves the screen unfinished.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals("Press back again to go to the home screen", ShadowToast.getTextOfLatestToast());
            assertNull(opened(activity));
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(AccueilScreenActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
            assertFalse(activity.isFinishing());
        }
        // two seconds later the first press counts again
        Thread.sleep(2300);
        for (Activity activity : activities) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertNull(opened(activity));
        }
    }

    @Test
    public void errorScreenShowsTheReferenceAndTheMessageOfItsCode() {
        // The error screen takes the reference from shared state, started here with no tracker.
        // Each row holds the code, the message extra and the expected text: codes with their own
        // text ignore the message (110 with "x"), -1 with an empty message falls back to the
        // generic text, and 40 shows the message it is given.
        AccueilScreenActivity.sharedState.start("SE01EXPIR00001", null);
        Object[][] cases = {
            {100, null, "This reference is unknown"},
            {110, "x", "The certificate of this seal has expired"},
            {20, null, "The session has expired, please search again"},
            {30, null, "This seal is blocked"},
            {-2, null, "The network is not available"},
            {-1, "", "Unknown error"},
            {40, "The control values are wrong", "The control values are wrong"},
        };
        for (Object[] row : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResearchResultErrorActivity.class);
            intent.putExtra("ResearchResultError_ERROR_CODE", (Integer) row[0]);
            intent.putExtra("ResearchResultError_ERROR_MSG", (String) row[1]);
            Activity activity = Robolectric.buildActivity(ResearchResultErrorActivity.class, intent).setup().get();
            assertEquals("SE01EXPIR00001", text(activity, R.id.textViewRefNotFound));
            assertEquals(row[2], text(activity, R.id.textViewMessage));
        }
    }
}
