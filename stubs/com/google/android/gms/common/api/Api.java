package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api (a key passed to GoogleApiClient.Builder.addApi).
 */
public final class Api<O> {

    public Api() {
    }
}
