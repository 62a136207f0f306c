// Stand-in for Play services' Api (Google Play services, not served here): a named API that a
// GoogleApiClient.Builder adds. Nothing reads it beyond its name.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
