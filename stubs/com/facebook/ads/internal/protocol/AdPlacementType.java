// Stand-in for the Audience Network SDK's internal placement types (an ad service, not rebuilt):
// only the one AdView uses.
package com.facebook.ads.internal.protocol;

public enum AdPlacementType {
    BANNER
}
