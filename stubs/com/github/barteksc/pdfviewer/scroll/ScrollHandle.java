package com.github.barteksc.pdfviewer.scroll;

/**
 * Stand-in for AndroidPdfViewer 2.x's ScrollHandle (a type; the app passes null).
 */
public interface ScrollHandle {
}
