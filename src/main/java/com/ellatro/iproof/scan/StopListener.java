package com.ellatro.iproof.scan;

/** Receives requests to stop a running scan. */
interface StopListener{
	/** Stops the running scan. */
	void onStopRequested();
};
