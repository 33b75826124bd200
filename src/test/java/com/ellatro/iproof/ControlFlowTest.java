/*
 * Robolectric tests of the flow that follows a reference search when the service asks for control
 * keys, a bubble choice, or both. Each step builds the next screen from the intent the previous
 * screen started. A test therefore walks the key entry, bubble selection, zoom and progress
 * screens in order, with SealServiceRule answering the service calls. Entered keys collect in the
 * static AccueilScreenActivity.sharedState. The tests check both the screens opened and the
 * request text sent to the service.
 */
package com.ellatro.iproof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatro.iproof.result.ResearchResultErrorActivity;
import com.ellatro.iproof.result.ResearchResultProductNameActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlFlowTest {
    @Rule
    public SealServiceRule seal = new SealServiceRule();

    /**
     * Compares class names, since an intent names its target component by class name.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Shows the key screen, checks the name it asks for, and enters the value. */
    private static Intent enterKey(Intent intent, String name, String value) {
        assertOpens(FillCCPActivity.class, intent);
        FillCCPActivity activity = Robolectric.buildActivity(FillCCPActivity.class, intent).setup().get();
        // The label shows the name of the key the service asked for, so this check also proves the
        // keys are asked for in the service's order.
        assertEquals(name, ((TextView) activity.findViewById(R.id.textControlName)).getText().toString());
        ((EditText) activity.findViewById(R.id.editTextSaisieCCP)).setText(value);
        activity.findViewById(R.id.buttonSubmitCCP).performClick();
        // Returns the intent the submit started, which the caller passes on to the next step.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the bubble in the given slot and confirms it on the zoom screen. */
    private static Intent chooseBubble(Intent intent, int slot) throws Exception {
        assertOpens(SelectBubbleActivity.class, intent);
        SelectBubbleActivity select = Robolectric.buildActivity(SelectBubbleActivity.class, intent).setup().get();
        // bubbleViewIds maps a zero-based slot to that bubble's view, so slot 1 is the second
        // picture.
        select.findViewById(SelectBubbleActivity.bubbleViewIds[slot]).performClick();
        Intent zoom = shadowOf(select).getNextStartedActivity();
        AffImageBubbleCapchaZoomActivity zoomed = Robolectric.buildActivity(AffImageBubbleCapchaZoomActivity.class, zoom).setup().get();
        zoomed.findViewById(R.id.buttonChoiseBubble).performClick();
        // Robolectric does not deliver activity results by itself. The zoom screen's result code
        // is handed back to the selection screen, and a confirmed choice makes the selection start
        // the progress screen.
        shadowOf(select).receiveResult(zoom, shadowOf(zoomed).getResultCode(), null);
        Intent progress = shadowOf(select).getNextStartedActivity();
        assertEquals("SelectBubbleActivity", progress.getStringExtra("ProgressBarActivity_CALLER"));
        return SealServiceRule.query(progress);
    }

    @Test
    public void keysThenBubbleChoiceGiveTheProduct() throws Exception {
        Intent next = SealServiceRule.search("SE02KEYS000001");
        FillCCPActivity first = Robolectric.buildActivity(FillCCPActivity.class, next).setup().get();
        // an empty entry asks again and stores nothing
        first.findViewById(R.id.buttonSubmitCCP).performClick();
        assertEquals("Please enter the control key again", ((TextView) first.findViewById(R.id.textSaisieCCP)).getText().toString());
        assertEquals(0, AccueilScreenActivity.sharedState.controls.keys.size());
        assertNull(shadowOf(first).getNextStartedActivity());

        next = enterKey(next, "Code printed under the cap", "4711");
        next = enterKey(next, "Code printed on the box", "K2B9");

        // three bubbles: the 3-slot layout with the decoded pictures
        SelectBubbleActivity select = Robolectric.buildActivity(SelectBubbleActivity.class, next).setup().get();
        assertNull(select.findViewById(R.id.imageViewCapchaBubble_4));
        ImageView second = select.findViewById(R.id.imageViewCapchaBubble_2);
        // assertSame checks that the view shows the very bitmap object held in sharedState, not an
        // equal copy.
        assertSame(AccueilScreenActivity.sharedState.controls.bubble.images[1].bitmap,
                ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(48, AccueilScreenActivity.sharedState.controls.bubble.images[1].bitmap.getWidth());

        // the zoom shows the tapped picture; back returns to the choice
        second.performClick();
        Intent zoom = shadowOf(select).getNextStartedActivity();
        AffImageBubbleCapchaZoomActivity zoomed = Robolectric.buildActivity(AffImageBubbleCapchaZoomActivity.class, zoom).setup().get();
        assertSame(((BitmapDrawable) second.getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) zoomed.findViewById(R.id.imageViewCapchaSelected)).getDrawable()).getBitmap());
        zoomed.onBackPressed();
        // Back on the zoom screen yields a result code the selection screen treats as no choice,
        // so it starts nothing.
        shadowOf(select).receiveResult(zoom, shadowOf(zoomed).getResultCode(), null);
        assertNull(shadowOf(select).getNextStartedActivity());

        // Slot 1, the second bubble, is the one sent as B2 in the request checked below.
        next = chooseBubble(next, 1);
        assertOpens(ResearchResultProductNameActivity.class, next);
        String request = seal.service.lastRequest();
        // The request carries the session id, each key with its id and value, and the chosen
        // bubble. Each check matches an exact substring, so the order of the elements inside an
        // entry matters.
        assertTrue(request.contains("<dataType>SESSION_ID</dataType>"));
        assertTrue(request.contains("<dataType>CONTROL_KEY</dataType><dataId>11</dataId><dataValue>4711</dataValue>"));
        assertTrue(request.contains("<dataType>CONTROL_KEY</dataType><dataId>12</dataId><dataValue>K2B9</dataValue>"));
        assertTrue(request.contains("<dataType>CONTROL_BUBBLE</dataType><dataValue>B2</dataValue>"));
    }

    @Test
    public void wrongKeysStartTheKeyEntryAfreshThenFail() throws Exception {
        // With a wrong first key, the service sends the flow back to key entry instead of to a
        // result, as the next enterKey calls require.
        Intent next = enterKey(SealServiceRule.search("SE02KEYS000001"), "Code printed under the cap", "0000");
        next = chooseBubble(enterKey(next, "Code printed on the box", "K2B9"), 1);
        // a second LOOP: the keys sent are gone, so the first key is asked again
        assertEquals(0, AccueilScreenActivity.sharedState.controls.keys.size());
        next = enterKey(next, "Code printed under the cap", "0000");
        // The second round, still with the wrong key and now choosing slot 0, ends on the error
        // screen with the message checked below.
        next = chooseBubble(enterKey(next, "Code printed on the box", "K2B9"), 0);
        assertOpens(ResearchResultErrorActivity.class, next);
        assertEquals("The control values are wrong", next.getStringExtra("ResearchResultError_ERROR_MSG"));
    }

    @Test
    public void keysWithoutBubblesRunTheQuery() throws Exception {
        // For this reference the service asks for one key and no bubbles, so submitting that key
        // goes straight to the progress screen.
        Intent progress = enterKey(SealServiceRule.search("SE02KEYS000002"), "Serial number on the back", "77881");
        assertOpens(ProgressBarActivity.class, progress);
        assertOpens(ResearchResultProductNameActivity.class, SealServiceRule.query(progress));
    }

    @Test
    public void bubbleCountPicksTheLayout() throws Exception {
        // Bubble views are numbered from 1, so with six bubbles the fifth view exists and the
        // seventh does not. With nine bubbles, the eighth view holds a picture.
        SelectBubbleActivity six = Robolectric.buildActivity(SelectBubbleActivity.class, SealServiceRule.search("SE03BUBB000006")).setup().get();
        assertNotNull(six.findViewById(R.id.imageViewCapchaBubble_5));
        assertNull(six.findViewById(R.id.imageViewCapchaBubble_7));
        // Slot 3 picks the fourth bubble, which leads to the product screen.
        assertOpens(ResearchResultProductNameActivity.class, chooseBubble(SealServiceRule.search("SE03BUBB000006"), 3));

        SelectBubbleActivity nine = Robolectric.buildActivity(SelectBubbleActivity.class, SealServiceRule.search("SE03BUBB000009")).setup().get();
        assertNotNull(((ImageView) nine.findViewById(R.id.imageViewCapchaBubble_8)).getDrawable());
    }

    @Test
    public void bubbleWithoutPictureOpensTheErrorScreen() throws Exception {
        // A bubble without a picture makes the selection screen open the error screen and finish
        // during setup, before any tap.
        SelectBubbleActivity select = Robolectric.buildActivity(SelectBubbleActivity.class, SealServiceRule.search("SE03NOPIC00001")).setup().get();
        assertOpens(ResearchResultErrorActivity.class, shadowOf(select).getNextStartedActivity());
        assertTrue(select.isFinishing());
    }
}
