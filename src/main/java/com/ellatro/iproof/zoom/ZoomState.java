/*
 * Holds the pan point as fractions of the bitmap size and a maximum zoom, and splits that zoom
 * between the axes using the aspect scale. With scale 2 and maxZoom 1, X zoom is min(1, 2) = 1 and
 * Y zoom is min(1, 0.5) = 0.5.
 */
package com.ellatro.iproof.zoom;

import java.util.Observable;

public class ZoomState extends Observable {

	private float panX = 0;
	private float panY = 0;
	private  float maxZoom = 1;

	public float getPanX() {
		return panX;
	}

	public float getZoomXFor(float imageScale) {
		return Math.min(maxZoom, maxZoom * imageScale);
	}

	public float getPanY() {
		return panY;
	}

	public float getZoomYFor(float imageScale) {
		return Math.min(maxZoom, maxZoom / imageScale);
	}
	
}
