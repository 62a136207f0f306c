package com.ixdanix.spilsdk.utils.images;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the images it asked for.
 */
public class ImageCallbacks extends UnityCallbacks {
}
