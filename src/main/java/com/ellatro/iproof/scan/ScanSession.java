/*
 * Runs one barcode scanning session: it owns the decoding engine, the camera preview and a license
 * fetch, and forwards results and errors to a ScanListener on background threads. startPreview
 * checks the state flags, permissions and license, then startEngine maps the requested code-type
 * bits to engine flags, attaches the views, shows the preview on the UI thread and starts the
 * shared timeout. The engine reports back through setStatus and OnDecodingResults; status 4
 * triggers decodeFrame, and an empty result asks the camera for the next frame. Errors go through
 * reportError, which stops the engine before notifying.
 */
package com.ellatro.iproof.scan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavik.products.inigma_sdk_pro.sdk_pro.engine.CEngine;

public class ScanSession implements ScanController, DataCallback,SurfaceCallback,StopListener,CEngine.Observer {
	
	
	/**
	 * Static, so every session shares one timeout; startEngine starts it and stopEngine cancels
	 * it.
	 */
	static ScanTimeout timeout = new ScanTimeout();
	/**
	 * Static monitor shared by all sessions. Java monitors are reentrant, so stopEngine can lock
	 * it again when reportError is called from inside another synchronized block.
	 */
	public static Object lock = new Object();
	Activity activity = null;
	FrameLayout container = null;
	PreviewView preview = null;
	/**
	 * Set while a license fetch is pending; startPreview refuses to start while it is set.
	 */
	boolean scanning =false;
	final String licenseFileName = "licensekey.dat";
	int timeoutSeconds = 45;
	HttpFetcher session = null;
	CEngine engine = null;
	/**
	 * True only between a successful engine start and the next stopEngine.
	 */
	boolean running = false;
	CameraScanner previewManager = null;
	ScanListener resultListener;

	public ScanSession(Activity activity, ScanListener rl)
	{
		this.activity = activity;
		this.resultListener = rl;
		
		// The engine gets this session as its observer, so its callbacks arrive in setStatus and
		// OnDecodingResults.
		engine = new CEngine(activity, this);
		byte[] key = loadLicense();
		engine.SetLicense(key);
	
	}
	
	void attachViews(FrameLayout container, Rect frame)
	{
		// When no container is supplied, a new FrameLayout is created; startPreview returns it to
		// the caller.
		if(container == null)
		{
			this.container = new FrameLayout(activity);
		}
		else
		{
			this.container = container;
		}
		this.preview = new PreviewView(activity, this);
		this.container.addView(this.preview);
				
		this.previewManager = new CameraScanner(activity, this);
		previewManager.setFocusArea(frame);
		
	}
	
	public void startLicenseRequest(String data)
	{
		
		// Only one fetch at a time: a call while scanning is set is ignored.
		if(!scanning)
		{
			session = new HttpFetcher(this);
			scanning =true;
			session.fetch(data);
		}
	}
	void saveLicense(byte[] content)
	{
		FileStore.saveFile(this.activity, licenseFileName, content);
	}
	
	byte[] loadLicense()
	{
		return FileStore.loadFile(this.activity, licenseFileName); 
	}
	
