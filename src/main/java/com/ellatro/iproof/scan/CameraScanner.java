/*
 * Drives an Android camera for scanning. At construction it briefly opens the camera to choose a
 * preview size and maximum zoom. startPreview opens it again once a surface holder is known,
 * configures it and asks for one preview frame at a time. Camera callbacks mostly post message
 * codes to this Handler, and handleMessage runs the follow-up work: frame status, the repeating
 * autofocus cycle, start retries and error shutdown. Opening, closing and focus steps synchronize
 * on ScanSession.lock. The ScanController gets numeric status codes: 1 on the first frame, 4 on
 * every frame, 2 on error and 8 after release.
 */
package com.ellatro.iproof.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.List;

public class CameraScanner extends Handler implements
	Camera.AutoFocusCallback,
	Camera.ErrorCallback,
	Camera.PreviewCallback
{
	/**
	 * Holds the camera from a successful open in startPreview until closeCamera sets it back to
	 * null.
	 */
	Camera				camera						= null;
	Activity			activity					= null;
	ScanController		controller					= null;
	Rect				focusArea					= null;
	
	/**
	 * True from a successful startPreview until closeCamera; frame, focus and error handling all
	 * check it before acting.
	 */
	boolean				previewing					= false;
	/**
	 * Set when preview starts so that the first frame message reports status 1 and schedules the
	 * first focus.
	 */
	boolean				firstFrame					= false;
	/**
	 * Set when startPreview runs before any surface exists; retryStart acts only while it is true.
	 */
	boolean				awaitingSurface				= false;
	boolean				paused						= false;
	/**
	 * Keeps a single autofocus request outstanding; it is cleared in onFocusTimeout or when
	 * autoFocus throws.
	 */
	boolean				focusing					= false;
	
	SurfaceHolder		surfaceHolder				= null;
	/**
	 * Failed start attempts since the last surfaceChanged or release; the fifth failure reports an
	 * error.
	 */
	int					retryCount					= 0;
	
	/**
	 * Delays in milliseconds: first focus after the first frame, the gap between focus runs, and
	 * the gap between start retries.
	 */
	final int			shortDelay					= 100;
	final int			focusDelay					= 2000;
	final int			retryDelay					= 500;
	
	/**
	 * 1 selects torch, 2 selects auto (the default) and any other value turns the flash off, in
	 * both applyFlash and CameraSettings.setFlashMode.
	 */
	protected int		flashMode					= 2;
	
	// Camera settings
	int					maxZoom						= 0;
	/**
	 * Set once by openCamera; a non-null value also stops any later probe, even when the probe
	 * failed and left it at 0x0.
	 */
	PreviewSize			previewSize					= null;
	/**
	 * The array of the last accepted preview frame, stored without copying and replaced on the
	 * next one.
	 */
	byte[]				frameData					= null;
	/**
	 * Size of the last accepted frame as the camera reports it; 0 before the first frame.
	 */
	int					previewWidth				= 0;
	int					previewHeight				= 0;
	/**
	 * 0 means not chosen yet, and applyZoom then picks a default.
	 */
	int					zoomLevel					= 0;
	
	
	/**
	 * Reads the full parameter set, changes one raw key and writes it back. Any error gives false,
	 * so an unsupported key does not stop the settings that follow.
	 */
	private boolean setParameter(String parameter, int value)
	{
		try
		{
			Camera.Parameters cameraParams = camera.getParameters();
			
			cameraParams.set(parameter, value);
			camera.setParameters(cameraParams);
			
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * String-valued form of the integer setter above, used for most raw keys.
	 */
	private boolean setParameter(String parameter, String value)
	{
		try
		{
			Camera.Parameters cameraParams = camera.getParameters();
			
			cameraParams.set(parameter, value);
			camera.setParameters(cameraParams);
			
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	
	/**
	 * Each setting is tried on its own, so a setting the camera rejects does not block the ones
	 * after it. The order is size, format, flash, zoom, frame rate, then orientation.
	 */
	private void configureCamera()
	{
		boolean				orientationDone	= false;
		Camera.Parameters	cameraParams	= camera.getParameters();

		try
		{
			cameraParams.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(cameraParams);
		}
		catch (Throwable e)
		{
		}

		try
		{
			// Reads the parameters again, so a preview size the camera rejected is not sent a
			// second time along with the format.
			cameraParams = camera.getParameters();
			
			// NV21 is one of the two formats onPreviewFrame accepts; any other format ends the
			// session with an error.
			cameraParams.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(cameraParams);
		}
		catch (Throwable e)
		{
		}

		applyFlash(flashMode);
		applyZoom();

		setParameter("preview-frame-rate", "15");
		
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				orientationDone = CameraSettings.applyOrientation(activity, camera);
		}
		catch (Throwable e)
		{
		}
		
		// The fallback takes the shape of the focus area: status 2 (taller than wide) means
		// portrait at 90 degrees. From Honeycomb on, nothing is set here.
		if (!orientationDone)
			switch (getOrientation())
			{
			case	2:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					setParameter("orientation", "portrait");
					setParameter("rotation", "90");
				}
				break;
			
			default:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					setParameter("orientation", "landscape");
					setParameter("rotation", "0");
				}
				break;
			}
	}
		
	// 1 when the focus area is wider than high, otherwise 2
	int getOrientation()
	{
		// focusArea must be set through setFocusArea first. A null value throws here, and
		// startPreview then closes the camera.
		Rect r = focusArea;
		
		return r.width() > r.height() ? 1 : 2;
	}
	
	public void setFlashMode(int value)
	{
		flashMode = value;
	}
	
	/**
	 * The camera is opened here only to probe sizes. The camera used for preview is opened later,
	 * in startPreview.
	 */
	public CameraScanner(Activity activity, ScanController controller)
	{
		super();

		this.activity	= activity;
		this.controller	= controller;
		
		openCamera(activity);
	}

	void openCamera(Activity activity)
	{
		if (previewSize != null)
			return;

		synchronized (ScanSession.lock)
		{
			// Created before the open is tried, so a failed open leaves a 0x0 size and no later
			// probe runs.
			previewSize = new PreviewSize(this);
			
			// This local shadows the field, so the probe camera is never stored and the finally
			// block always releases it.
			Camera camera = null;
			
			try
			{
				try {
					camera = Camera.open();
				} catch (Throwable e) {
					camera = null;
				}
				
				if (camera == null)
					return;
				
				Camera.Parameters cameraParams = camera.getParameters();
				Camera.Size defaultSize = cameraParams.getPreviewSize();

				@SuppressWarnings("deprecation")
				Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				
				int displayWidth = display.getWidth(), displayHeight = display.getHeight();
				
				// Rounds the fallback width down to a multiple of 4, e.g. 642 becomes 640. Every
				// candidate below must also have a width divisible by 4.
				defaultSize.width &= ~3;
				
				List<Camera.Size> prefs = cameraParams.getSupportedPreviewSizes();
				int i, s;
				boolean sizeSet = false;
				
				// Try to match display dimensions
				for (s=1; displayWidth * displayHeight * s * s < 480 * 640; s <<= 1) ;
				
				// Looks for an exact multiple of the display, starting with the largest scale and
				// halving it. For 320x240 it tries 640x480 first, then 320x240. The break only
				// leaves the inner loop; sizeSet ends the outer one.
				for (; !sizeSet && s > 0; s >>= 1)
					for (i=0; i<prefs.size(); i++)
					{
						Camera.Size prefSize = prefs.get(i);
						
						if ((prefSize.width & 3) == 0)
							if (prefSize.width == displayWidth * s && prefSize.height == displayHeight * s)
							{
								defaultSize.width = prefSize.width;
								defaultSize.height = prefSize.height;
								
								sizeSet = true;
								break;
							}
					}
				
				// Try to find a size slightly larger than the display
				if (!sizeSet)
					for (i=0; i<prefs.size(); i++)
					{
						Camera.Size prefSize = prefs.get(i);
						
						if ((prefSize.width & 3) == 0)
						{
							// Integer percent difference; one side must match exactly and the
							// other may exceed by under 7 percent. For an 800x480 display, 800x512
							// gives 6 and is taken, while 800x520 gives 8 and is not.
							int diffX = (prefSize.width - displayWidth) * 100 / displayWidth;
							int diffY = (prefSize.height - displayHeight) * 100 / displayHeight;
							
							if ((diffX == 0 && diffY < 7 && diffY >= 0) || (diffY == 0 && diffX < 7 && diffX >= 0))
							{
								defaultSize.width = prefSize.width;
								defaultSize.height = prefSize.height;
								
								sizeSet = true;
								break;
							}
						}
					}

				// Try again, looking for a size slightly smaller than the display
				if (!sizeSet)
					for (i=0; i<prefs.size(); i++)
					{
						Camera.Size prefSize = prefs.get(i);
						
						if ((prefSize.width & 3) == 0)
						{
							// Same test as above with the difference reversed, so the candidate
							// may fall short of the display by under 7 percent.
							int diffX = (displayWidth - prefSize.width) * 100 / displayWidth;
							int diffY = (displayHeight - prefSize.height) * 100 / displayHeight;
							
							if ((diffX == 0 && diffY < 7 && diffY >= 0) || (diffY == 0 && diffX < 7 && diffX >= 0))
							{
								defaultSize.width = prefSize.width;
								defaultSize.height = prefSize.height;
								
								sizeSet = true;
								break;
							}
						}
					}

				// A candidate must fit the display and be at least the current pick in both
				// dimensions. The result can only grow from the camera's default, and the default
				// stays if nothing qualifies.
				if (!sizeSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
					// Pick the largest preview size that fits the display
					for (i=0; i<prefs.size(); i++)
					{
						Camera.Size prefSize = prefs.get(i);
						
						if ((prefSize.width & 3) == 0)
							if (prefSize.width <= displayWidth && prefSize.height <= displayHeight)
								if (prefSize.width >= defaultSize.width && prefSize.height >= defaultSize.height)
								{
									defaultSize.width = prefSize.width;
									defaultSize.height = prefSize.height;
								}
					}
				
				previewSize.width	= defaultSize.width;
				previewSize.height	= defaultSize.height;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					// Query the max zoom
					maxZoom = CameraSettings.getMaxZoom(camera);
				else
				{
					// Before Froyo, the raw maximum is read as a ratio and scaled by 10, e.g.
					// "2.0" becomes 20, which matches the division by 10 in applyZoom.
					String maxZoomS = cameraParams.get("max-zoom");
					
					if (maxZoomS == null)
						maxZoomS = cameraParams.get("max-zoom-value");
					
					if (maxZoomS != null)
						try {
									maxZoom = (int)(Double.parseDouble(maxZoomS) * 10.0);
						} catch (Throwable e) {}
				}
			}
			catch (Throwable e)
			{
			}
			finally
			{
				if (camera != null)
					camera.release();
			}
		}
	}
	
	public void setFocusArea(Rect focusArea)
	{
		// Stores a copy, so later changes to the caller's Rect do not affect orientation or the
		// controller.
		this.focusArea = new Rect(focusArea);
	}
	
	public void surfaceChanged(SurfaceHolder holder, int width, int height)
	{
		surfaceHolder = holder;
		// A new surface gives start attempts a fresh count. retryStart does nothing unless
		// startPreview was left waiting for a surface.
		retryCount = 0;
		
		if (controller.isReady())
			retryStart();
	}
	
	public void applyFlash(int flashMode)
	{
		switch (flashMode)
		{
		case	1:
			setParameter("flash-mode", "torch");
			break;
		
		case	2:
			setParameter("flash-mode", "auto");
			break;
		
		default:
			// Only the off case also writes the raw flash-value key.
			setParameter("flash-value", 2);
			setParameter("flash-mode", "off");
			break;
		}
		
		try
		{
			// The typed call uses the flashMode field, not the argument; the callers here pass
			// that field, so the two agree.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				CameraSettings.setFlashMode(camera, this.flashMode);
		}
		catch (Throwable e)
		{
		}
	}
	
	public boolean startPreview()
	{
		try
		{
			synchronized (ScanSession.lock)
			{
				paused = false;
				
				// From Froyo on, the controller is activated and given the focus area at once.
				// Before Froyo, this happens only when a surface exists or a retry is scheduled.
				boolean isPreFroyo = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
				
				if (!isPreFroyo)
				{
					// Modern device
					controller.setActive(true);
					controller.setFocusArea(focusArea);
				}
				
				if (surfaceHolder == null)
				{
					/*
					 * Delayed start, surface has not been set yet
					 */
					awaitingSurface = true;
	
					if (isPreFroyo)
					{
						// Before Froyo, a retry message is posted after 500 ms. Later versions
						// wait for surfaceChanged to call retryStart.
						sendMessageDelayed(obtainMessage(5), retryDelay);
						
						controller.setActive(true);
					}
					
					// Returns true even though no camera is open yet, because the start is only
					// deferred.
					return true;
				}
				else if (isPreFroyo)
				{
					controller.setActive(true);
					controller.setFocusArea(focusArea);
				}
				
				awaitingSurface = false;
	
				// An active preview is not reopened; the call just reports true.
				if (previewing)
					return previewing;
			}
			
			// The camera is opened after the lock is left. Any failure from here on goes to the
			// catch, which closes everything, so false is returned.
			camera = Camera.open();
			camera.setErrorCallback(this);

			// Set the surface holder before configuring the camera
			camera.setPreviewDisplay(surfaceHolder);
			
			// Configure the camera
			configureCamera();
			
			camera.startPreview();
			// A one-shot callback delivers only the next frame; requestNextFrame arms it again for
			// each later frame.
			camera.setOneShotPreviewCallback(this);
			
			firstFrame = true;
			previewing = true;
		}
		catch (Throwable e)
		{
			closeCamera();
		}
		
		return previewing;
	}

	void retryStart()
	{
		try
		{
			if (awaitingSurface)
				if (!startPreview())
				{
					// Sets awaitingSurface again because closeCamera cleared it after the failed
					// start. Counts 1 to 4 schedule another try 500 ms later, and the fifth
					// failure reports status 2.
					awaitingSurface = true;
					paused = false;
	
					if (++retryCount < 5)
						sendMessageDelayed(obtainMessage(5), retryDelay);
					else
						notifyError();
				}
		}
		catch (Throwable e)
		{
			notifyError();
		}
	}
	
	public void release()
	{
		closeCamera();
		
		// With the holder dropped, the next startPreview waits for a new surface.
		surfaceHolder = null;
		retryCount = 0;
	}
	
	public void closeCamera()
	{
		boolean released;
		
		try
		{
			
			synchronized (ScanSession.lock)
			{
				controller.setActive(false);
				
				// Drops every message code that handleMessage serves, so no queued focus, frame,
				// retry or error work runs on a closed camera.
				removeMessages(4);
				removeMessages(0);
				removeMessages(1);
				removeMessages(5);
				removeMessages(2);
				
				// Flags are reset even when no camera is open; that path returns before status 8
				// is sent.
				awaitingSurface = false;
				firstFrame = false;
				previewing = false;
				paused = false;
	
				if (camera == null)
					return;
	
	    		// Stop any focusing in the background
				try
				{
					// Cancelling focus, stopping preview and releasing each have their own guard,
					// so one failure does not skip the rest.
					if (Build.VERSION_CODES.ECLAIR <= Build.VERSION.SDK_INT)
						CameraBase.cancelFocus(camera);
				}
				catch (Throwable e)
				{
				}
	
				try
	    		{
					camera.stopPreview();
	    		}
	    		catch (Throwable e)
	    		{
	    		}
				
	    		try
	    		{
	    			camera.release();
	    		}
	    		catch (Throwable e)
	    		{
	    		}
	    		
	    		camera = null;
	    		focusing = false;
	    		released = true;
			}
		}
		catch (Throwable e)
		{
			return;
		}

		// Notify the controller that the camera has been released	
		if (controller != null && released)
			controller.setStatus(8);
	}
	
	public void requestFocus()
	{
		synchronized (ScanSession.lock)
		{
			try
			{
				// Only one autofocus runs at a time; onAutoFocus leads to onFocusTimeout, which
				// clears focusing and schedules the next request.
				if (previewing && !focusing && !paused)
				{
					focusing = true;
					camera.autoFocus(this);
					
					// Reapply the flash mode
					applyFlash(flashMode);
				}
			}
			catch (Throwable e)
			{
				focusing = false;
			}
		}
	}
	
	void onFocusTimeout()
	{
		synchronized (ScanSession.lock)
		{
			focusing = false;
			
			// After focus completes, the next focus request is scheduled 2000 ms later, which
			// keeps refocusing in a loop for as long as preview runs.
			if (paused)
				closeCamera();
			else
				sendMessageDelayed(obtainMessage(4), focusDelay);
		}
	}
	
	public void notifyError()
	{
		synchronized (ScanSession.lock)
		{
			if (controller != null)
				controller.setStatus(2);
		}
	}
	
	@Override
	public void handleMessage(Message msg)
	{
	    // Message codes: 4 asks for focus, 0 means autofocus finished, 1 means a frame was stored,
	    // 5 retries the start and 2 is a camera error. Each case first removes queued copies of
	    // its own code, so a burst runs only once.
	    switch (msg.what)
	    {
	    case	4:
	    	removeMessages(4);
	    	requestFocus();
	    	break;
	    	
	    case	0:
	    	removeMessages(0);
	    	onFocusTimeout();
	    	break;
	    	
	    case	1:
	    	removeMessages(1);
	    	onFrameMessage();
	    	break;
	    	
	    case	5:
	    	removeMessages(5);
	    	retryStart();
	    	break;
	    	
	    case	2:
	    	removeMessages(2);
	    	onErrorMessage();
	    	break;
	    	
	    default:
	    	super.handleMessage(msg);
	    	break;
	    }
	}
	
	public byte[] getFrameData()
	{
		// Returns the buffer from onPreviewFrame itself; the next accepted frame replaces it.
		return frameData;
	}
	
	public void requestNextFrame()
	{
		try
		{
			if (	camera != null
				&&	previewing
				&&	!paused
				)
				camera.setOneShotPreviewCallback(this);
		}
		catch (Throwable e)
		{
		}
	}
	
	void onFrameMessage()
	{
		if (!previewing)
			return;
		else if (paused)
			return;
		
		try
		{
			// The first frame reports status 1 once and schedules focus 100 ms later. Every frame,
			// the first included, reports status 4.
			if (firstFrame)
			{
				firstFrame = false;
	
				if (controller != null && previewing && !paused)
					controller.setStatus(1);
				
				// Issue a focus request after a delay
				sendMessageDelayed(obtainMessage(4), shortDelay);
			}
			
			if (controller != null)
				controller.setStatus(4);
		}
		catch (Throwable e)
		{
		}
	}
	
	void onErrorMessage()
	{
		// Errors that arrive after preview has stopped are ignored, so a closed session does not
		// report twice.
		if (!previewing)
			return;
		else if (paused)
			return;
			
		notifyError();
		closeCamera();
	}
	
	void applyZoom()
	{
		try
		{
			// Default is maxZoom capped at 20, then clamped into 1..maxZoom. maxZoom 30 gives 20,
			// and maxZoom 0 gives 1.
			if (zoomLevel == 0)
				zoomLevel = maxZoom > 20 ? 20 : maxZoom;

			if (zoomLevel > maxZoom)
				zoomLevel = maxZoom;
	
			if (zoomLevel < 1)
				zoomLevel = 1;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				CameraSettings.setZoom(camera, zoomLevel);
			else
			{
				// Before Froyo, the level is written as a ratio divided by 10 (20 becomes "2.0")
				// on three keys, and as the raw level on one key.
				setParameter("zoom", String.valueOf((double)zoomLevel / 10.0));
				setParameter("taking-picture-zoom", String.valueOf(zoomLevel));
				setParameter("digi-zoom", String.valueOf((double)zoomLevel / 10.0));
				setParameter("zoom-value", String.valueOf((double)zoomLevel / 10.0));
			}
		}
		catch (Throwable e)
		{
		}
	}

	public int getPreviewWidth()
	{
		return previewWidth;
	}
	
	public int getPreviewHeight()
	{
		return previewHeight;
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		// Posts code 0 so the follow-up focus work runs through the handler instead of inside this
		// callback.
		sendMessage(obtainMessage(0));
		applyFlash(flashMode);
		
		System.gc();
	}

	@Override
	public void onError(int code, Camera camera)
	{
		// Every camera error code is handled the same way.
		sendMessage(obtainMessage(2));
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		try
		{
			// Reads the format for every frame; only NV21 and NV16 pass, and any other format
			// reports an error and closes the camera.
			switch (camera.getParameters().getPreviewFormat())
			{
			case	ImageFormat.NV21:
			case	ImageFormat.NV16:
				break;
			
			default:
				{
					if (previewing && !paused)
					{
						notifyError();
						closeCamera();
					}
				}
				return;
			}
			
			// Make sure there is data
			if (data == null || data.length == 0)
			{
				if (previewing && !paused)
				{
					notifyError();
					closeCamera();
				}
				
				return;
			}
			
			// We should be previewing
			if (!previewing || paused)
				return;

			// Process camera frame
			frameData = data;
			
			// Takes the size from the camera's current parameters for each frame, not from the
			// probed previewSize.
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			
			previewWidth = previewSize.width;
			previewHeight = previewSize.height;
			
			sendMessage(obtainMessage(1));
		}
		catch (Throwable e)
		{
			if (previewing && !paused)
			{
				notifyError();
				closeCamera();
			}
		}
	}
}
