package com.elvavia.android2.Business.Managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elvavia.android2.Application.ElvaviaApplication;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.VideoChunk;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.CryptoUtils;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Re-encrypts downloaded video chunks with the new IV and moves them from the old package-based
 * cache folder to the new one.
 */
public class MigrationManager {

    /**
     * MigrationListener is the interface that a class shall implement
     * to be notified about the end of the elvavia migration process.
     */
    public interface MigrationListener {
        /**
         * The migrationDidFinish() is the callback sent once the migration process is done.
         */
        void migrationDidFinish();
    }

    /**
     * migrate is totally dependent on the cryptoVersion in CryptoUtils, which means it can't be currently used
     * to start a migration process if the latest crypto version is already set, and hence the migration process has
     * already been done.
     * @param listener listener to be notified once all migrations are processed
     * @param context is needed to get the paths to be migrated
     */
    public static void migrateCrypto(MigrationListener listener, Context context){

        // AsyncTask instances run once. doInBackground runs off the main thread, and onPostExecute
        // runs back on the main thread.
        MigrationAsyncTask migrationAsyncTask = new MigrationAsyncTask();
        migrationAsyncTask.context = context;

        // Launch the async task
        migrationAsyncTask.execute(listener);
    }

    /**
     * The asynchronous task to launch the migration process.
     */
    static class MigrationAsyncTask extends AsyncTask<MigrationListener, Void, Void> {

        // The listener that'll be notified once all the
        // process is done.
        MigrationListener listener;
        // In order to get the paths we need a context which will be initialized when we
        // will call the migrateCrypto method.
        public Context context;

        /**
         * onPreExecute is used to init anything we need, ideally nothing :)
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * doInBackground is the method that is called in an asynchronous way.
         * It'll browse  the initial folder depending on the cryptoVersion to migrate all files.
         *
         * @param listeners the list of objects to be notified.
         * @return nothing
         */
        @Override
        protected Void doInBackground(MigrationListener... listeners) {
            // migrateCrypto always passes exactly one listener, which may be null; onPostExecute
            // checks for null before calling it.
            this.listener = listeners[0];

            int updatedCryptoVersion = CryptoUtils.cryptoVersion;
            // Selects the step to run: a stored version 0 becomes 1, and only that step exists.
            // Any other version skips straight to recording the version.
            updatedCryptoVersion++;

            // This background thread needs its own Realm instance. This configuration deletes the
            // Realm file if its schema needs a migration.
            Realm realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());

