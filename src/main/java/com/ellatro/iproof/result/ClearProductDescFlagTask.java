/*
 * Timer task that, when it runs, sets the given product-description activity's exitPending field
 * back to false.
 */
package com.ellatro.iproof.result;

import java.util.TimerTask;

class ClearProductDescFlagTask extends TimerTask {

	final ResearchResultProductDescActivity activity;

    ClearProductDescFlagTask (ResearchResultProductDescActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void run () {
		activity.exitPending = false;
	}

}
