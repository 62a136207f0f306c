package com.ixdanix.spilsdk.google.playgames;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells Unity how Play Games sign-in and sign-out went. SpilSdk.getPlayGameServicesCallbacks()
 * hands out the one instance.
 */
public class PlayGameServicesCallbacks extends UnityCallbacks
{
    public void signInSuccessful()
    {
        sendMessage("SignInSuccessful", "");
    }

    public void signInFailed()
    {
        // No reason goes with this message; the game only learns that sign-in failed.
        sendMessage("SignInFailed", "");
    }

    public void signOutSuccessful()
    {
        sendMessage("SignOutSuccessful", "");
    }
}
