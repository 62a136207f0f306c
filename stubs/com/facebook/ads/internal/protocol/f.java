// Stand-in for the Audience Network SDK's internal ad format (an ad service, not rebuilt): the
// kind of ad the controller asks for, which g picks from the size.
package com.facebook.ads.internal.protocol;

public enum f {
    BANNER, RECTANGLE
}
