/*
 * Robolectric tests of the reference search screen. A valid reference is stored in the history,
 * and its query leads to the product screen. An unknown reference, submitted through the
 * keyboard's search action, leads to the error screen. Empty or malformed input only changes the
 * prompt, and SealServiceRule serves the queries.
 */
package com.ellatro.iproof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatro.iproof.a.a.HistoryEntry;
import com.ellatro.iproof.a.a.HistoryStore;
import com.ellatro.iproof.result.ResearchResultErrorActivity;
import com.ellatro.iproof.result.ResearchResultProductNameActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResearchFillRefActivityTest {
    @Rule
    public SealServiceRule seal = new SealServiceRule();

    /**
     * Builds a fresh search screen and types the reference into its field without submitting it.
     */
    private ResearchFillRefActivity type(String reference) {
        ResearchFillRefActivity activity = Robolectric.buildActivity(ResearchFillRefActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextSaisieRef)).setText(reference);
        return activity;
    }

    @Test
    public void validReferenceIsKeptInHistoryAndShowsTheProduct() throws Exception {
        // The reference is typed in lower case; the checks below expect it stored and queried in
        // upper case.
        ResearchFillRefActivity activity = type("se01valid00001");
        activity.findViewById(R.id.buttonSearch).performClick();

        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressBarActivity.class.getName(), progress.getComponent().getClassName());
        // The search screen finishes once the progress screen has started.
        assertTrue(activity.isFinishing());
        // Index 0 is the newest entry, the one just added by the search.
        HistoryEntry entry = (HistoryEntry) HistoryStore.listEntries(activity, null).get(0);
        assertEquals("SE01VALID00001", entry.getReference());

        Intent next = SealServiceRule.query(progress);
        // The error screen's message is passed as the assertion message, so a failure shows why
        // the error screen opened instead of the product screen.
        assertEquals(next.getStringExtra("ResearchResultError_ERROR_MSG"), ResearchResultProductNameActivity.class.getName(), next.getComponent().getClassName());
        // The parsed answer is kept in sharedState.response: the product name, and a tag number
        // equal to the searched reference.
        assertEquals("Château Lumière 2019", AccueilScreenActivity.sharedState.response.product.getName());
        assertEquals("SE01VALID00001", AccueilScreenActivity.sharedState.response.tag.number);
    }

    @Test
    public void unknownReferenceOpensTheErrorScreen() throws Exception {
        ResearchFillRefActivity activity = type("ZZ99UNKNOWN001");
        // the keyboard's search action does what the button does
        ((EditText) activity.findViewById(R.id.editTextSaisieRef)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent next = SealServiceRule.query(shadowOf(activity).getNextStartedActivity());
        assertEquals(ResearchResultErrorActivity.class.getName(), next.getComponent().getClassName());
        // The error screen receives the service's error code in its extras.
        assertEquals(100, next.getIntExtra("ResearchResultError_ERROR_CODE", 0));
    }

    @Test
    public void emptyAndMalformedReferencesAreRefused() {
        ResearchFillRefActivity activity = type("");
        activity.findViewById(R.id.buttonSearch).performClick();
        TextView prompt = activity.findViewById(R.id.textSaisieRef);
        assertEquals("Nothing is written: type a reference", prompt.getText().toString());

        ((EditText) activity.findViewById(R.id.editTextSaisieRef)).setText("IL12345");
        activity.findViewById(R.id.buttonSearch).performClick();
        assertEquals("This reference is not valid", prompt.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
