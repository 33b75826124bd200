/*
 * Callbacks from the request thread; the first argument carries the caller's reference string.
 */
package com.ellatro.iproof.webservice;

public interface SealDataListener
{
    public void onSealData(final String tagNumber, final SealResponse response);
    public void onSealError(final String tagNumber, final String message);
}
