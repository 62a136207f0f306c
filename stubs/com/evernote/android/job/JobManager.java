// Stand-in for android-job's JobManager (android-job is served only as an aar whose support-compat
// dependency is not served): keeps the job creators and runs each scheduled request's job off the
// main thread once its window opens; a request that needs a network waits for one until its window
// closes.
package com.evernote.android.job;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class JobManager {
    private static final long NETWORK_RETRY_MS = 1000;
    private static JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private JobManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized JobManager create(Context context) {
        if (instance == null) {
            instance = new JobManager(context);
        }
        return instance;
    }

    public static synchronized JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException("You need to call create() at least once to create the singleton");
        }
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }

    /**
     * Kept only in memory on the main thread's handler, so a persisted request is lost when the
     * process dies, unlike android-job.
     */
    int schedule(final JobRequest request) {
        final long scheduledAt = android.os.SystemClock.elapsedRealtime();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long waited = android.os.SystemClock.elapsedRealtime() - scheduledAt;
                if (request.requirementsEnforced() && request.getRequiredNetworkType() != JobRequest.NetworkType.ANY
                        && !isConnected() && waited < request.getEndMs()) {
                    handler.postDelayed(this, NETWORK_RETRY_MS);
                    return;
                }
                final Job job = createJob(request.getTag());
                if (job != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The returned Result is ignored here; RESCHEDULE does not run the job
                            // again, unlike android-job, which reschedules with backoff.
                            job.run(context, request);
                        }
                    });
                }
            }
        }, request.getStartMs());
        return nextId.getAndIncrement();
    }

    private Job createJob(String tag) {
        for (JobCreator creator : creators) {
            Job job = creator.create(tag);
            if (job != null) {
                return job;
            }
        }
        return null;
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
