/*
 * Robolectric tests of the history screen and its store. The list shows the newest entry first and
 * is capped at a hundred entries. A tap reruns that entry's query, and the delete button empties
 * the list. The cap also still holds when the default locale writes non-Latin digits.
 */
package com.ellatro.iproof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatro.iproof.a.a.HistoryStore;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoriqueScreenActivityTest {

    @Test
    public void listsNewestFirstKeepsAHundredRerunsAndDeletes() {
        // 103 entries go in, numbered 0 to 102, so the three oldest must be dropped and 00102 must
        // lead the list.
        for (int i = 0; i < 103; i++) {
            HistoryStore.addEntry(RuntimeEnvironment.getApplication(), String.format("SE01VALID%05d", i));
        }
        HistoriqueScreenActivity activity = Robolectric.buildActivity(HistoriqueScreenActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewHistoriqueReference);
        assertEquals(100, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("SE01VALID00102", ((TextView) first.findViewById(R.id.txtReferenceName)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.txtReferenceDate)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        View second = list.getChildAt(1);
        assertEquals("SE01VALID00101", ((TextView) second.findViewById(R.id.txtReferenceName)).getText().toString());

        // a tap runs the same query again
        list.performItemClick(second, 1, 1);
        assertEquals("SE01VALID00101", AccueilScreenActivity.sharedState.getReference());
        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressBarActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("historiqueScreenActivity", progress.getStringExtra("ProgressBarActivity_CALLER"));

        View delete = activity.findViewById(R.id.imageButtonDeleteFonction);
        delete.performClick();
        assertEquals(0, list.getAdapter().getCount());
        // With nothing left in the list, the delete button is hidden.
        assertEquals(View.INVISIBLE, delete.getVisibility());
    }

    @Test
    public void keepsAHundredWhereDigitsAreNotLatin() {
        Locale locale = Locale.getDefault();
        // New entries are dated with a SimpleDateFormat on the default locale, so under this
        // locale the stored dates may use other digits. The references use Locale.ROOT, so only
        // the dates meet that locale, and finally restores the old default even if adding fails.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            for (int i = 0; i < 101; i++) {
                HistoryStore.addEntry(RuntimeEnvironment.getApplication(), String.format(Locale.ROOT, "SE01VALID%05d", i));
            }
        } finally {
            Locale.setDefault(locale);
        }
        // 101 entries go in and a hundred are kept, so the cap must not depend on how the dates
        // were written.
        assertEquals(100, HistoryStore.listEntries(RuntimeEnvironment.getApplication(), null).size());
    }
}
