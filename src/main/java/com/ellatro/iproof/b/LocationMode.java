package com.ellatro.iproof.b;

/**
 * Define aggressive or moderate update mode.
 *
 */
public enum LocationMode {
	/**
	 * Each ordinal indexes LocationTracker's interval array, so every constant needs a setInterval
	 * call before updates start in that mode.
	 */
	AGRESSIVE, MODERATE;
}
