/*
 * Gives ExoPlayer a new EncryptedVideoDataSource on each createDataSource call, keeping only the
 * video's identifier and the context, so each source looks the record up itself when opened.
 */
package com.elvavia.android2.Utils.Video;

import android.content.Context;

import com.elvavia.android2.Model.DownloadedVideo;
import com.google.android.exoplayer2.upstream.DataSource;

public class VideoDecryptFactory implements DataSource.Factory {
    Context context;
    String videoId;

    public VideoDecryptFactory(Context context, DownloadedVideo video) {
        this.videoId = video.getIdentifier();
        this.context = context;
    }

    @Override
    public DataSource createDataSource() {
        return new EncryptedVideoDataSource(context, videoId);
    }
}
