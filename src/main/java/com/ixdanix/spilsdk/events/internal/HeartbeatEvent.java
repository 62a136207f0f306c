package com.ixdanix.spilsdk.events.internal;

import android.content.Context;

import com.ixdanix.spilsdk.events.Event;

/**
 * Sent at a fixed interval while the game is in the foreground. A heartbeat that can't be sent is
 * dropped, not queued.
 */
public class HeartbeatEvent extends Event {
    public HeartbeatEvent(Context context) {
        super(context);
        setName("heartBeat");
    }

    /**
     * Left empty: a failed heartbeat is neither marked queued nor stored.
     */
    @Override
    public void handleNetworkError(Context context) {
    }
}
