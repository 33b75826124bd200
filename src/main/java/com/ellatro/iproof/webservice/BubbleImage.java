/*
 * Wraps one Android Bitmap, given at construction, in a public field.
 */
package com.ellatro.iproof.webservice;

import android.graphics.Bitmap;

public class BubbleImage {

	public Bitmap bitmap = null;
	
	
	public BubbleImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
