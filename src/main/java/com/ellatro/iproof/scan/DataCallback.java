/*
 * Receives the bytes a fetch produced, or null when none arrived.
 */
package com.ellatro.iproof.scan;

public interface DataCallback
{
	void onData(byte[] data);
}