	void startEngine(FrameLayout container, Rect frame, int codeTypes, int flashMode, int timeoutSeconds)
	{
		// map the requested code types to the engine's decode flags
		int options = 0;
		// Each set bit adds one engine flag; codeTypes 0x0A (2 | 8) yields DECODE_EAN13 |
		// DECODE_QRCODE.
		if((codeTypes & 1) != 0)
		{
			options |= CEngine.DECODE_EAN8;
		}
		if((codeTypes & 2) != 0)
		{
			options |= CEngine.DECODE_EAN13;
		}
		
		if((codeTypes & 4) != 0)
		{
			options |= CEngine.DECODE_EAN128;
		}
		if((codeTypes & 8) != 0)
		{
			options |= CEngine.DECODE_QRCODE;
		}
		if((codeTypes & 0x10) != 0)
		{
			options |= CEngine.DECODE_DATAMATRIX;
		}
		if((codeTypes & 0x20) != 0)
		{
			options |= CEngine.DECODE_EAN39;
		}
		
		if((codeTypes & 0x40) != 0)
		{
			options |= CEngine.DECODE_PDF417;
		}
		if((codeTypes & 0x80) != 0)
		{
			options |= CEngine.DECODE_NW7;
		}
		if((codeTypes & 0x100) != 0)
		{
			options |= CEngine.DECODE_I2OF5;
		}
		if((codeTypes & 0x200) != 0)
		{
			options |= CEngine.DECODE_GS1;
		}
		
		if((codeTypes & 0x400) != 0)
		{
			options |= CEngine.DECODE_MICRO_QR;
		}
		
		// Bit 0x800 has no case here, so it selects nothing.
		if((codeTypes & 0x1000) != 0)
		{
			options |= CEngine.DECODE_INVERSE_BLACK_AND_WHITE;
		}
		
		// Views, preview and timeout are set up only after the engine accepts the flags; a refusal
		// is reported as -3.
		if(engine.Start(options))
		{
			this.timeoutSeconds = timeoutSeconds;
			attachViews(container, frame);
			showPreview(flashMode);
			timeout.start(this.timeoutSeconds, this);
			this.running = true;
		}
		else
		{
			reportError(-3);
		}
	}
	
	/**
	 * Tears down in order: clears running, cancels the timeout, posts the preview hide, drops any
	 * license fetch, stops the engine and clears scanning. Exceptions are swallowed, so
	 * reportError still goes on to notify.
	 */
	public void stopEngine()
	{
		try {

			synchronized(ScanSession.lock){

				running = false;
				timeout.cancel();

				// Only posts the task; off the UI thread the camera may close after this method
				// returns.
				hidePreview();
				if (session!=null) {
					session.reset();
					session=null;
				}
				engine.Stop();
				scanning = false;
			}
		} catch(Throwable t) {
		}
		System.gc();
	}
	
	public void pausePreview()
	{
		synchronized(ScanSession.lock){
			// When not running, -6 is reported (which stops the engine), and focus is still
			// requested if a camera object exists.
			if(!running)
			{
				reportError(-6);
			}
			if(previewManager != null)
			{
				previewManager.requestFocus();
			}
		}
		
	}
	
	/**
	 * Hands the current frame and its size to the engine; results come back through
	 * OnDecodingResults. A rejected frame closes the camera and reports -5.
	 */
	void decodeFrame()
	{
		synchronized(ScanSession.lock){
			if(previewManager != null && engine != null)
			{
				if(!engine.DecodeSymbol(previewManager.getFrameData(), previewManager.getPreviewWidth(), previewManager.getPreviewHeight()))
				{
					if(previewManager !=null){
					previewManager.closeCamera();
					}
					reportError(-5);
				}
			}
		}
	}
	
	/**
	 * Stops first, then drops the activity, listener and engine; a later startPreview fails before
	 * reaching startEngine.
	 */
	public void release()
	{
		stopEngine();
		activity = null;
		resultListener = null;
		if(engine!=null)
		{
			engine.Destroy();
			engine = null;
		}
	}
	
	public void requestLicense()
	{
		synchronized(ScanSession.lock){
			startLicenseRequest(engine.GetLicenseRequestData());
		}
	}
	
	public boolean isLicensed()
	{
		{
			synchronized(ScanSession.lock){
			// CheckLicense value 2 means licensed, the same case startPreview treats as ready.
			return engine.CheckLicense() == 2;
			}
		}
	}

	public boolean isRunning()
	{
		synchronized(ScanSession.lock){
			return this.running;
		}
	}
	public ViewGroup startPreview(FrameLayout container, Rect frame, 
			int codeTypes,int flashMode, int timeoutSeconds )
	{
		try{
		synchronized(ScanSession.lock){
		// Rejects a start with -6 while a scan runs or a license fetch is pending.
		if(running || scanning)
		{
			reportError(-6);
			return null;
		}

		if(!hasPermissions())
		{
			reportError(-4);
			return null;
		}
		
		// Status 1 starts a fetch but still scans; status 0 fetches and reports -3 without
		// starting; any other value falls through and starts.
		switch(engine.CheckLicense())
		{
		case 2:
			break;
		case 1:
			requestLicense();
			break;
		case 0:
			requestLicense();
			reportError(-3);
			return null;
		}
		
		startEngine(container, frame, codeTypes,flashMode, timeoutSeconds);
		return this.container;
	
		}}catch(Throwable t){
			// Any throwable during startup is reported as -5, which also stops the engine.
			this.reportError(-5);
	
		}
		return null;
}
	
