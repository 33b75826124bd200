/*
 * Listens to one location provider for a LocationTracker and shares a LocationHolder with the
 * tracker's other listener. Each non-null fix is copied as this listener's last location. It also
 * replaces the shared best location when LocationTracker.isBetterLocation prefers it. Enable and
 * disable notices update the enabled flag and are passed on to the optional ProviderListener.
 */
package com.ellatro.iproof.b;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class ProviderLocationListener implements LocationListener {
	final LocationTracker owner;
	/**
	 * active is set by the tracker while updates are requested; enabled tracks whether the
	 * provider is switched on.
	 */
	protected boolean active;
	protected boolean enabled;
	protected Location lastLocation;
	private LocationHolder holder;
	private ProviderListener providerListener;

	ProviderLocationListener(final LocationTracker owner, final LocationHolder holder) {
		this.owner = owner;
		active = false;
		enabled = false;
		lastLocation = null;
		providerListener = null;
		this.holder = holder;
	}

	@Override
	public void onLocationChanged(final Location loc) {
		// Set our private location holder
		if (loc != null) {
			if (LocationTracker.isBetterLocation(loc, holder.location)) {
				// A copy is stored, so the holder never shares the object passed in.
				holder.location = new Location(loc);
			}
			// Also set this listener internal location
			lastLocation = new Location(loc);
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {
		enabled = false;
		if (providerListener != null) {
			providerListener.onProviderDisabled(provider);
		}
	}

	@Override
	public void onProviderEnabled(final String provider) {
		enabled = true;
		if (providerListener != null) {
			providerListener.onProviderEnabled(provider);
		}
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		// Status changes are ignored.
	}
}
