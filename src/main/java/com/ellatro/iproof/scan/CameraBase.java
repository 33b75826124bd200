/*
 * Stops a camera's autofocus run and ignores any error the call throws.
 */
package com.ellatro.iproof.scan;

import android.hardware.Camera;

public class CameraBase
{
	public static void cancelFocus(Camera cam)
	{
		try
		{
			cam.cancelAutoFocus();
		}
		catch (Throwable e) {}
	}
}
