/*
 * Callback pair: success receives a file path, error carries no detail.
 */
package com.elvavia.android2.Utils;

public interface FileResponseHandler {
    void success(String path);
    void error();
}
