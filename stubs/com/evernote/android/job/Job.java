// Stand-in for android-job's Job (android-job is served only as an aar whose support-compat
// dependency is not served): the work that JobManager runs for a scheduled request.
package com.evernote.android.job;

import android.content.Context;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public abstract class Job {
    public enum Result { SUCCESS, FAILURE, RESCHEDULE }

    public static final class Params {
        private final JobRequest request;

        Params(JobRequest request) {
            this.request = request;
        }

        public String getTag() {
            return request.getTag();
        }

        public int getId() {
            return request.getJobId();
        }

        public PersistableBundleCompat getExtras() {
            return request.getExtras();
        }
    }

    private Context context;

    protected abstract Result onRunJob(Params params);

    Result run(Context context, JobRequest request) {
        this.context = context;
        return onRunJob(new Params(request));
    }

    protected final Context getContext() {
        return context;
    }
}
