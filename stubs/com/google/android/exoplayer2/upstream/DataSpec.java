package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

/**
 * Stand-in for ExoPlayer r2.1's DataSpec: the Uri and the byte range to open.
 */
public final class DataSpec {

    public final Uri uri;
    public final long position;
    public final long length;

    public DataSpec(Uri uri) {
        this.uri = uri;
        this.position = 0;
        this.length = C.LENGTH_UNSET;
    }
}
