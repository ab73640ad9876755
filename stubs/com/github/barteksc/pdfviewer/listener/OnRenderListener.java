package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for AndroidPdfViewer 2.x's OnRenderListener.
 */
public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
