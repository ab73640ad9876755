package com.elvavia.android2.Business.Listeners;

/**
 * Callback for a request: errorMessage is null on success.
 */
public interface RequestListener {
    void onCompleted(String errorMessage);
}
