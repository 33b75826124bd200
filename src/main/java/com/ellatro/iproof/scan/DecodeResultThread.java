/*
 * Delivers one decoded barcode to the session's listener on its own thread. Before delivery it
 * translates the engine's type and mode constants into the listener's small integer codes.
 * ScanSession starts it from OnDecodingResults after the engine has been stopped.
 */
package com.ellatro.iproof.scan;

import com.welvavik.products.inigma_sdk_pro.sdk_pro.engine.CEngine;

class DecodeResultThread extends Thread {

	final ScanSession owner;
	private final int type;
	private final int mode;
	private final byte[] data;
	
	DecodeResultThread(ScanSession owner, int type, int mode, byte[] data)
	{
		this.owner = owner;
		this.type = type;
		this.mode = mode;
		this.data = data;
	}
	@Override
	public void run() {
		try {
			
			// Engine types without a case are passed on as 0; a TYPE_EAN13 result, for example,
			// reaches the listener as 2.
			int nType = 0;
			
		     // translate the engine's result type to the listener's type code
		     switch (type) {
		        case CEngine.TYPE_QRCODE: 	nType = 4; break;
		        case CEngine.TYPE_DATAMATRIX: 	nType = 5; break;
		        case CEngine.TYPE_EAN8: 	nType = 1; break;
		        case CEngine.TYPE_EAN13:  nType = 2; break;
		        case CEngine.TYPE_EAN128: 	nType = 3; break;
		        case CEngine.TYPE_EAN39: 	nType = 6; break;
		        case CEngine.TYPE_PDF417: 	nType = 7; break;
		        case CEngine.TYPE_NW7:  nType = 8; break;
		        case CEngine.TYPE_I2OF5: 	nType = 9; break;

		        case CEngine.TYPE_GS1: 	nType = 10; break;
		        case CEngine.TYPE_MICRO_QR: 	nType = 11; break;
		        
		     } 
		    
		     // Any mode other than FCN1 or FCN2 is reported as 0.
		     int nMode = 0;
		     switch (mode) {
		        case CEngine.MODE_FCN1: 	nMode = 1; break;
		        case CEngine.MODE_FCN2: 	nMode = 2; break;
		     } 
		     // The listener runs on this background thread, not the UI thread, and anything it
		     // throws is caught and dropped.
		     owner.resultListener.onResult(nType, nMode, data);
		}
		catch(Throwable t)
		{
			
		}

	}
}
