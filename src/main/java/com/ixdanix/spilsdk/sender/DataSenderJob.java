/*
 * Sends SDK events to the server when the device is online, and stores them in numbered persisted
 * lists when it is offline, scheduling a background job to flush them later. Online, addJob starts
 * a DataSender for the event and then drains every persisted list, starting one sender per stored
 * event. Offline, it marks the event queued, drops it if an equal event is already stored or was
 * recently sent, trims repeated updateGameState entries, stores it and may schedule PersistJob.
 * PersistJob, which the job library runs once its network requirement is met, drains the same
 * lists and waits on a latch for each list before moving on. The lists are numbered from 1 up to
 * EventManager's getPersistenceListSize().
 */
package com.ixdanix.spilsdk.sender;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.EventManager;
import com.ixdanix.spilsdk.events.internal.HeartbeatEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Each addJob call builds new DataSender instances, and nothing here waits for them to finish. The
 * only state kept is the size field, which is reassigned on every online call.
 */
public class DataSenderJob {

    /**
     * Holds the persisted list count for the online flush. Its boxed value is also the object
     * locked around that flush loop.
     */
    private Integer size;

    /**
     * Check if a network connection is available.
     *
     * @param context The Context used to check if a network connection is available.
     * @return boolean value which specifies if a network connection is available and active.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays null when the system gives no ConnectivityManager, which then counts as offline.
        NetworkInfo networkInfo = null;

        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo(); // get network info
        }

        // A network that is still connecting counts as connected here, and having no active
        // network counts as offline.
        return networkInfo != null && networkInfo.isConnectedOrConnecting(); // return result
    }

    /**
     * Schedules PersistJob only when DexBridge reports the job library as enabled. Otherwise
     * nothing is scheduled, and queued events wait for a later online addJob to flush them. The
     * call is timed between startMeasure and stopMeasure.
     */
    public static void safedk_DataSenderJob$PersistJob_scheduleJob_988e9589f2b89ff119ded5bc44651c0e() {
        Logger.d("AndroidJob|SafeDK: Call> Lcom/ixdanix/spilsdk/sender/DataSenderJob$PersistJob;->scheduleJob()V");
        if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.evernote.android.job",
                "Lcom/ixdanix/spilsdk/sender/DataSenderJob$PersistJob;->scheduleJob()V");
        PersistJob.scheduleJob();
        instance.stopMeasure("Lcom/ixdanix/spilsdk/sender/DataSenderJob$PersistJob;->scheduleJob()V");
    }

    /**
     * The connectivity check picks the path: online sends the event now and flushes the backlog,
     * and offline queues the event unless it is a heartbeat. The listener is attached only to the
     * sender for this event; flushed events get no listener.
     */
    public void addJob(Context context, final Event event, final EventActionListener actionListener) {
        LoggingUtil.v("Called DataSenderJob.addJob(Trigger trigger, Event event, final EventActionListener actionListener)");
        if (isNetworkConnected(context)) {
            final DataSender dataSender = new DataSender(context);
            dataSender.setEvent(event);
            dataSender.setActionListener(actionListener);
            // An InternalError from execute is printed and swallowed, so the backlog flush below
            // still runs.
            try {
                dataSender.execute(); // initialize AsyncTask
            } catch (InternalError e) {
                e.printStackTrace();
            }

            // flush the persisted events while the network is available.
            size = EventManager.getInstance(context).getPersistenceListSize();
            // Lists are numbered from 1, so index i maps to list i + 1. With a count of 0 the loop
            // body never runs.
            synchronized (size) {
                for (int i = 0; i < size; i++) {
                    ArrayList<Event> eventList = EventManager.getInstance(context).getPersistenceEventsList(i + 1);
                    // Empty lists are skipped without being cleared or logged.
                    if (!eventList.isEmpty()) {
                        LoggingUtil.d("Flushing persistence event list!");
                        // The copy is a snapshot for the senders, because the stored list is
                        // cleared on the next step.
                        ArrayList<Event> frozenQueue = new ArrayList<>();
                        frozenQueue.addAll(eventList);
                        // Clearing before the sends start means a later flush that reads this list
                        // sees it empty rather than the same events again.
                        EventManager.getInstance(context).clearPersistenceEventDataList(eventList, i + 1);
                        for (int j = 0; j < frozenQueue.size(); j++) {
                            // Each flushed event gets its own sender, with no listener and no
                            // latch, and none of them is awaited.
                            final DataSender persistenceDataSender = new DataSender(context);
                            persistenceDataSender.setEvent(frozenQueue.get(j));
                            persistenceDataSender.execute(); // initialize dataSender Background thread
                        }
                    }
                }
            }
        } else if (!isNetworkConnected(context) && !(event instanceof HeartbeatEvent)) {
            // The queued flag is set before the duplicate checks, so the event matches stored
            // events, which were also flagged queued, by timestamp, flag and name.
            event.setQueued(true); // mark the event as queued

            boolean duplicateFound = false;
            // Counted over all lists together. For example, with three stored updateGameState
            // events and a new one arriving, the count goes 1, 2, 3: the first stored one is kept,
            // the other two are removed, and the new one is then added unless it is a duplicate.
            int updateGameStateCount = 0;
            // The list count is read again on every pass, as it is in the online flush.
            for (int i = 0; i < EventManager.getInstance(context).getPersistenceListSize(); i++) {
                ArrayList<Event> eventList = EventManager.getInstance(context).getPersistenceEventsList(i + 1);
                for (int j = 0; j < eventList.size(); j++) {
                    // if timestamp, queued flag and name match, it's a duplicate, don't proceed.
                    if (event.getTimestamp() == eventList.get(j).getTimestamp() && event.isQueued() == eventList.get(j).isQueued()
                            && event.getName().equals(eventList.get(j).getName())) {
                        LoggingUtil.d("Duplicate Event detected before scheduling: " + event.toString());
                        duplicateFound = true;
                        // The break leaves only this list's inner loop, so the remaining lists are
                        // still scanned, trimmed and saved.
                        break;
                    } else if ((eventList.get(j).getName().equals("updateGameState") && event.getName().equals("updateGameState"))) {
                        // Removing at j shifts the next element into slot j, so j is stepped
                        // back to look at it.
                        updateGameStateCount++;
                        // This branch is reached only when the incoming event is itself
                        // updateGameState. The first match only raises the count to 1 and stays in
                        // the list.
                        if (updateGameStateCount > 1) {
                            // keep only one queued updateGameState event, remove the further ones.
                            eventList.remove(j--);
                        }
                    }
                }
                // save event back after flushing duplicate updateGameState events
                EventManager.getInstance(context).savePersistenceEventsList(eventList, i + 1);
            }
            // Recently sent events are tested the same way, on timestamp, queued flag and name, so
            // an event already delivered is not queued again. All matches are scanned with no
            // break.
            for (int i = 0; i < EventManager.getInstance(context).getRecentSentEvents().list.size(); i++) {
                if (event.getTimestamp() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).getTimestamp() &&
                        event.isQueued() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).isQueued() &&
                        event.getName().equals(EventManager.getInstance(context).getRecentSentEvents().list.get(i).getName())) {
                    LoggingUtil.d("Duplicate Event detected in recent events: " + event.toString());
                    duplicateFound = true;
                }
            }
            if (!duplicateFound) {
                // The event is stored first, and then handleNetworkError is called on it. Both
                // happen only for events that are not duplicates.
                EventManager.getInstance(context).addToPersistenceEventDataList(event);
                event.handleNetworkError(context);

                // getPersistenceListSize() doubles as the number of the last list, and the size
                // read here is for that list only.
                int listSize = EventManager.getInstance(context).getPersistenceEventsList(EventManager.getInstance(context).getPersistenceListSize()).size();
                // The job is scheduled only while that list holds fewer than 2 events. For
                // example, the first event in an empty list gives 1 and triggers a schedule, while
                // with 5 events already there nothing new is scheduled.
                if (listSize < 2) {
                    safedk_DataSenderJob$PersistJob_scheduleJob_988e9589f2b89ff119ded5bc44651c0e();
                }
            }
        }
    }

    /**
     * Our persist job which will be scheduled by the scheduler, this will ensure our job is persisted across reboots and is invoked when network is present.
     */
    public static class PersistJob extends Job {

        /**
         * Must equal the spilEvents case in SpilJobCreator.create, which builds this job when the
         * scheduler asks for this tag.
         */
        public static final String TAG = "spilEvents";
        /**
         * The persisted list count, read again at the start of every run.
         */
        private Integer size;

        /**
         * Like the other wrappers below, this returns null when DexBridge reports the job library
         * as disabled. Otherwise it calls through and times the call with StartTimeStats.
         */
        public static JobRequest safedk_JobRequest$Builder_build_2ca9e45f840daff4211e3ceb25ca1ed6(JobRequest.Builder requestBuilder) {
            Logger.d("AndroidJob|SafeDK: Call> Lcom/evernote/android/job/JobRequest$Builder;->build()Lcom/evernote/android/job/JobRequest;");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return null;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job",
                    "Lcom/evernote/android/job/JobRequest$Builder;->build()Lcom/evernote/android/job/JobRequest;");
            JobRequest request = requestBuilder.build();
            instance.stopMeasure("Lcom/evernote/android/job/JobRequest$Builder;->build()Lcom/evernote/android/job/JobRequest;");
            return request;
        }

        /**
         * With the library disabled, the null builder returned here is passed unchanged through
         * every later wrapper in scheduleJob.
         */
        public static JobRequest.Builder safedk_JobRequest$Builder_init_74fdb678a7f9a033e8231b3611a6e020(String tag) {
            Logger.d("AndroidJob|SafeDK: Call> Lcom/evernote/android/job/JobRequest$Builder;-><init>(Ljava/lang/String;)V");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return null;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job",
                    "Lcom/evernote/android/job/JobRequest$Builder;-><init>(Ljava/lang/String;)V");
            JobRequest.Builder builder = new JobRequest.Builder(tag);
            instance.stopMeasure("Lcom/evernote/android/job/JobRequest$Builder;-><init>(Ljava/lang/String;)V");
            return builder;
        }

        public static JobRequest.Builder safedk_JobRequest$Builder_setExecutionWindow_c5216ca82a839ab010ac64986e2d3314(JobRequest.Builder requestBuilder,
                long startMs, long endMs) {
            Logger.d("AndroidJob|SafeDK: Call> Lcom/evernote/android/job/JobRequest$Builder;->setExecutionWindow(JJ)Lcom/evernote/android/job/JobRequest$Builder;");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return null;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job",
                    "Lcom/evernote/android/job/JobRequest$Builder;->setExecutionWindow(JJ)Lcom/evernote/android/job/JobRequest$Builder;");
            JobRequest.Builder builder = requestBuilder.setExecutionWindow(startMs, endMs);
            instance.stopMeasure("Lcom/evernote/android/job/JobRequest$Builder;->setExecutionWindow(JJ)Lcom/evernote/android/job/JobRequest$Builder;");
            return builder;
        }

        public static JobRequest.Builder safedk_JobRequest$Builder_setPersisted_d6cc9820c68bc83d432322594fe808d8(JobRequest.Builder requestBuilder,
                boolean persisted) {
            Logger.d("AndroidJob|SafeDK: Call> Lcom/evernote/android/job/JobRequest$Builder;->setPersisted(Z)Lcom/evernote/android/job/JobRequest$Builder;");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return null;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job",
                    "Lcom/evernote/android/job/JobRequest$Builder;->setPersisted(Z)Lcom/evernote/android/job/JobRequest$Builder;");
            JobRequest.Builder builder = requestBuilder.setPersisted(persisted);
            instance.stopMeasure("Lcom/evernote/android/job/JobRequest$Builder;->setPersisted(Z)Lcom/evernote/android/job/JobRequest$Builder;");
            return builder;
        }

        public static JobRequest.Builder safedk_JobRequest$Builder_setRequiredNetworkType_0d258682b7ec3c18e813628d707b6bc6(JobRequest.Builder requestBuilder,
                JobRequest.NetworkType networkType) {
            Logger.d("AndroidJob|SafeDK: Call> Lcom/evernote/android/job/JobRequest$Builder;->setRequiredNetworkType(Lcom/evernote/android/job/JobRequest$NetworkType;)Lcom/evernote/android/job/JobRequest$Builder;");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return null;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job",
                    "Lcom/evernote/android/job/JobRequest$Builder;->setRequiredNetworkType(Lcom/evernote/android/job/JobRequest$NetworkType;)Lcom/evernote/android/job/JobRequest$Builder;");
            JobRequest.Builder builder = requestBuilder.setRequiredNetworkType(networkType);
            instance.stopMeasure("Lcom/evernote/android/job/JobRequest$Builder;->setRequiredNetworkType(Lcom/evernote/android/job/JobRequest$NetworkType;)Lcom/evernote/android/job/JobRequest$Builder;");
            return builder;
        }

        public static JobRequest.Builder safedk_JobRequest$Builder_setRequirementsEnforced_516043b63c55ca1b73d719a2b39494de(JobRequest.Builder requestBuilder,
                boolean enforced) {
            Logger.d("AndroidJob|SafeDK: Call> Lcom/evernote/android/job/JobRequest$Builder;->setRequirementsEnforced(Z)Lcom/evernote/android/job/JobRequest$Builder;");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return null;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job",
                    "Lcom/evernote/android/job/JobRequest$Builder;->setRequirementsEnforced(Z)Lcom/evernote/android/job/JobRequest$Builder;");
            JobRequest.Builder builder = requestBuilder.setRequirementsEnforced(enforced);
            instance.stopMeasure("Lcom/evernote/android/job/JobRequest$Builder;->setRequirementsEnforced(Z)Lcom/evernote/android/job/JobRequest$Builder;");
            return builder;
        }

        /**
         * Returns 0 rather than a job id when the library is disabled.
         */
        public static int safedk_JobRequest_schedule_2170000f54fac00bda44ffaaea44c020(JobRequest request) {
            Logger.d("AndroidJob|SafeDK: Call> Lcom/evernote/android/job/JobRequest;->schedule()I");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return 0;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job", "Lcom/evernote/android/job/JobRequest;->schedule()I");
            int schedule = request.schedule();
            instance.stopMeasure("Lcom/evernote/android/job/JobRequest;->schedule()I");
            return schedule;
        }

        /**
         * When the library is disabled, this returns DexBridge's empty Job.Result object instead
         * of FAILURE.
         */
        public static Job.Result safedk_getSField_Job$Result_FAILURE_befd6b4d5be580e51a401c3a39749d33() {
            Logger.d("AndroidJob|SafeDK: SField> Lcom/evernote/android/job/Job$Result;->FAILURE:Lcom/evernote/android/job/Job$Result;");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return (Job.Result) DexBridge.generateEmptyObject("Lcom/evernote/android/job/Job$Result;");
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job",
                    "Lcom/evernote/android/job/Job$Result;->FAILURE:Lcom/evernote/android/job/Job$Result;");
            Job.Result result = Job.Result.FAILURE;
            instance.stopMeasure("Lcom/evernote/android/job/Job$Result;->FAILURE:Lcom/evernote/android/job/Job$Result;");
            return result;
        }

        /**
         * When the library is disabled, this returns DexBridge's empty Job.Result object instead
         * of SUCCESS.
         */
        public static Job.Result safedk_getSField_Job$Result_SUCCESS_0737723123e1c2ad77c33096bf75e022() {
            Logger.d("AndroidJob|SafeDK: SField> Lcom/evernote/android/job/Job$Result;->SUCCESS:Lcom/evernote/android/job/Job$Result;");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return (Job.Result) DexBridge.generateEmptyObject("Lcom/evernote/android/job/Job$Result;");
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job",
                    "Lcom/evernote/android/job/Job$Result;->SUCCESS:Lcom/evernote/android/job/Job$Result;");
            Job.Result result = Job.Result.SUCCESS;
            instance.stopMeasure("Lcom/evernote/android/job/Job$Result;->SUCCESS:Lcom/evernote/android/job/Job$Result;");
            return result;
        }

        /**
         * When the library is disabled, this returns DexBridge's empty NetworkType object instead
         * of CONNECTED.
         */
        public static JobRequest.NetworkType safedk_getSField_JobRequest$NetworkType_CONNECTED_9f5ad6790632d272495bf5f2c15bfb6c() {
            Logger.d("AndroidJob|SafeDK: SField> Lcom/evernote/android/job/JobRequest$NetworkType;->CONNECTED:Lcom/evernote/android/job/JobRequest$NetworkType;");
            if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
                return (JobRequest.NetworkType) DexBridge.generateEmptyObject("Lcom/evernote/android/job/JobRequest$NetworkType;");
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.evernote.android.job",
                    "Lcom/evernote/android/job/JobRequest$NetworkType;->CONNECTED:Lcom/evernote/android/job/JobRequest$NetworkType;");
            JobRequest.NetworkType type = JobRequest.NetworkType.CONNECTED;
            instance.stopMeasure("Lcom/evernote/android/job/JobRequest$NetworkType;->CONNECTED:Lcom/evernote/android/job/JobRequest$NetworkType;");
            return type;
        }

        /**
         * Builds the request from the inside out: the tag, an execution window of 10000 ms to
         * 10000000 ms (10 s to 10000 s), a connected network, persistence across reboots and
         * enforced requirements; it then builds and schedules the request. If the library is
         * disabled, each wrapper returns null without touching its argument, and schedule returns
         * 0.
         */
        public static void scheduleJob() {
            safedk_JobRequest_schedule_2170000f54fac00bda44ffaaea44c020(
                    safedk_JobRequest$Builder_build_2ca9e45f840daff4211e3ceb25ca1ed6(
                            safedk_JobRequest$Builder_setRequirementsEnforced_516043b63c55ca1b73d719a2b39494de(
                                    safedk_JobRequest$Builder_setPersisted_d6cc9820c68bc83d432322594fe808d8(
                                            safedk_JobRequest$Builder_setRequiredNetworkType_0d258682b7ec3c18e813628d707b6bc6(
                                                    safedk_JobRequest$Builder_setExecutionWindow_c5216ca82a839ab010ac64986e2d3314(
                                                            safedk_JobRequest$Builder_init_74fdb678a7f9a033e8231b3611a6e020(TAG),
                                                            10000L, 10000000L),
                                                    safedk_getSField_JobRequest$NetworkType_CONNECTED_9f5ad6790632d272495bf5f2c15bfb6c()),
                                            true),
                                    true)));
        }

        /**
         * For each non-empty numbered list, the run takes a snapshot, clears the stored list,
         * posts one sender per event to the main looper, and blocks this thread on a latch before
         * moving to the next list.
         */
        @NonNull
        @Override
        protected Job.Result onRunJob(Job.Params params) {
            try {
                size = EventManager.getInstance(getContext()).getPersistenceListSize();
                // Not the boxed size: small Integers are shared instances, so addJob on the main
                // thread would wait on the same monitor while this job waits for the main thread.
                synchronized (this) {
                    // Senders are started through the main looper, so execute runs on the main
                    // thread while this thread only waits.
                    Handler handler = new Handler(getContext().getMainLooper());
                    // Lists are numbered from 1, as in addJob, so index i reads list i + 1.
                    for (int i = 0; i < size; i++) {
                        ArrayList<Event> eventList = EventManager.getInstance(getContext()).getPersistenceEventsList(i + 1);
                        if (!eventList.isEmpty()) {

                            ArrayList<Event> frozenQueue = new ArrayList<>();
                            frozenQueue.addAll(eventList);
                            // Stored events are cleared before any sender is posted, just as in
                            // the online flush in addJob.
                            EventManager.getInstance(getContext()).clearPersistenceEventDataList(eventList, i + 1);
                            // The latch starts at the list's event count, for example 3 for three
                            // events, and await returns once the senders it was handed have
                            // counted it down to 0.
                            final CountDownLatch latch = new CountDownLatch(frozenQueue.size());
                            for (int j = 0; j < frozenQueue.size(); j++) {
                                final DataSender persistenceDataSender = new DataSender(getContext());
                                persistenceDataSender.setEvent(frozenQueue.get(j));
                                // Unlike the senders in addJob, each sender here gets the shared
                                // latch, so the run can wait for them all.
                                persistenceDataSender.setCountDownLatch(latch);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        persistenceDataSender.execute(); // initialize dataSender Background thread
                                    }
                                });

                            }
                            try {
                                latch.await();
                            } catch (InterruptedException e) {
                                // Interrupted, this job is canceled.
                                Thread.currentThread().interrupt();
                                return safedk_getSField_Job$Result_FAILURE_befd6b4d5be580e51a401c3a39749d33();
                            }
                        }

                    }
                }
            } catch (RuntimeException e) {
                // Any RuntimeException during the run ends it with FAILURE instead of letting it
                // escape onRunJob.
                return safedk_getSField_Job$Result_FAILURE_befd6b4d5be580e51a401c3a39749d33();
            }
            // Reached after every non-empty list's latch has reached 0. Empty lists, or a count of
            // 0, succeed at once.
            return safedk_getSField_Job$Result_SUCCESS_0737723123e1c2ad77c33096bf75e022();
        }
    }
}
