package com.ellatro.iproof.b;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellatro.iproof.R;

/**
 * Provides location coordinates, it also handle user awareness with a static method about GPS state and settings.
 *
 */
public class LocationTracker {
	private static final String TAG = LocationTracker.class.getSimpleName();
	/**
	 * Holds one interval per mode, indexed by ordinal. Any mode started without a setInterval call
	 * has a null entry here.
	 */
	private Interval[] intervals;
	private final LocationHolder locationHolder;
	ProviderLocationListener networkListener;
	/**
	 * Separate locks let the network and GPS registrations restart independently of each other.
	 */
	private final Object networkLock = new Object();
	ProviderLocationListener gpsListener;
	private final Object gpsLock = new Object();
	protected LocationManager locationManager;

	public LocationTracker(final Context context) {
		locationHolder = new LocationHolder();
		intervals = new Interval[LocationMode.values().length];
		networkListener = new ProviderLocationListener(this, locationHolder);
		gpsListener = new ProviderLocationListener(this, locationHolder);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Minimum time in milliseconds and minimum distance in meters between updates, per mode.
		setInterval(LocationMode.AGRESSIVE, 60000, 20);
		// MODERATE waits at least ten minutes between updates and has no distance threshold.
		// AGRESSIVE waits one minute and 20 metres.
		setInterval(LocationMode.MODERATE, 600000, 0);
	}

	/**
	 * This is static, so across all instances and activities at most one GPS dialog is shown at a
	 * time. It is guarded by dialogLock.
	 */
	static AlertDialog gpsDialog = null;
	static final Object dialogLock = new Object();

