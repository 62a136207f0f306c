// Stand-in for android-job's JobCreator (android-job is served only as an aar whose support-compat
// dependency is not served): makes a job for a scheduled tag.
package com.evernote.android.job;

public interface JobCreator {
    Job create(String tag);
}
