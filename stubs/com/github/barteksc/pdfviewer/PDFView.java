/*
 * Counts pages and renders nothing, unlike AndroidPdfViewer, which decodes and draws them.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidPdfViewer 2.x's PDFView. It draws nothing: load() reads the file and, on the
 * main looper, reports its page count (the "/Type /Page" objects) to the load and render
 * listeners, or an error to the error listener when the file is not a PDF. The display options are
 * accepted and ignored.
 */
public class PDFView extends View {

    /**
     * The lookahead skips "/Type /Pages" tree nodes. A file with one "/Pages" and three "/Page"
     * counts 3.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page count of the last loaded document, 0 before one loads. */
    public int getPageCount() {
        return pageCount;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * The display options here are ignored, unlike the library, where they change swiping and
         * viewing.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public void load() {
            new Handler(Looper.getMainLooper()).post(() -> {
                int pages = 0;
                try {
                    byte[] bytes = new byte[(int) file.length()];
                    try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                        in.readFully(bytes);
                    }
                    String content = new String(bytes, StandardCharsets.ISO_8859_1);
                    if (!content.startsWith("%PDF")) {
                        throw new IOException("File not in PDF format or corrupted");
                    }
                    Matcher matcher = PAGE.matcher(content);
                    while (matcher.find()) {
                        pages++;
                    }
                } catch (IOException e) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(e);
                    } else {
                        Log.e("PDFView", "load", e);
                    }
                    return;
                }
                pageCount = pages;
                if (onLoadCompleteListener != null) {
                    onLoadCompleteListener.loadComplete(pages);
                }
                if (onRenderListener != null) {
                    onRenderListener.onInitiallyRendered(pages, getWidth(), getHeight());
                }
            });
        }
    }
}
