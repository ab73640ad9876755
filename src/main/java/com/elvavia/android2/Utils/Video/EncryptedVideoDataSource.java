/*
 * Serves a downloaded video to ExoPlayer by decrypting its encrypted chunk files on demand. open
 * finds the video record in Realm by identifier, sizes the requested range and sets the start
 * position. read loads the chunk files that overlap each request, decrypts them through
 * CryptoUtils, caches them and copies the needed slice into the caller's buffer. close drops the
 * cache and the Realm. A chunk's offset and end are positions in the decrypted video, and the end
 * is exclusive.
 */
package com.elvavia.android2.Utils.Video;

import android.content.Context;
import android.net.Uri;

import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.VideoChunk;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EncryptedVideoDataSource implements DataSource {

    String videoId;
    String videoFolderPath;
    Context context;
    DownloadedVideo video;
    byte[] key = new byte[]{
            0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
            0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10
    };
    /**
     * Parallel caches: entry i of currentDecryptedChunks is the plaintext of chunk i here, and
     * both lists are filled together in offset order and cleared together.
     */
    ArrayList<VideoChunk> currentChunks = new ArrayList<>();
    ArrayList<byte[]> currentDecryptedChunks = new ArrayList<>();
    /**
     * Absolute position in the decrypted video of the next byte that read returns.
     */
    long globalOffset = 0;
    Realm realm;

    public EncryptedVideoDataSource(Context context, String videoId) {
        this.context = context;
        this.videoId = videoId;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Kept open until close, because video and its chunks are live Realm objects that read
        // keeps using.
        realm = Realm.getDefaultInstance();
        video = realm.where(DownloadedVideo.class).equalTo("identifier",videoId).findFirst();
        long bytesToRead = 0;
        // With no record, no chunks or no folder on disk, 0 is returned and bytesRemaining is not
        // set, so a fresh source reports end of input on read.
        if (video !=null && video.getChunks().size() > 0 ) {
            videoFolderPath = VideoDownloadQueue.elvaviaFolderPath + File.separator + videoId;
            File videoFolder = new File(videoFolderPath);
            if (videoFolder.exists()) {
                RealmList<VideoChunk> sortedChunks = video.getChunks();
                if (dataSpec.length == C.LENGTH_UNSET) {
                    // The last stored chunk's end is taken as the video's length: end 3000 and
                    // position 1200 give 1800 bytes. A position past the end gives a negative
                    // count, which is reported as end of file.
                    long lastByte = sortedChunks.get(sortedChunks.size() - 1).getEnd();
                    bytesToRead = lastByte - dataSpec.position;
                } else {
                    bytesToRead = dataSpec.length;
                }
                bytesRemaining = bytesToRead;
                //Check requested range
                if (bytesToRead < 0) {
                    throw new EOFException();
                }
                globalOffset = dataSpec.position;
            }
        }
        return bytesToRead;
    }
    private long bytesRemaining;

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length read returns 0, an exhausted range returns the end-of-input marker, and
        // negative arguments return 0 without reading.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining <= 0) {
            return C.RESULT_END_OF_INPUT;
        } else if (readLength < 0 || offset < 0) {
            return 0;
        } else {
            int numberOfBytesSent = 0;
            // The request is clipped to the bytes left in the opened range, and requestEnd is the
            // exclusive end of this read.
            readLength = (int) Math.min(readLength, bytesRemaining);
            long requestEnd = globalOffset + readLength;

            //if no cache or requested position is out of ours (before the first offset available or after the last one)
            if (currentChunks.size() == 0 || requestEnd > currentChunks.get(currentChunks.size() - 1).getEnd() || globalOffset < currentChunks.get(0).getOffset()) {
                // Reached when the cache is empty or misses globalOffset or requestEnd, in which
                // case the whole cache is replaced, not extended.
                currentDecryptedChunks.clear();
                currentChunks.clear();
                // Selects the chunks that contain the start, that lie wholly inside, or that
                // contain the end. For example, chunks [0,1000), [1000,2000) and [2000,3000) with
                // globalOffset 500 and requestEnd 2500 select all three, sorted by offset.
                RealmResults<VideoChunk> requestedChunks = video.getChunks().where()
                        .beginGroup() //  1. get all chunks that CONTAINS global offset
                        .beginGroup()
                        .lessThanOrEqualTo("offset", globalOffset)
                        .greaterThan("end", globalOffset)
                        .endGroup()
                        .or() //    2. get all chunks that START in  [offset-readLength] or END in [offset-readLength]
                        .beginGroup()
                        .greaterThan("offset", globalOffset)
                        .lessThanOrEqualTo("end", requestEnd)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .lessThanOrEqualTo("offset", requestEnd)
                        .greaterThan("end", requestEnd)
                        .endGroup()
                        .endGroup()
                        .findAllSorted("offset");
                // Each chunk file is read whole into memory and decrypted with CryptoUtils'
                // current version. The copy below indexes that plaintext by position minus the
                // chunk offset.
                for (VideoChunk chunk : requestedChunks) {
                    try {
                        File chunkFile = new File(videoFolderPath + File.separator + chunk.getData());
                        byte[] fileByteArray;
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] inputBuffer = new byte[1024];
                        int n;
                        try (FileInputStream fileInputStream = new FileInputStream(chunkFile)) {
                            while ((n = fileInputStream.read(inputBuffer)) != -1) {
                                byteArrayOutputStream.write(inputBuffer, 0, n);
                            }
                        }
                        fileByteArray = byteArrayOutputStream.toByteArray();
                        //decrypt file
                        byte[] decryptedFile = CryptoUtils.decrypt(fileByteArray);
                        currentDecryptedChunks.add(decryptedFile );
                        currentChunks.add(chunk);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            int bufferOffset = offset;
            long dataOffset = globalOffset;
            while (numberOfBytesSent < readLength) {
                VideoChunk closestChunk = null;
                int chunkCacheIndex = 0;
                //get closest chunk from currentChunks
                for (VideoChunk chunk : currentChunks) {
                    if (chunk.getOffset() <= dataOffset && chunk.getEnd() > dataOffset) {
                        closestChunk = chunk;
                        break;
                    } else {
                        chunkCacheIndex++;
                    }
                }
                if (closestChunk != null) {
                    long currentDecryptedOffset = 0;
                    if (dataOffset > closestChunk.getOffset()) {
                        currentDecryptedOffset = dataOffset - closestChunk.getOffset();
                    }

                    long currentBytesSentCount;
                    // When the request runs past this chunk, the rest of the chunk from dataOffset
                    // is copied. Chunk [1000,2000) with dataOffset 1500 and requestEnd 2500 gives
                    // slice offset 500 and count 500, and the next pass finds the chunk starting
                    // at 2000.
                    if (requestEnd > closestChunk.getEnd()) {
                        currentBytesSentCount = closestChunk.getEnd() - (closestChunk.getOffset() + currentDecryptedOffset);
                    } else {
                        currentBytesSentCount = requestEnd - closestChunk.getOffset();
                    }
                    //be sure to take the right minimum
                    currentBytesSentCount = Math.min(currentBytesSentCount, readLength);

                    try {
                        System.arraycopy(currentDecryptedChunks.get(chunkCacheIndex), (int) currentDecryptedOffset, buffer, bufferOffset, (int) currentBytesSentCount);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                    bufferOffset += currentBytesSentCount;
                    numberOfBytesSent += currentBytesSentCount;
                    dataOffset += currentBytesSentCount;
                } else {
                    // No cached chunk covers dataOffset, so read returns the bytes sent so far,
                    // which may be 0.
                    break;
                }
            }
            // Position and remaining count move by the bytes actually sent, so the next read
            // continues where this one stopped.
            globalOffset = globalOffset + numberOfBytesSent;
            bytesRemaining -= numberOfBytesSent;
            return numberOfBytesSent;
        }
    }

    @Override
    public void close() throws IOException {
        // The chunks read are objects of this Realm, so the cache goes with it.
        currentChunks.clear();
        currentDecryptedChunks.clear();
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    @Override
    public Uri getUri() {
        // Returns the download URL when open found the record, otherwise a fixed URI, since video
        // is null before open.
        return video != null ? Uri.parse(video.getDownloadUrl()) : Uri.parse("http://nothing.com");
    }
}
