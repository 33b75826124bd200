/*
 * Passes one error code to the session's listener on a separate thread; any throwable from the
 * listener is caught and dropped.
 */
package com.ellatro.iproof.scan;

class ErrorReportThread extends Thread {

	final ScanSession owner;
	private final int code;
	
	ErrorReportThread(ScanSession owner, int code)
	{
		this.owner = owner;
		this.code = code;
	}
	@Override
	public void run() {
		try {
			owner.resultListener.onError(code);
		}
		catch(Throwable t)
		{
			
		}

	}

}
