/*
 * Timer task that, when it runs, sets the given product-name activity's quitPending field back to
 * false.
 */
package com.ellatro.iproof.result;

import java.util.TimerTask;

class ClearProductNameFlagTask extends TimerTask {

	final ResearchResultProductNameActivity activity;

    ClearProductNameFlagTask (ResearchResultProductNameActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void run () {
		activity.quitPending = false;
	}

}
