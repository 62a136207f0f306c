package com.ixdanix.spilsdk.pushnotifications;

import android.content.Context;

import com.evernote.android.job.Job;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Shows the push notifications the backend sends and reports them.
 */
public class NotificationManager {

    public static void processResponseEvent(Context context, ResponseEvent responseEvent) {
    }

    public static void sendNotificationEvent(Context context, String uniqueNotificationId, String eventName, boolean fromJob) {
    }

    /** Shows a notification whose delivery was scheduled for later. */
    public static class NotificationJob extends Job {
        public static final String TAG = "spilNotifications";

        @Override
        protected Result onRunJob(Params params) {
            return Result.SUCCESS;
        }
    }
}
