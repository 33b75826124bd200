/*
 * Sets camera parameters through the typed Camera.Parameters calls: flash mode, zoom, the zoom
 * maximum and an orientation that matches the display. Every method catches all errors. A failed
 * setting is ignored; getMaxZoom then returns 0 and applyOrientation returns false.
 */
package com.ellatro.iproof.scan;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class CameraSettings extends CameraBase
{
	public static void setFlashMode(Camera camera, int flashMode)
	{
		try
		{
			String params;
			
			switch (flashMode)
			{
			case	1:
				params = Camera.Parameters.FLASH_MODE_TORCH;
				break;
				
			case	2:
				params = Camera.Parameters.FLASH_MODE_AUTO;
				break;
				
			default:
				params = Camera.Parameters.FLASH_MODE_OFF;
				break;
			}

			android.hardware.Camera.Parameters cameraParams = camera.getParameters();
			cameraParams.setFlashMode(params);
			
			camera.setParameters(cameraParams);
		}
		catch (Throwable e) {}
	}

	public static boolean applyOrientation(Activity activity, Camera camera)
	{
		try
		{
			WindowManager manager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
			
			if (manager != null)
			{
				Display display = manager.getDefaultDisplay();
				
				if (display != null)
				{
					int displayWidth	= display.getWidth();
					int displayHeight	= display.getHeight();
					int degrees;
					String mode;
					
					// Chooses the angle from the rotation and the display's shape. For example,
					// ROTATION_0 on a display taller than wide gives 90 degrees and "portrait",
					// while a wider display gives 0 and "landscape".
					switch (display.getRotation())
					{
					case	Surface.ROTATION_90:
						if (displayWidth > displayHeight)
							{ degrees = 0; mode = "landscape"; }
						else
							{ degrees = 270; mode = "portrait"; }
						break;
					
					case	Surface.ROTATION_180:
						if (displayWidth < displayHeight)
							{ degrees = 270; mode = "portrait"; }
						else
							{ degrees = 180; mode = "landscape"; }
						
						break;
						
					case	Surface.ROTATION_270:
						if (displayWidth > displayHeight)
							{ degrees = 180; mode = "landscape"; }
						else
							{ degrees = 90; mode = "portrait"; }
						break;
						
					case	Surface.ROTATION_0:
					default:
						if (displayWidth < displayHeight)
							{ degrees = 90; mode = "portrait"; }
						else
							{ degrees = 0; mode = "landscape"; }
						break;
					}
					
					String degreesS = "" + degrees;
						
					// The same angle goes to setDisplayOrientation and, as text, to the raw
					// rotation key; the mode name goes to the orientation key.
					camera.setDisplayOrientation(degrees);
						
					setParameter(camera, "rotation", degreesS);
					setParameter(camera, "orientation", mode);
		
					// True tells CameraScanner.configureCamera to skip its own orientation
					// fallback.
					return true;
				}
			}
		}
		catch (Throwable e) {}
		
		return false;
	}
	
	private static boolean setParameter(Camera camera, String parameter, String value)
	{
		try
		{
			android.hardware.Camera.Parameters cameraParams = camera.getParameters();
			
			cameraParams.set(parameter, value);
			camera.setParameters(cameraParams);
			
			return true;
		}
		catch (Throwable e)
		{
			// Prints the failing key and value and returns false, so the caller goes on.
			System.out.println("setCameraParameter(" + parameter + "," + value + "): " + e.toString());
		}
		
		return false;
	}
	
	public static int getMaxZoom(Camera camera)
	{
		int max = 0;

		try
		{
			// Any error, such as the camera failing to return its parameters, leaves 0, and
			// applyZoom then clamps the level to 1.
			max = camera.getParameters().getMaxZoom();
		}
		catch (Throwable e) {}
		
		return max;
	}
	
	public static void setZoom(Camera camera, int zoomLevel)
	{
		try
		{
			android.hardware.Camera.Parameters params = camera.getParameters();
			params.setZoom(zoomLevel);
			camera.setParameters(params);
		}
		catch (Throwable e) {}
	}
	
}
