/*
 * Overlay view that draws sixteen filled aiming bars around a square centred in the rectangle the
 * view is laid out to. Each AimMark gives its bar in percent of that square, whose side is
 * scalePercent of the rectangle's shorter side. setTargetRect copies the rectangle and lays the
 * view out over it on the UI thread. onSizeChanged creates the static bitmap, canvas and paint
 * that all instances share, and onDraw needs that paint. Any error in these steps is caught and
 * dropped.
 */
package com.ellatro.iproof.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.Vector;

@SuppressLint("ViewConstructor")
public final class AimView extends View {
	/**
	 * Static, so all AimView instances share these, and onSizeChanged replaces them.
	 */
	static Canvas canvas = null;
	static Bitmap bitmap = null;
	static Paint paint = null;
	int scalePercent = 0;
	Vector<AimMark> marks = null;
	/**
	 * ORed with full alpha when drawing, 96 (0x60) becomes the opaque dark blue 0xFF000060.
	 */
	int color = 0;
	Rect targetRect = null;
	Activity activity = null;

	public AimView (Activity a) {
		super(a);
		activity = a;
		setupMarks();		
	}

	/**
	 * The marks are built only once, but scalePercent and color are set again on every call.
	 */
	void setupMarks () {
		try {
			if (marks == null) {
				// Three 3%-wide bars run down each side edge (x 0 and 97, so the right ones end at
				// 100), three 20%-wide bars run along the top and bottom (y 0 and 97), and a
				// 10%-long tick points inward from the middle of each edge.
				marks = new Vector<AimMark>();
				// the parameters are expressed as a percentage of the target square
				marks.add(new AimMark(this, 0, 0, 3, 20));
				marks.add(new AimMark(this, 0, 40, 3, 20));
				marks.add(new AimMark(this, 0, 80, 3, 20));
	
				marks.add(new AimMark(this, 97, 0, 3, 20));
				marks.add(new AimMark(this, 97, 40, 3, 20));
				marks.add(new AimMark(this, 97, 80, 3, 20));
	
				marks.add(new AimMark(this, 0, 0, 20, 3));
				marks.add(new AimMark(this, 40, 0, 20, 3));
				marks.add(new AimMark(this, 80, 0, 20, 3));
	
				marks.add(new AimMark(this, 0, 97, 20, 3));
				marks.add(new AimMark(this, 40, 97, 20, 3));
				marks.add(new AimMark(this, 80, 97, 20, 3));
				
				marks.add(new AimMark(this, 0, 48, 10, 3));
				marks.add(new AimMark(this, 90, 48, 10, 3));
	
				marks.add(new AimMark(this, 48, 0, 3, 10));
				marks.add(new AimMark(this, 48, 90, 3, 10));
			}
			scalePercent = 70;
			color = 96;
		} catch (Throwable e) {
		}
	}

	public void setTargetRect (Rect rect) {
		// The copy keeps later changes to the caller's Rect from moving the marks.
		targetRect = new Rect(rect);
		// Layout has to run on the UI thread, so setTargetRect can be called from any thread.
		activity.runOnUiThread( new Runnable() {
			public void run() {
				try {
					layout(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
				} catch (Throwable e) {
				}
			}
		});
	}

	@Override
    public void onDraw (android.graphics.Canvas c) {
		try {
			super.onDraw(c);
			int i;
			// Nothing is drawn until a target rect is set.
			if (scalePercent <= 0 || marks == null || marks.size() <= 0 || targetRect == null) {
				return;
			}
			// For example, a 400 × 300 rect gives a square side of 300 × 70 / 100 = 210 px.
			int ps = (targetRect.width() > targetRect.height() ? targetRect.height() : targetRect.width()) * scalePercent /100;
			paint.setColor(color | 0xFF000000);
			paint.setStyle(Paint.Style.FILL);
			for (i = 0; i < marks.size(); i++) {
				AimMark aimMark = marks.elementAt(i);
				int x,y;
				int right,bottom;
				// Centre of the view minus half the square, plus the mark's percent of ps. With width
				// 400 and ps 210, x = 97 gives 95 + 203 = 298.
				x = (targetRect.right - targetRect.left)/2 - ps /2 + aimMark.x * ps /100;
				y = (targetRect.bottom - targetRect.top)/2 - ps /2 + aimMark.y * ps /100;
				// The far edges add the mark's size to its offset: with the 210 px square, x 97
				// and width 3 give right = 95 + 100 × 210 / 100 = 305.
				right = (targetRect.right - targetRect.left)/2 - ps /2 + (aimMark.x + aimMark.width) * ps /100;
				bottom = (targetRect.bottom - targetRect.top)/2 - ps /2 + (aimMark.y + aimMark.height) * ps /100;
				c.drawRect(x, y, right, bottom, paint);
			}
			// The shared bitmap is drawn last, over the marks, at the view's origin.
			c.drawBitmap(bitmap, 0,0, paint);
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		try {
			// The bitmap is only reallocated when the new size differs, so views of the same size
			// reuse it.
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				paint = new Paint();
			}
		} catch (Throwable e) {
		}
	}
	
}
