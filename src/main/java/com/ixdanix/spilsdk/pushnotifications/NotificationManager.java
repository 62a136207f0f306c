/*
 * Turns a backend push response into a system notification, shown at once or after a delay through
 * a persisted job, then records it and reports it. processResponseEvent reads the title, message,
 * id and delay. A positive delay packs the first three into job extras, and NotificationJob later
 * passes them back into showNotification. showNotification checks the stored enabled flag and
 * posts the notification with open and dismiss intents that share one random id. It then appends
 * the id to the stored notification list and calls sendNotificationEvent, which tracks the event
 * directly or on the main looper depending on fromJob.
 */
package com.ixdanix.spilsdk.pushnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.reflect.TypeToken;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.models.notification.SpilNotification;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows the push notifications the backend sends and reports them. A push whose data has "delay"
 * (seconds) is shown later by NotificationJob.
 */
public class NotificationManager {
    /**
     * Channel registered on API 26 and up; builders on those versions are bound to this id.
     */
    private static final String CHANNEL_ID = "spilNotifications";
    /**
     * One shared generator; each shown notification draws a single id from it for notify and both
     * pending intents.
     */
    private static final Random random = new Random();

    public static void processResponseEvent(Context context, ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();
        String title = data.optString("title", "");
        String message = data.optString("message", "");
        // Null when the push has no id, in which case nothing is added to the stored list and the
        // event carries a null id.
        String uniqueNotificationId = data.optString("uniqueNotificationId", null);
        // Missing, zero or negative delay all mean show now.
        long delay = data.optLong("delay", 0);
        if (delay <= 0) {
            showNotification(context, title, message, uniqueNotificationId, false);
            return;
        }
        LoggingUtil.d("Notification " + uniqueNotificationId + " scheduled in " + delay + " s");
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("title", title);
        extras.putString("message", message);
        extras.putString("uniqueNotificationId", uniqueNotificationId);
        // Example: delay 30 gives an execution window of 30000 to 90000 ms, so the job may run up
        // to a minute after the delay; setPersisted keeps the request across a device restart, and
        // the three extras keys must match what NotificationJob reads.
        new JobRequest.Builder(NotificationJob.TAG)
                .setExecutionWindow(delay * 1000, delay * 1000 + 60000)
                .setPersisted(true)
                .setExtras(extras)
                .build()
                .schedule();
    }

    /** Shows the notification while notifications are enabled, keeps it and reports it. */
    private static void showNotification(Context context, String title, String message, String uniqueNotificationId, boolean fromJob) {
        SpilSdk sdk = SpilSdk.getInstance(context);
        // The flag defaults to enabled when it was never stored; when disabled, nothing is shown,
        // stored or reported.
        if (!sdk.getStorageUtil().getBoolean("notificationsEnabled", true)) {
            LoggingUtil.d("Notifications are disabled, not showing: " + title);
            return;
        }
        // nextInt gives 0 to Integer.MAX_VALUE - 2, so the id lies in 1 to Integer.MAX_VALUE - 1
        // and is never 0; it is the notify id and the request code of both pending intents, so
        // each notification gets its own intents.
        int creationId = random.nextInt(Integer.MAX_VALUE - 1) + 1;
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The dismiss broadcast carries the creation id and the notification id under the key
        // uniqueNotificationID, spelled with a capital ID unlike the event data key.
        Intent dismiss = new Intent(context, NotificationDismissedReceiver.class)
                .putExtra("creationId", creationId)
                .putExtra("uniqueNotificationID", uniqueNotificationId);
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // API 26 and up needs the channel before posting; creating it again with the same id
            // does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", android.app.NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // An app without an icon reports 0 here, so the platform default icon is used instead.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, creationId, open, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, creationId, dismiss, flags));
        LoggingUtil.d("Showing notification " + uniqueNotificationId + ": " + title);
        manager.notify(creationId, builder.build());

        if (uniqueNotificationId != null) {
            // The stored list is JSON under notificationDataList, started empty when absent; ids
            // are appended without a duplicate check.
            String json = sdk.getStorageUtil().getString("notificationDataList", null);
            ArrayList<SpilNotification> list = json == null ? new ArrayList<SpilNotification>()
                    : sdk.getGson().<ArrayList<SpilNotification>>fromJson(json, new TypeToken<ArrayList<SpilNotification>>() {
            }.getType());
            SpilNotification notification = new SpilNotification();
            notification.uniqueNotificationId = uniqueNotificationId;
            list.add(notification);
            sdk.getStorageUtil().putString("notificationDataList", sdk.getGson().toJson(list));
        }
        // Reported only after the notification is posted and stored.
        sendNotificationEvent(context, uniqueNotificationId, "notificationReceived", fromJob);
    }

    /**
     * Sends the event with the notification's id. fromJob: the caller runs on a job's thread, so
     * the event is sent from the main looper, as DataSenderJob's job sends its events.
     */
    public static void sendNotificationEvent(Context context, String uniqueNotificationId, String eventName, boolean fromJob) {
        final SpilSdk sdk = SpilSdk.getInstance(context);
        final Event event = new Event(context);
        event.setName(eventName);
        event.addCustomData("uniqueNotificationId", uniqueNotificationId);
        // Direct path for calls already on the app's thread, such as the immediate case of
        // processResponseEvent.
        if (!fromJob) {
            sdk.trackEvent(event, null);
            return;
        }
        // The job's thread is not the main thread, so tracking is queued on the main looper and
        // runs after this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.trackEvent(event, null);
            }
        });
    }

    /** Shows a notification whose delivery was scheduled for later. */
    public static class NotificationJob extends Job {
        public static final String TAG = "spilNotifications";

        @Override
        protected Result onRunJob(Params params) {
            PersistableBundleCompat extras = params.getExtras();
            // Missing extras fall back to an empty title and message and a null id, the same
            // defaults processResponseEvent uses.
            showNotification(getContext(), extras.getString("title", ""), extras.getString("message", ""),
                    extras.getString("uniqueNotificationId", null), true);
            // SUCCESS is returned even when notifications are disabled, so the job is finished
            // either way.
            return Result.SUCCESS;
        }
    }
}
