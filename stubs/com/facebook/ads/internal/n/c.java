// Stand-in for an Audience Network SDK internal enum (an ad service, not rebuilt) that
// AdNetwork$1 maps by ordinal: four constants, with no further meaning here.
package com.facebook.ads.internal.n;

public enum c {
    a, b, c, d
}
