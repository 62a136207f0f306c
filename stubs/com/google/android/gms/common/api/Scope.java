// Stand-in for Play services' Scope (Google Play services, not served here): a named permission
// scope that a GoogleApiClient.Builder adds. Nothing reads it beyond its name.
package com.google.android.gms.common.api;

public final class Scope {
    private final String name;

    public Scope(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
