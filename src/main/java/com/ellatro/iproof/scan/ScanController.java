/*
 * Lets the camera scanner report status, focus area and activity, and check readiness.
 */
package com.ellatro.iproof.scan;

import android.graphics.Rect;

public interface ScanController
{
	void setStatus(int status);
	void setFocusArea(Rect rect);
	void setActive(boolean active);
	boolean isReady();
}
