package com.ellatro.iproof.b;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

/**
 * Container for a on-demand best known location, output of the tracker class are held there by the corresponding provider listeners.
 *
 */
public class LocationHolder {
	/**
	 * Listeners replace this value rather than change it. It stays null until the first fix
	 * arrives.
	 */
	public Location location = null;

	/**
	 * Get the time difference between the provided location and system time, in milliseconds.
	 *
	 * @param location to be tested.
	 * @return difference between provided location and now in milliseconds.
	 */
	@SuppressLint("NewApi")
	public static long getAgeMillis(final Location location) {
		// Uses the same clocks as isBetterLocation. Example: a fix taken 90 s ago gives 90000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
		} else {
			return System.currentTimeMillis() - location.getTime();
		}
	}
}
