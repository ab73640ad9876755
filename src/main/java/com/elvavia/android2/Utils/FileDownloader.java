package com.elvavia.android2.Utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the file at the given URL (plain GET, no auth header) into the app's external files
 * folder, or its cache folder when inCache is true. The handler gets the absolute path, or error(),
 * on the main thread.
 */
public class FileDownloader extends AsyncTask<String, Void, String> {

    private static OkHttpClient client = new OkHttpClient();

    private Context context;
    private FileResponseHandler handler;
    private boolean inCache;

    public FileDownloader(Context context, FileResponseHandler handler, boolean inCache) {
        this.context = context;
        this.handler = handler;
        this.inCache = inCache;
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls[0];
        File folder = inCache ? context.getCacheDir() : context.getExternalFilesDir(null);
        // The URL hash keeps files of different URLs with the same last segment apart.
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(folder, Integer.toHexString(url.hashCode()) + "_" + (name != null ? name : "file"));

        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                Logger.log("Download failed with status " + response.code() + " for " + url);
                return null;
            }
            try (InputStream input = response.body().byteStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            handler.success(path);
        } else {
            handler.error();
        }
    }
}
