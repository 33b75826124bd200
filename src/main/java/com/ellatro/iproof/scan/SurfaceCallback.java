/*
 * Receives notice when a drawing surface changes or is destroyed.
 */
package com.ellatro.iproof.scan;

import android.view.SurfaceHolder;

public interface SurfaceCallback
{
	void onSurfaceDestroyed();
	void surfaceChanged(SurfaceHolder holder, int width, int height);
}
