package com.ixdanix.spilsdk.models.config;

/**
 * Chartboost's ids in the game config ("chartboost").
 */
public class ChartboostConfig {
    /**
     * Read as given; nothing here checks that either is set.
     */
    public String appId;
    public String appSignature;
}
