package com.ixdanix.spilsdk.ads;

/**
 * Hears the ad callbacks in place of Unity.
 */
public interface OnAdsListener {
    void AdAvailable(String type);

    void AdNotAvailable(String type);

    /**
     * The finished ad is delivered as one response string.
     */
    void AdFinished(String response);

    void AdStart();
}