	boolean hasPermissions() {
		boolean internet = this.activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
		boolean camera = this.activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		
		// INTERNET and CAMERA must both be granted; startPreview reports a missing one as -4.
		return internet && camera;
		
	}

	public void setPreviewClickable(boolean clickable)
	{
		if(preview != null)
		{
			preview.setClickable(clickable);
		}
	}
	@Override
	public void OnDecodingResults(int resultType, int resultMode, byte[] data) {
		
		// An empty decode is not an error: the camera is asked for another frame and scanning
		// continues.
		if(resultType == CEngine.TYPE_NONE || data == null) 
		{
			if(previewManager !=null){
			previewManager.requestNextFrame();
			}
			
			return;
		}
		
		// Stops before notifying so no further frames are decoded; the listener is called on a new
		// thread.
		stopEngine();
		DecodeResultThread decodeThread = new DecodeResultThread(this,resultType, resultMode, data);
		decodeThread.start();
	}
	@Override
	public void setStatus(int status) {
		// Statuses 2 and 3 both end the scan with -1, 4 means a frame is ready to decode, and
		// other values are ignored.
		switch(status)
		{
		case 2:
			reportError(-1);
			break;
		case 3:
			reportError(-1);
			break;
		case 4:
			decodeFrame();
			break;
		
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int width,
			int height) {
		if(previewManager !=null){
		previewManager.surfaceChanged(holder, width, height);
		}
	}
	@Override
	public void setFocusArea(Rect frame) {
	
		LayoutPreviewTask task = new LayoutPreviewTask(this, frame);
		activity.runOnUiThread(task);
		
	}
	void showPreview(int flashMode)
	{
		ShowPreviewTask task = new ShowPreviewTask(this, flashMode);
		activity.runOnUiThread(task);
	}
	
	void hidePreview()
	{
		HidePreviewTask task = new HidePreviewTask(this);
		activity.runOnUiThread(task);
	}
	
	@Override
	public void setActive(boolean active) {
		if(preview != null)
		{
			// Changes visibility directly, so it must be called on the UI thread, unlike
			// showPreview and hidePreview.
			preview.setVisibility(active?View.VISIBLE:View.GONE);
		}
	}

	@Override
	public boolean isReady() {
		return preview != null && preview.isShown();
	}

	@Override
	public void onSurfaceDestroyed() {
		if(previewManager != null)
		{
			previewManager.release();
		}
	}

	@Override
	public void onStopRequested() {
		synchronized(ScanSession.lock){
			// A stop request while running ends the scan with -2; when idle it does nothing.
			if(running)
			{
				reportError(-2);
			}
		}
	}

	void reportError(int error)
	{
		// Every error path stops the session before the listener hears of it; code 0 also comes
		// through here after a valid license fetch.
		stopEngine();
		ErrorReportThread errThread = new ErrorReportThread(this, error);
		errThread.start();
	}
	@Override
	public void onData(byte[] data) {
		{	try {
		{
			synchronized(ScanSession.lock){
			// Acts only on a pending fetch: the fetch is dropped and the key applied. While a scan
			// runs nothing is reported; otherwise 0 means the key was accepted and -3 that it was
			// rejected.
			if(this.scanning)
			{
				if(session!=null)
				{
					session.reset();
					session =null;
				}

				this.scanning = false;
				if(engine.SetLicense(data))
				{	//only save if the key was valid
					saveLicense(data);
					if(!running){
					reportError(0);
					}
				}
				else
				{
					if(!running){
					reportError(-3);
					}
				}
			}
			}
		}} catch(Throwable t) {
			// A failure is reported as -5 only when no scan is running.
			if(isRunning() == false){
			reportError(-5);
			}
		}	
	}
	}

}
