/*
 * Keeps the Uri, data source factory, handler and listener but drops extractorsFactory, which
 * ExoPlayer's class uses to create the extractors that parse the media.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.1's ExtractorMediaSource: it keeps the Uri and the DataSource.Factory
 * for the stand-in SimpleExoPlayer, and reports load errors to the app's listener on its handler.
 */
public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public Uri getUri() {
        return uri;
    }

    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    public void reportLoadError(final IOException error) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onLoadError(error));
        }
    }
}
