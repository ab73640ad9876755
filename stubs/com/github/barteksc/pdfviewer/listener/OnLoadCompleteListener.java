package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for AndroidPdfViewer 2.x's OnLoadCompleteListener.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
