/*
 * Renders the static text string into an offscreen bitmap: green, centred, wrapped character by
 * character to the view width, on black. onSizeChanged creates the buffer, canvas and paint for
 * the new size, sets the text size to height / 15 and renders at once. drawWrappedText repaints
 * the buffer and invalidates the view, and onDraw only copies the buffer to the screen. The text
 * must be set before drawWrappedText is called.
 */
package com.ellatro.iproof.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Vector;

public final class AppView extends View {

	Canvas canvas = null;
	Bitmap buffer = null;
	Paint paint = null;
	/**
	 * Static, so every AppView draws the same message.
	 */
	static String text = null;

	public AppView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Draw the text wrapped to fit in the view width
	public void drawWrappedText () {
		int i;
		// Before the first size change there is no buffer to draw into.
		if (canvas == null) {
			return;
		}
		paint.setColor(Color.BLACK);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
		if (text != null) {
			String wrappedText = new String(text);
			Vector<String> lines = new Vector<String>();
			paint.setColor(0xFF00FF00);
			// Lines break between any two characters, not at word boundaries.
			while (wrappedText.length() > 0) {
				String line = new String();
				while (wrappedText.length() > 0) {
					char newChar = wrappedText.charAt(0);
					// A line ends before its width reaches the view width minus 10 px, but holds at
					// least one character.
					if ( line.length() > 0 && paint.measureText(line + newChar) >= getWidth() - 10) {
						break;
					}
					line += newChar;
					wrappedText = wrappedText.substring(1, wrappedText.length());
				}
				lines.add(line);
			}
			for (i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				float x = (getWidth() - paint.measureText(line)) /2;
				// Centres the block of lines vertically, measured at the baseline: with height
				// 600, text size 40 and 3 lines, y is 240, 280 and 320.
				float y = (getHeight() - lines.size() * paint.getTextSize()) /2 + i * paint.getTextSize();
				canvas.drawText(line, x, y, paint);
			}
		}
		this.invalidate();
	}

	@Override
	public void onDraw (android.graphics.Canvas c) {
		super.onDraw(c);
		if (buffer != null) {
			c.drawBitmap(buffer, 0, 0, paint);
		}
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		try {
			// The buffer is recreated on every size change, so the text is drawn again at the new
			// size.
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(buffer);
			paint = new Paint();
			paint.setTypeface(Typeface.DEFAULT);
			// Integer division: a 600 px tall view gets 40 px text.
			paint.setTextSize(getHeight() /15);
			paint.setStyle(Paint.Style.FILL);
			drawWrappedText ();
		} catch (Throwable e) {
		}
	}

}
