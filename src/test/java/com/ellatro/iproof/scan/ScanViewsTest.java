/*
 * Checks two scan views through their drawing and layout code alone. For the aim view, a Canvas
 * subclass collects the union of every drawRect call, so the bounds of the marks can be compared
 * with the expected centred square. For the text view, a layout far narrower than one character
 * runs on a daemon thread, and the test requires it to finish.
 */
package com.ellatro.iproof.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanViewsTest {

    @Test
    public void aimMarksAreCentredInTheViewLaidOutAtItsTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AimView aim = new AimView(activity);
        // The target is 400 x 300 at (100, 50). Its centre in view coordinates is (200, 150), and
        // 150 - 105 = 45 gives the top edge.
        aim.setTargetRect(new Rect(100, 50, 500, 350));
        final RectF marks = new RectF();
        aim.onDraw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                marks.union(left, top, right, bottom);
            }
        });
        // a 210 px square, 70% of the 300 px height, in the middle of the 400 x 300 view
        assertEquals(new RectF(95, 45, 305, 255), marks);
    }

    @Test
    public void textWrapsInAViewNarrowerThanACharacter() throws Exception {
        // The static text is set before the view is constructed.
        AppView.text = "SE01VALID00001";
        final AppView view = new AppView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        Thread drawing = new Thread() {
            @Override
            public void run() {
                // At 10 px, every character is wider than a line. The daemon thread plus the 10 s
                // join let the test fail, instead of hanging, if wrapping never ends.
                view.layout(0, 0, 10, 150);
            }
        };
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(10000);
        assertFalse("the text never stopped wrapping", drawing.isAlive());
    }
}
