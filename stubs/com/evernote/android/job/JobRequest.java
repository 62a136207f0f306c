// Stand-in for android-job's JobRequest (android-job is served only as an aar whose support-compat
// dependency is not served): a tagged request with an execution window, a network requirement and extras,
// handed to JobManager by schedule().
package com.evernote.android.job;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public final class JobRequest {
    public enum NetworkType { ANY, CONNECTED, UNMETERED }

    private final Builder builder;
    private int jobId;

    private JobRequest(Builder builder) {
        this.builder = builder;
    }

    public String getTag() {
        return builder.tag;
    }

    public int getJobId() {
        return jobId;
    }

    public long getStartMs() {
        return builder.startMs;
    }

    public long getEndMs() {
        return builder.endMs;
    }

    public NetworkType getRequiredNetworkType() {
        return builder.networkType;
    }

    public boolean requirementsEnforced() {
        return builder.requirementsEnforced;
    }

    public PersistableBundleCompat getExtras() {
        return builder.extras;
    }

    public boolean isPersisted() {
        return builder.persisted;
    }

    /** Hands the request to JobManager and returns its job id. */
    public int schedule() {
        jobId = JobManager.instance().schedule(this);
        return jobId;
    }

    public static final class Builder {
        private final String tag;
        private long startMs;
        private long endMs;
        private NetworkType networkType = NetworkType.ANY;
        private boolean persisted;
        private boolean requirementsEnforced;
        private PersistableBundleCompat extras = new PersistableBundleCompat();

        public Builder(String tag) {
            this.tag = tag;
        }

        public Builder setExecutionWindow(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
            return this;
        }

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setRequirementsEnforced(boolean enforced) {
            this.requirementsEnforced = enforced;
            return this;
        }

        public Builder setExtras(PersistableBundleCompat extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Builds with no checks on tag or window, unlike android-job, whose build() rejects
         * invalid requests.
         */
        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
