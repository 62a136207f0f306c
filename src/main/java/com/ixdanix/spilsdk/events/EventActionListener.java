package com.ixdanix.spilsdk.events;

import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Hears the backend's answer to one tracked event.
 */
public interface EventActionListener {
    /**
     * A response from ResponseEvent.Build always has non-null data.
     */
    void onResponse(ResponseEvent responseEvent);
}
