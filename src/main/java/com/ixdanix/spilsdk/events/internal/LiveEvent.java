package com.ixdanix.spilsdk.events.internal;

import android.content.Context;

import com.ixdanix.spilsdk.events.Event;

/**
 * The live event requests: the event, its next stage and the items applied to a stage.
 */
public class LiveEvent extends Event {
    /**
     * No name is set until one of the setters below chooses the request.
     */
    public LiveEvent(Context context) {
        super(context);
    }

    public void setRequestLiveEvent() {
        setName("requestLiveEvent");
    }

    public void setNextStage() {
        setName("liveEventNextStage");
    }

    public void setApplyItems() {
        setName("liveEventApplyItems");
    }
}
