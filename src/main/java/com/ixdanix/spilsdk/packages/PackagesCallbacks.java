package com.ixdanix.spilsdk.packages;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about packages and promotions.
 */
public class PackagesCallbacks extends UnityCallbacks {
}
