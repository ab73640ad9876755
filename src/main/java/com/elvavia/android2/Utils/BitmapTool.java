package com.elvavia.android2.Utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTool {

    /**
     * Scales so the longer side is 1600 and keeps the aspect ratio. For example, 3200x2400 becomes
     * 1600x1200. When scaled, the input bitmap is recycled and must not be used again; otherwise
     * the same object is returned.
     */
    public static Bitmap scaledBitmapForServer(Bitmap bitmap) {
        Matrix matrix;
        Bitmap returnedBitmap = bitmap;
        int maxSize = 1600;

        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            matrix = new Matrix();

            if (bitmap.getHeight() > bitmap.getWidth()) {
                // Integer division truncates, so the short side can lose a pixel.
                int newWidth = (bitmap.getWidth() * maxSize) / bitmap.getHeight();
                returnedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, maxSize, false);
                bitmap.recycle();
            }
            else {
                int newHeight = (bitmap.getHeight() * maxSize) / bitmap.getWidth();
                returnedBitmap = Bitmap.createScaledBitmap(bitmap, maxSize, newHeight, false);
                bitmap.recycle();
            }
        }

        return returnedBitmap;
    }

    /**
     * Returns null on any failure. A title shorter than three characters makes createTempFile
     * throw, which also gives null. If the external cache dir is null, Java's default temp dir is
     * used.
     */
    public static File tempFileForBitmap(Context context, Bitmap bitmap, String title) {
        File file = null;

        try
        {
            File outputDir = context.getExternalCacheDir();
            file = File.createTempFile(title, ".jpg", outputDir);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bitmapdata);
                fos.flush();
            }
        }
        catch (Exception e)
        {
            file = null;
        }

        return file;
    }

    /**
     * When a rotation is needed, b is recycled and a new bitmap is returned.
     */
    public static Bitmap rotateBitmapIfNeeded(Context context, Bitmap b, String imageUri) {
        Bitmap returnedBitmap = b;
        int rotation = getImageRotation(context, Uri.parse(imageUri));

        if (rotation != 0) {
            returnedBitmap = rotateImage(b, rotation);
        }
        return returnedBitmap;
    }

    public static boolean shouldRotatePicture(Context c, String imageUri) {
        boolean shouldRotate = false;
        int rotation = getImageRotation(c, Uri.parse(imageUri));

        if (rotation != 0) {
            shouldRotate = true;
        }

        return shouldRotate;
    }

    /**
     * Get the rotation needed to correctly display the image.
     * @param context Android Context
     * @param imageUri The URI that represents the image
     * @return The degrees corresponding to needed rotation.
     */
    public static int getImageRotation(Context context, Uri imageUri) {
        int rotation = 0;

        try {
            // EXIF is read from the URI path, so this works only for file-path URIs; an
            // IOException (such as a content URI's) falls back to the MediaStore column.
            ExifInterface exifReader = new ExifInterface( imageUri.getPath() );
            int orientation = exifReader.getAttributeInt( ExifInterface.TAG_ORIENTATION , 0);
            // Tag missing or undefined reads as 0, so fall back to the MediaStore orientation
            // column.
            if (orientation == 0) {
                rotation = getRotationFromMediaStore(context, imageUri);
            }
            else {
                rotation = exifToDegrees(orientation);
            }
        }
        catch (IOException e) {
            rotation = getRotationFromMediaStore(context, imageUri);
        }

        return rotation;
    }

    /**
     * This is a necessary evil. Some images just won't show up correctly in an ImageView and have
     * to be rotated.
     * @param context a Context used to get the ContentResolver
     * @param imageUri the Uri of the image
     * @return the angle to rotate the image in order to get it to show correctly
     */
    public static int getRotationFromMediaStore(Context context, Uri imageUri) {
        // MediaStore stores orientation already in degrees, so no EXIF conversion is needed.
        String[] orientationColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};

        Cursor cur = context.getContentResolver().query(imageUri, orientationColumn, null, null, null);
        int orientation;

        // A null cursor means no rotation.
        if (cur == null) {
            orientation = 0;
        }
        else {
            try {
                boolean hasRow = cur.moveToFirst();
                int orientationColumnIndex = cur.getColumnIndex(orientationColumn[1]);
                // No row or no orientation column means no rotation, as a null cursor does.
                orientation = hasRow && orientationColumnIndex != -1 ? cur.getInt(orientationColumnIndex) : 0;
            }
            finally {
                cur.close();
            }
        }
        return orientation;
    }

    /**
     * Used to convert orientation from ExifInterface to degrees
     * @param exifOrientation The EXIF orientation
     * @return Degrees corresponding to EXIF orientation
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        else {
            return 0;
        }
    }

    /**
     * A method to rotate an image by a given degrees
     * @param source the original Bitmap
     * @param angle the angle of rotation
     * @return A rotated Bitmap
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering is on for smoother rotated pixels. The source is recycled, so callers must
        // only keep retVal.
        Bitmap retVal = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return retVal;
    }
}
