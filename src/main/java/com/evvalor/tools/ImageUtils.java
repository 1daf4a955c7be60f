/*
 * Reads how far a photo file must turn from its EXIF orientation tag, and cuts the centred square
 * of a bitmap while turning it by a given angle, through Android's ExifInterface, Matrix and
 * Bitmap calls.
 */
package com.evvalor.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

    /**
     * Degrees the photo must turn clockwise to stand upright, read from its EXIF orientation.
     */
    public static int getRotation(File f) {
        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            // A file without the orientation tag reads as normal, so it gets 0, like every
            // orientation not listed here, the mirrored ones included.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            Log.e("+++", "Cannot read EXIF of " + f + ": " + e.getMessage());
            return 0;
        }
    }

    /**
     * The centre square of the bitmap, turned by degrees.
     */
    public static Bitmap cropAndRotate(Bitmap bmp, int degrees) {
        // The square's side is the shorter edge: a 400x300 bitmap gives 300, taken from x 50 and y
        // 0.
        int size = Math.min(bmp.getWidth(), bmp.getHeight());
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2, (bmp.getHeight() - size) / 2, size, size, m, true);
    }
}
