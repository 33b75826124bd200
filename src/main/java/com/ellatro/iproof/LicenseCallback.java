/*
 * The three outcomes a license check reports back to its caller: allowed, rejected or failed.
 */
package com.ellatro.iproof;

interface LicenseCallback {
	public void onLicenseAllowed();
	public void onLicenseRejected();
	public void onLicenseFailed();
}
