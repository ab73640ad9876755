package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for AndroidPdfViewer 2.x's OnErrorListener.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