	/**
	 * Show a dialog allowing the user to go to GPS settings if this has been disabled.
	 *
	 * @param activity
	 */
	@SuppressLint("InflateParams")
	public static void showGpsDialog(final Activity activity) {
		synchronized (dialogLock) {
			// A dialog is built only when none exists or the previous one is no longer showing.
			if (gpsDialog == null || !gpsDialog.isShowing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				LayoutInflater inflater = activity.getLayoutInflater();
				final View view = inflater.inflate(R.layout.dialog_alert_gps, null);
				final TextView textView = (TextView) view.findViewById(R.id.alert_gps_message);
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.alert_gps_check_box);
				textView.setText(R.string.alert_gps_message);
				final SharedPreferences sharedPreferences = activity.getSharedPreferences("location_preference", Activity.MODE_PRIVATE);
				// Skip the dialog if the user asked not to be alerted again.
				final boolean noGPSAlert = sharedPreferences.getBoolean("alert_gps_check_box", false);
				if (!noGPSAlert) {
					checkBox.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								final SharedPreferences.Editor editor = sharedPreferences.edit();
								// The checkbox state is saved on every click, so unchecking the
								// box turns the alert back on.
								editor.putBoolean("alert_gps_check_box", checkBox.isChecked());
								editor.apply();
							}
						}
					);
					builder.setTitle(R.string.alert_gps_title);
					builder.setView(view);
					// The positive button's real handler is attached in onShow, because getButton
					// returns the button only after the dialog has been shown.
					builder.setPositiveButton(R.string.alert_gps_positive_button, null);
					builder.setNegativeButton(R.string.alert_gps_negative_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							//Button cancel was clicked.
							synchronized (dialogLock) {
								if (gpsDialog != null) {
									dialog.cancel();
								}
							}
						}
					});
					gpsDialog = builder.create();
					gpsDialog.setOnShowListener(
						new DialogInterface.OnShowListener() {
							@Override
							public void onShow(final DialogInterface dialog) {
								// The positive button opens the location settings, then closes the dialog.
								gpsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(final View v) {
											Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											activity.startActivity(intent);
											synchronized (dialogLock) {
												if (gpsDialog != null) {
													gpsDialog.cancel();
												}
											}
										}
									}
								);
							}
						}
					);
					gpsDialog.show();
				}
			}
		}
	}

	/**
	 * Decides whether a new fix replaces the current best one. Time is checked first, then
	 * accuracy, then provider.
	 */
	@SuppressLint("NewApi")
	protected static boolean isBetterLocation(final Location location, final Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}
		long timeDelta;
		// From API 17, the monotonic elapsed-realtime clock is used, which wall-clock changes do
		// not affect. Nanoseconds divided by 1000000 gives milliseconds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			timeDelta = (location.getElapsedRealtimeNanos() - currentBestLocation.getElapsedRealtimeNanos()) / 1000000;
		} else {
			timeDelta = location.getTime() - currentBestLocation.getTime();
		}
		// two minutes.
		boolean significantlyNewer = timeDelta > 120000;
		// Example: fixes taken 130 s apart give a timeDelta of 130000, which counts as
		// significantly newer.
		boolean significantlyOlder = timeDelta < -120000;
		boolean newer = timeDelta > 0;
		if (significantlyNewer) {
			// If it's a lot more recent, it is good.
			return true;
		} else if (significantlyOlder) {
			// If it's a lot older, it is worse.
			return false;
		}
		// Neither much newer nor much older: compare accuracy.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean lessAccurate = accuracyDelta > 0;
		boolean moreAccurate = accuracyDelta < 0;
		boolean significantlyLessAccurate = accuracyDelta > 200;
		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = equalProviders(location.getProvider(), currentBestLocation.getProvider());
		// Determine location updates quality
		if (moreAccurate || (newer && !lessAccurate) || (newer && !significantlyLessAccurate && isFromSameProvider)) {
			return true;
		}
		return false;
	}

	/**
	 * Check if two strings are both null or if they have an exact same value.
	 */
	private static boolean equalProviders(final String provider1, final String provider2) {
		// Two null providers count as equal.
		if (provider1 == null) {
			return (provider2 == null);
		}
		return provider1.equals(provider2);
	}

	/**
	 * Stop listening to Android location manager from the network provider.
	 */
	public void stopNetworkUpdates() {
		synchronized (networkLock) {
			if (locationManager != null) {
				locationManager.removeUpdates(networkListener);
			}
			// active is cleared even when there is no manager, so refreshLastKnownLocations skips
			// this provider.
			networkListener.active = false;
		}
	}

	/**
	 * Start listening to Android location manager, from the network and satellite providers, with the intervals of the given mode.
	 */
	public void startUpdates(final LocationMode mode) {
		startNetworkUpdates(mode);
		startGpsUpdates(mode);
	}

	/**
	 * Set the update interval used by the given mode.
	 *
	 * @param mode     to be used for this interval.
	 * @param time     minimum time interval in milliseconds.
	 * @param distance minimum distance interval in meters.
	 */
	public void setInterval(final LocationMode mode, final long time, final long distance) {
		final Interval interval = new Interval(time, distance);
		// A new interval replaces the mode's earlier one. It takes effect at the next start.
		intervals[mode.ordinal()] = interval;
	}

	/**
	 * Stop listening to Android location manager from the satellite provider.
	 */
	public void stopGpsUpdates() {
		synchronized (gpsLock) {
			if (locationManager != null) {
				locationManager.removeUpdates(gpsListener);
			}
			gpsListener.active = false;
		}
	}

	/**
	 * Set the location client to periodically listen to the Network provider.
	 */
	public void startNetworkUpdates(final LocationMode mode) {
		if (locationManager != null) {
			synchronized (networkLock) {
				// Java monitors are reentrant, so stopping under the same lock is allowed.
				// Stopping first keeps a single registration that uses the new interval.
				stopNetworkUpdates();
				networkListener.enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				// Seeds the holder with the last known fix straight away. The listener ignores
				// null when no fix exists.
				networkListener.onLocationChanged(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
				locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					intervals[mode.ordinal()].getMinTime(),
					intervals[mode.ordinal()].getMinDistance(),
					networkListener
				);
				networkListener.active = true;
				Log.i(TAG, "Network in Use");
			}
		}
	}

	/**
	 * Updates last know location for any active requesting provider, this pushes last locations to holder's own listener call-backs.
	 */
	public void refreshLastKnownLocations() {
		if (networkListener.active) {
			networkListener.onLocationChanged(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		}
		if (gpsListener.active) {
			gpsListener.onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		}
	}

	/**
	 * Set the location client to periodically listen to the GPS provider.
	 */
	public void startGpsUpdates(final LocationMode mode) {
		if (locationManager != null) {
			synchronized (gpsLock) {
				stopGpsUpdates();
				gpsListener.enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				gpsListener.onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
				locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					intervals[mode.ordinal()].getMinTime(),
					intervals[mode.ordinal()].getMinDistance(),
					gpsListener
				);
				gpsListener.active = true;
				Log.i(TAG, "GPS in Use");
			}
		}
	}

	/**
	 * Whether the GPS provider is enabled.
	 */
	public boolean isGpsEnabled() {
		// Reflects the last isProviderEnabled check or provider callback. It is false before any
		// start.
		return gpsListener.enabled;
	}

	/**
	 * Whether the GPS or the network provider is enabled.
	 */
	public boolean isAnyProviderEnabled() {
		return gpsListener.enabled || networkListener.enabled;
	}

	/**
	 * Return coordinates holder, containing last known best location. This basically reference a <tt>Location</tt> object.
	 */
	public LocationHolder getLocationHolder() {
		return locationHolder;
	}
}
