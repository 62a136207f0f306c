// Stand-in for SafeDK's StartTimeStats (SafeDK monitoring SDK, not served): records how long each
// measured call takes and whether the app is still launching.
package com.safedk.android.analytics;

import java.util.HashMap;
import java.util.Map;

public class StartTimeStats {
    public enum LaunchStatus { Application, LauncherActivity }

    private static final StartTimeStats instance = new StartTimeStats();
    private final Map<String, Long> started = new HashMap<>();
    private final Map<String, Long> timings = new HashMap<>();
    private boolean launching;

    public static StartTimeStats getInstance() {
        return instance;
    }

    public synchronized void startMeasure(String sdk, String signature) {
        started.put(signature, System.nanoTime());
    }

    public synchronized void stopMeasure(String signature) {
        Long start = started.remove(signature);
        if (start != null) {
            timings.merge(signature, System.nanoTime() - start, Long::sum);
        }
    }

    public synchronized Map<String, Long> getTimings() {
        return new HashMap<>(timings);
    }

    public synchronized void setLaunching(boolean launching, LaunchStatus status) {
        this.launching = launching;
    }

    public synchronized boolean isLaunching() {
        return launching;
    }
}
