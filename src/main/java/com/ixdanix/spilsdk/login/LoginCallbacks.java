package com.ixdanix.spilsdk.login;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the user's login.
 */
public class LoginCallbacks extends UnityCallbacks {
}
