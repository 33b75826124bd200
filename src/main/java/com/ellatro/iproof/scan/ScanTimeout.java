package com.ellatro.iproof.scan;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The scan time-out: start asks the StopListener to stop after the given number of seconds,
 * unless cancel comes first.
 */
class ScanTimeout {
	private Timer timer = null;

	synchronized void start(int seconds, final StopListener listener) {
		cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				listener.onStopRequested();
			}
		}, seconds * 1000L);
	}

	synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
