/*
 * Holds the image's aspect ratio divided by the view's and marks itself changed only when the
 * value differs. A 200×100 image in a 100×100 view gives 2 / 1 = 2.
 */
package com.ellatro.iproof.zoom;

import java.util.Observable;

public class ImageScale extends Observable {

	private float scale;
	
	public float getScale() {
		return scale;
	}

	public void updateScale(float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
		// calculate relative ratio between background size and it's viewport
		final float vAspect = viewWidth / viewHeight;
		final float bAspect = imageWidth / imageHeight;
		final float oldScale = scale;
		scale = bAspect / vAspect;
		if(scale != oldScale) {
			setChanged();
		}
	}
	
}
