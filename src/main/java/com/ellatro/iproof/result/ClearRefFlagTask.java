/*
 * Timer task that, when it runs, sets the given activity's quitPending field to false.
 */
package com.ellatro.iproof.result;

import java.util.TimerTask;

class ClearRefFlagTask extends TimerTask {

	final ResearchResultRefActivity activity;

    ClearRefFlagTask (ResearchResultRefActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void run () {
		activity.quitPending = false;
	}

}
