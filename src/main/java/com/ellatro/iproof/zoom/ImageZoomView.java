/*
 * Draws a zoomed, panned part of a bitmap to fill the view. ZoomState supplies pan and zoom, and
 * ImageScale supplies the aspect correction; both are observed, so any notification triggers a
 * redraw. onDraw centres a source rectangle on the pan point, sizes it by zoom and clips it to the
 * bitmap. It shrinks the destination by the clipped amount so the image is not stretched.
 */
package com.ellatro.iproof.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap image;
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private ZoomState zoomState;
	private final ImageScale imageScale = new ImageScale();

	public ImageZoomView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// draw the selected part of the image on the whole canvas
		if (image != null && zoomState != null) {
			// Aspect correction that ZoomState uses to reduce zoom on one axis.
			final float imageScale = this.imageScale.getScale();
			final int canvasWidth = getWidth();
			final int canvasHeight = getHeight();
			final int bitmapWidth = image.getWidth();
			final int bitmapHeight = image.getHeight();
			final float panX = zoomState.getPanX();
			final float panY = zoomState.getPanY();
			// Zoom becomes screen pixels per bitmap pixel: with zoom 1, a 400-wide bitmap in a
			// 200-wide view gives zoomX 0.5.
			final float zoomX = zoomState.getZoomXFor(imageScale) * canvasWidth / bitmapWidth;
			final float zoomY = zoomState.getZoomYFor(imageScale) * canvasHeight / bitmapHeight;
			
			// determine the source rectangle:
			// relative pan position
			// pan position in image
			// zoomed srcRect size
			// scaled to real srcRect size
			srcRect.left = (int) (panX*bitmapWidth - canvasWidth / (zoomX*2) );
			srcRect.top = (int) ( panY*bitmapHeight - canvasHeight / (zoomY*2) );
			// Continuing that example with panX 0.5: left = 400 × 0.5 − 200 / 1 = 0 and right =
			// 200 / 0.5 + 0 = 400, so the full width is shown.
			srcRect.right = (int) ( canvasWidth / zoomX + srcRect.left );
			srcRect.bottom = (int) ( canvasHeight / zoomY + srcRect.top);

			// set destination rectangle to the view's bounds
			dstRect.left = 0;
			dstRect.top = 0;
			dstRect.right = canvasWidth;
			dstRect.bottom = canvasHeight;
			
			// adjust for bounds of image
			if(srcRect.left < 0) {
				// Source pixels left of the bitmap move the destination's left edge in by that
				// count times zoomX, keeping the visible part at the same scale; the other three
				// edges work the same way.
				dstRect.left += -srcRect.left * zoomX;
				srcRect.left=0;
			}
			if(srcRect.right > bitmapWidth) {
				dstRect.right -= (srcRect.right - bitmapWidth) * zoomX;
				srcRect.right=bitmapWidth;
			}
			if(srcRect.top < 0) {
				dstRect.top += -srcRect.top * zoomY;
				srcRect.top=0;
			}
			if(srcRect.bottom > bitmapHeight) {
				dstRect.bottom -= (srcRect.bottom - bitmapHeight) * zoomY;
				srcRect.bottom=bitmapHeight;
			}

			// draw bitmap to canvas using paint
			canvas.drawBitmap(image, srcRect, dstRect, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputes the ratio for the new size; the image must already be set because its size is
		// read here.
		imageScale.updateScale(right-left, bottom-top, image.getWidth(), image.getHeight() );
		imageScale.notifyObservers();
	}

	public void setImage(final Bitmap bitmap) {
		image = bitmap;
		// Uses the current view size; the next onLayout recomputes the ratio with the laid-out
		// size.
		imageScale.updateScale(getWidth(), getHeight(), image.getWidth(), image.getHeight() );
		// Observers are reached only if updateScale called setChanged, that is, when the ratio
		// changed.
		imageScale.notifyObservers();
		invalidate();
	}

	public void setZoomState(final ZoomState state) {
		// Detaches from the previous state so its changes no longer redraw this view.
		if (zoomState != null) {
			zoomState.deleteObserver(this);
		}
		zoomState = state;
		zoomState.addObserver(this);
		invalidate();
	}

	@Override
	public void update(final Observable o, final Object arg) {
		invalidate();
	}
}
