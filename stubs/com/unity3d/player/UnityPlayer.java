// Stand-in for the Unity engine's UnityPlayer (a whole engine, not rebuilt): UnitySendMessage
// prints each message and keeps it, so that the host example and the tests can read what Unity
// would have heard.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    private static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + payload + ")");
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, payload});
        }
    }

    /** The messages sent so far, each as {gameObject, method, payload}. */
    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
