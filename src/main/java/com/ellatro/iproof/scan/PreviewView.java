/*
 * SurfaceView that passes surface size changes and surface destruction on to a SurfaceCallback.
 * The holder field tracks the current surface, and is cleared once the surface is destroyed.
 */
package com.ellatro.iproof.scan;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PreviewView extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder holder = null;
	SurfaceCallback listener = null;
	
	public PreviewView (Activity a, SurfaceCallback listener) {
		super(a);
		this.listener = listener;
		holder = getHolder();
		holder.addCallback(this);
	}
	
	@Override
	public void surfaceChanged (SurfaceHolder h, int format, int width, int height) {
		// A change reported for any other holder, or one arriving after destruction, when holder
		// is null, is ignored.
		if (h != holder) {
			return;
		}
		listener.surfaceChanged(h, width, height);
	}

	@Override
	public void surfaceCreated (SurfaceHolder h) {
		holder = h;
	}

	@Override
	public void surfaceDestroyed (SurfaceHolder h) {
		listener.onSurfaceDestroyed();
		holder = null;
	}

}
