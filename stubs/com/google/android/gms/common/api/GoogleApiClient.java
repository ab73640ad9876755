package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Play services' GoogleApiClient: there is no service to connect to.
 */
public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public void connect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