            if(updatedCryptoVersion == 1) {
                // Getting paths for the old folders (package based folders)
                String packageName = this.context.getPackageName();
                String initialElvaviaFolderPath = this.context.getApplicationContext().getExternalCacheDir()
                        + File.separator
                        + packageName;
                // Getting paths for the destination folders
                String destinationElvaviaFolderPath = VideoDownloadQueue.elvaviaFolderPath;
                File destinationElvaviaFile = new File(destinationElvaviaFolderPath);

                // Creating the destination folder if it doesn't exist
                if(!destinationElvaviaFile.exists()) {
                    // mkdir creates only the last path level. A failure is only logged; the chunk
                    // writes below then fail, and those videos are deleted.
                    boolean isCreated = destinationElvaviaFile.mkdir();
                    if(!isCreated){
                        Log.e("Migration", "Could not create the destination folder : " + destinationElvaviaFolderPath);
                    }
                }

                // Searching for all the previously DOWNLOADED videos
                RealmResults<DownloadedVideo> videos = realm.where(DownloadedVideo.class).equalTo("_state", DownloadedVideo.State.DOWNLOADED.rawValue()).findAll();
                // Only DOWNLOADED videos are migrated here. Every other video is marked FAILED in
                // onPostExecute and retried.
                for(final DownloadedVideo video : videos ){
                    // For each downloaded video, we get its folder and need to migrate each of its chunk.
                    // We take the old course folder and the destination one

                    String fromVideoFolderPath = initialElvaviaFolderPath + File.separator + video.getIdentifier();
                    File fromVideoFolder = new File(fromVideoFolderPath);
                    boolean shouldDeleteDownloadedVideo = false;

                    if(fromVideoFolder.exists()){
                        // If the folder exists, let's move the chunks
                        String toVideoFolderPath = destinationElvaviaFolderPath + File.separator + video.getIdentifier();
                        File toVideoFolder = new File(toVideoFolderPath);

                        // Creating the destination folders for the videos
                        boolean isCreated = toVideoFolder.mkdir();
                        // mkdir also returns false when the folder already exists, so this log
                        // does not always mean the folder is missing.
                        if(!isCreated){
                            Log.e("Migration", "Could not create destination video folder : " + destinationElvaviaFolderPath);
                        }

                        // For each chunk, we decrypt with the old iv and encrypt again with the new one
                        RealmList<VideoChunk> videoChunks = video.getChunks();
                        for(VideoChunk chunk : videoChunks){
                            try {

                                Log.d("Migration", "Migrating chunk " + chunk.getData() + " from " + fromVideoFolderPath + " to" + toVideoFolderPath);
                                // The chunk's data value is used as its file name in both the old
                                // and the new video folder.
                                File file = new File(fromVideoFolderPath + File.separator + chunk.getData());

                                FileInputStream fileInputStream = new FileInputStream(file);

                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // Each chunk is read fully into memory, 1024 bytes per read,
                                // because encryption works on the whole byte array.
                                byte[] byteArray = new byte[1024];
                                int lenght;
                                while ((lenght = fileInputStream.read(byteArray)) != -1) {
                                    bos.write(byteArray, 0, lenght);
                                }
                                fileInputStream.close();
                                byte[] chunkBytes = bos.toByteArray();
                                // The order matters: decrypt with the old iv first, then encrypt
                                // with newIv. Using newIv for decryption would corrupt the chunk.
                                byte[] chunkBytesDecrypted = CryptoUtils.decrypt(chunkBytes, CryptoUtils.iv);
                                byte[] chunkBytesEncrypted = CryptoUtils.encrypt(chunkBytesDecrypted, CryptoUtils.newIv);

                                File chunkFile = new File(toVideoFolderPath + File.separator + chunk.getData());

                                BufferedOutputStream bufferedWriter = new BufferedOutputStream(new FileOutputStream(chunkFile));
                                bufferedWriter.write(chunkBytesEncrypted);
                                bufferedWriter.flush();
                                bufferedWriter.close();
                            } catch (Exception e) {
                                // We catch everything, either the file is not found (was not saved correctly)
                                // or anything else (decryption error or whatever), we need to tell the upper method
                                // that this video has to be deleted
                                e.printStackTrace();
                                // The first failing chunk ends the loop. The remaining chunks are
                                // not tried, and the whole video record is deleted.
                                shouldDeleteDownloadedVideo = true;
                                break;
                            }
                        }
                    } else {
                        // Same here, old video folder not found, set the video to be deleted
                        shouldDeleteDownloadedVideo = true;
                    }
                    // The video belongs to this background Realm, so it must be deleted through
                    // that same instance.
                    if(shouldDeleteDownloadedVideo) {
                        // Delete the video from Realm
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                video.deleteFromRealm();
                            }
                        });
                    }

                    // After this, we must delete the old video folder
                    try {
                        // The old folder is removed whatever the outcome. After success the chunks
                        // live only in the new folder; after failure the record is gone too.
                        DownloadedVideo.delete(fromVideoFolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // We set the new cryptoVersion both in Prefs and in runtime (static variables) so that we don't need
            // to call Prefs to access it.
            CryptoUtils.cryptoVersion = CryptoUtils.updatedCryptoVersion;
            // Recorded even when some videos failed or were deleted, so this step does not run
            // again. It stores CryptoUtils.updatedCryptoVersion; the local counter above only
            // selected the step.
            UserDefaults.updateCryptoVersion(CryptoUtils.updatedCryptoVersion);
            realm.close();
            return null;
        }


        /**
         * @param aVoid nothing
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Once the migration process is done, we need to make sure all not DOWNLOADED videos are FAILED
            // We then launch the retry method which will retry all previous failed downloads.
            // After this, we can send the listener the migrationDidFinish() method.
            Realm realm = Realm.getDefaultInstance();
            // Runs on the main thread with its own default Realm. Queued or interrupted videos
            // become FAILED so that the retry below picks them up.
            final RealmResults<DownloadedVideo> videos = realm.where(DownloadedVideo.class).notEqualTo("_state", DownloadedVideo.State.DOWNLOADED.rawValue()).findAll();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for(DownloadedVideo video : videos){
                        video.setState(DownloadedVideo.State.FAILED);
                    }
                }
            });

            // Must follow the state change, or the videos just marked FAILED would not be retried.
            VideoDownloadQueue.shared().retryFailedDownload(realm);

            ElvaviaApplication.cryptoMigrationIsNeeded = false;
            // The listener is notified last, after the retries have been started.
            if(this.listener != null) {
                this.listener.migrationDidFinish();
            }
        }
    }
}
