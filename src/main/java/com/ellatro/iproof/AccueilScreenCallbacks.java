/*
 * Reacts to the outcome of a license check for the home screen: an allowed license sets the shared
 * ready flag, while a rejected or failed check closes the activity.
 */
package com.ellatro.iproof;

class AccueilScreenCallbacks implements com.ellatro.iproof.LicenseCallback {
	final AccueilScreenActivity refActivity;

	AccueilScreenCallbacks(AccueilScreenActivity ref) {
		refActivity = ref;
	}

	@Override
	public void onLicenseAllowed() {
		AccueilScreenActivity.isReady = true;
	}

	@Override
	public void onLicenseRejected() {
		refActivity.finish();
	}

	@Override
	public void onLicenseFailed() {
		refActivity.finish();
	}

}
