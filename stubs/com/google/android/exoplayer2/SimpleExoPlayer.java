package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r2.1's SimpleExoPlayer (with the forked setPlaybackSpeed). It decodes and
 * renders nothing: prepare opens the source's DataSource on a background thread, reads it through
 * and takes the duration from the MP4 header (mvhd box). The position moves with the clock at the
 * set speed while playing; states and errors reach the listeners on the main looper, and
 * STATE_ENDED is scheduled there when the position reaches the duration. A seek or a new media
 * reports STATE_BUFFERING, and STATE_READY only once the media's duration is known.
 * getLastOpenedUri tells tests which Uri the last prepare opened.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final byte[] MVHD = {'m', 'v', 'h', 'd'};
    private static volatile Uri lastOpenedUri;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endRunnable = this::end;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float speed = 1f;
    private long positionMs;
    private long positionTime;
    private long durationMs = C.TIME_UNSET;
    private int generation;

    SimpleExoPlayer() {
    }

    /**
     * The Uri of the DataSpec the last prepare opened, or null.
     */
    public static Uri getLastOpenedUri() {
        return lastOpenedUri;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetTimeline) {
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final int loadGeneration = ++generation;
        sync();
        if (resetPosition) {
            positionMs = 0;
        }
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        notifyLoading(true);
        new Thread(() -> {
            long duration = C.TIME_UNSET;
            IOException error = null;
            try {
                duration = readDurationMs(source.getDataSourceFactory().createDataSource(), source.getUri());
            } catch (IOException e) {
                error = e;
            }
            final long loadedDuration = duration;
            final IOException loadError = error;
            handler.post(() -> {
                if (loadGeneration != generation) {
                    return;
                }
                notifyLoading(false);
                if (loadError == null) {
                    sync();
                    durationMs = loadedDuration;
                    setState(STATE_READY);
                    scheduleEnd();
                } else {
                    source.reportLoadError(loadError);
                    ExoPlaybackException exception = ExoPlaybackException.createForSource(loadError);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(exception);
                    }
                    setState(STATE_IDLE);
                }
            });
        }).start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            sync();
            this.playWhenReady = playWhenReady;
            setState(state);
            scheduleEnd();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlaybackSpeed(float speed) {
        sync();
        this.speed = speed;
        scheduleEnd();
    }

    @Override
    public void seekTo(long positionMs) {
        sync();
        this.positionMs = Math.max(0, positionMs);
        if (state == STATE_READY || (state == STATE_ENDED && this.positionMs < durationMs)) {
            // As a player does, the seek buffers first and is READY once done.
            setState(STATE_BUFFERING);
            final int seekGeneration = generation;
            handler.post(() -> {
                if (seekGeneration == generation && state == STATE_BUFFERING) {
                    sync();
                    setState(STATE_READY);
                    scheduleEnd();
                }
            });
        }
        scheduleEnd();
    }

    @Override
    public void release() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        return durationMs != C.TIME_UNSET;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (isPlaying()) {
            position += (long) ((SystemClock.uptimeMillis() - positionTime) * speed);
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    private boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    /**
     * Freezes the moving position before a change of state, speed or position.
     */
    private void sync() {
        positionMs = getCurrentPosition();
        positionTime = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (isPlaying() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endRunnable, (long) Math.max(0, (durationMs - positionMs) / speed));
        }
    }

    private void end() {
        sync();
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    /**
     * Tells the listeners of the new state, unless a later prepare has replaced the media by then.
     */
    private void setState(final int newState) {
        state = newState;
        final boolean ready = playWhenReady;
        final int stateGeneration = generation;
        handler.post(() -> {
            if (stateGeneration != generation) {
                return;
            }
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(ready, newState);
            }
        });
    }

    private void notifyLoading(final boolean isLoading) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(isLoading);
            }
        });
    }

    /**
     * Reads the whole source on the calling thread and returns the duration in ms from the mvhd
     * box (version 0: 32-bit timescale and duration after two dates; version 1: 64-bit dates and
     * duration).
     */
    private static long readDurationMs(DataSource dataSource, Uri uri) throws IOException {
        lastOpenedUri = uri;
        long length = dataSource.open(new DataSpec(uri));
        byte[] buffer = new byte[16 * 1024];
        byte[] head = null;
        int headLength = 0;
        int match = 0;
        long total = 0;
        try {
            while (length == C.LENGTH_UNSET || total < length) {
                int toRead = length == C.LENGTH_UNSET ? buffer.length : (int) Math.min(buffer.length, length - total);
                int read = dataSource.read(buffer, 0, toRead);
                if (read <= 0) {
                    break;
                }
                total += read;
                for (int i = 0; i < read; i++) {
                    if (head != null) {
                        if (headLength < head.length) {
                            head[headLength++] = buffer[i];
                        }
                    } else if (buffer[i] == MVHD[match]) {
                        if (++match == MVHD.length) {
                            head = new byte[32];
                        }
                    } else {
                        match = buffer[i] == MVHD[0] ? 1 : 0;
                    }
                }
            }
        } finally {
            dataSource.close();
        }
        if (head == null || headLength < (head[0] == 1 ? 32 : 20)) {
            throw new IOException("None of the available extractors could read the stream.");
        }
        ByteBuffer header = ByteBuffer.wrap(head);
        long timescale = header.getInt(head[0] == 1 ? 20 : 12) & 0xffffffffL;
        long duration = head[0] == 1 ? header.getLong(24) : header.getInt(16) & 0xffffffffL;
        return timescale == 0 ? C.TIME_UNSET : duration * 1000 / timescale;
    }
}
