package com.ixdanix.spilsdk.models.ads.admob;

/**
 * Vungle's mediation settings for AdMob.
 */
public class Vungle {
}
