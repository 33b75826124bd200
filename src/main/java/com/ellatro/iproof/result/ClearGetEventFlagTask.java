/*
 * Timer task that, when it runs, sets the given activity's exitPending field back to false.
 */
package com.ellatro.iproof.result;

import java.util.TimerTask;

class ClearGetEventFlagTask extends TimerTask {

	final ResearchResultGetEventActivity activity;

    ClearGetEventFlagTask (ResearchResultGetEventActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void run () {
		activity.exitPending = false;
	}

}
