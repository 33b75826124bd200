package com.ellatro.iproof.scan;

/**
 * A scan listener object must implement this interface in order to be
 * notified of scan results.
 */
public interface ScanListener {
    /**
     * Called when a scan result has been successfully captured.
     *
     * @param decodeType the decode type
     * @param decodeMode the decode mode
     * @param data the raw data of the result
     */
    void onResult(int decodeType, int decodeMode, byte[] data);

    /**
     * Called when an error occurs while capture or processing a scan.
     *
     * @param code the error code
     */
    void onError(int code);
}
