// Stand-in for an Audience Network SDK internal setting (an ad service, not rebuilt) that AdView
// hands to DisplayAdController: the one value AdView uses; the stand-in controller ignores it.
package com.facebook.ads.internal.protocol;

public enum d {
    a
}
