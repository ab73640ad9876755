package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ExoPlayer r2.1's DefaultHttpDataSourceFactory: its data sources read the whole
 * resource over HTTP(S) with HttpURLConnection and the given user agent.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    /**
     * The transfer listener is ignored, unlike ExoPlayer, which reports each transfer to it.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource(userAgent);
    }

    private static final class HttpDataSource implements DataSource {
        private final String userAgent;
        private Uri uri;
        private HttpURLConnection connection;
        private InputStream stream;

        HttpDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            // No connect or read timeout is set, unlike ExoPlayer's HTTP source, which defaults to
            // eight seconds for each.
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                close();
                // This is a plain IOException, where ExoPlayer throws its
                // InvalidResponseCodeException.
                throw new IOException("Response code: " + responseCode);
            }
            stream = connection.getInputStream();
            long length = connection.getContentLength();
            return length < 0 ? C.LENGTH_UNSET : length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            int read = stream.read(buffer, offset, readLength);
            return read == -1 ? C.RESULT_END_OF_INPUT : read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            if (stream != null) {
                stream.close();
                stream = null;
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
