/*
 * Maps the tags passed in by the job library to new job instances. spilEvents gives a
 * DataSenderJob.PersistJob and spilNotifications gives a NotificationManager.NotificationJob, each
 * built through a wrapper that returns null when DexBridge reports the job library as disabled.
 * Any other tag also gives null.
 */
package com.ixdanix.spilsdk.sender;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.pushnotifications.NotificationManager;

/**
 * The SpilJob creator required by the Evernote JobManager
 */
public class SpilJobCreator implements JobCreator {

    /**
     * Times the constructor call with StartTimeStats, between startMeasure and stopMeasure.
     */
    public static DataSenderJob.PersistJob safedk_DataSenderJob$PersistJob_init_6c54678c041d5d76ebf390c733e53510() {
        Logger.d("AndroidJob|SafeDK: Call> Lcom/ixdanix/spilsdk/sender/DataSenderJob$PersistJob;-><init>()V");
        if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.evernote.android.job",
                "Lcom/ixdanix/spilsdk/sender/DataSenderJob$PersistJob;-><init>()V");
        DataSenderJob.PersistJob job = new DataSenderJob.PersistJob();
        instance.stopMeasure("Lcom/ixdanix/spilsdk/sender/DataSenderJob$PersistJob;-><init>()V");
        return job;
    }

    /**
     * Behaves like the wrapper above but for the notification job, returning null when the library
     * is disabled.
     */
    public static NotificationManager.NotificationJob safedk_NotificationManager$NotificationJob_init_c44af6459f15d99916ca4571dd4d74b9() {
        Logger.d("AndroidJob|SafeDK: Call> Lcom/ixdanix/spilsdk/pushnotifications/NotificationManager$NotificationJob;-><init>()V");
        if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.evernote.android.job",
                "Lcom/ixdanix/spilsdk/pushnotifications/NotificationManager$NotificationJob;-><init>()V");
        NotificationManager.NotificationJob job = new NotificationManager.NotificationJob();
        instance.stopMeasure("Lcom/ixdanix/spilsdk/pushnotifications/NotificationManager$NotificationJob;-><init>()V");
        return job;
    }

    @Override
    public Job create(@NonNull String tag) {
        // The case strings must match the tags that jobs are scheduled under. spilEvents equals
        // PersistJob.TAG, so renaming one side means renaming the other.
        switch (tag) {
            case "spilEvents":
                return safedk_DataSenderJob$PersistJob_init_6c54678c041d5d76ebf390c733e53510();
            case "spilNotifications":
                return safedk_NotificationManager$NotificationJob_init_c44af6459f15d99916ca4571dd4d74b9();
            default:
                // An unknown tag gives null, which is the same result a creator wrapper returns
                // when the library is disabled.
                return null;
        }
    }
}
