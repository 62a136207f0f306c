// Stand-in for Chartboost's CBError (ad SDK, not rebuilt): why an impression could not be loaded.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { NO_AD_FOUND, SESSION_NOT_STARTED }
}
