package com.ixdanix.spilsdk.userdata;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the game states and the user data.
 */
public class UserDataCallbacks extends UnityCallbacks {
}
