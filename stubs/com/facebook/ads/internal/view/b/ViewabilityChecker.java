// Stand-in for the Audience Network SDK's internal viewability check (an ad service, not
// rebuilt): knows whether its banner view is shown, and runs a callback the first time it is.
package com.facebook.ads.internal.view.b;

public class ViewabilityChecker {
    private boolean shown;
    private Runnable onFirstShown;

    void setShown(boolean shown) {
        this.shown = shown;
        runOnFirstShown();
    }

    /** Runs the callback once: now if the view is shown, else when it first is. */
    public void whenFirstShown(Runnable callback) {
        onFirstShown = callback;
        runOnFirstShown();
    }

    public boolean isShown() {
        return shown;
    }

    private void runOnFirstShown() {
        Runnable callback = onFirstShown;
        if (shown && callback != null) {
            onFirstShown = null;
            callback.run();
        }
    }
}
