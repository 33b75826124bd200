package com.ellatro.iproof.zoom;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageZoomViewTest {

    @Test
    public void drawsTheImageAtItsZoomInsideItsOwnBounds() {
        ImageZoomView view = new ImageZoomView(RuntimeEnvironment.getApplication(), null);
        view.setImage(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        view.setZoomState(new ZoomState());
        // laid out away from its parent's corner
        view.layout(10, 20, 110, 220);
        final Rect[] drawn = new Rect[2];
        view.onDraw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn[0] = new Rect(src);
                drawn[1] = new Rect(dst);
            }
        });
        // pan 0 centres the view on the image's top left corner, at one view pixel a bitmap pixel
        assertEquals(new Rect(0, 0, 50, 100), drawn[0]);
        assertEquals(new Rect(50, 100, 100, 200), drawn[1]);
    }
}
