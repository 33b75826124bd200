package com.ellatro.iproof.b;

/**
 * Minimum time, in milliseconds, and minimum distance, in meters, between two location updates.
 */
class Interval {
	private final long minTime;
	private final long minDistance;

	Interval(final long minTime, final long minDistance) {
		this.minTime = minTime;
		this.minDistance = minDistance;
	}

	long getMinTime() {
		return minTime;
	}

	long getMinDistance() {
		return minDistance;
	}
}
