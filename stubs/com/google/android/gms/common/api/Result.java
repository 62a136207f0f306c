// Stand-in for Play services' Result (Google Play services, not served here): anything a
// PendingResult delivers carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
