package com.ellatro.iproof.b;

/**
 * Receives provider enable and disable notices passed on by ProviderLocationListener.
 */
public interface ProviderListener {
	void onProviderDisabled(String provider);
	void onProviderEnabled(String provider);
}
