package com.evvalor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Pictures {

    /**
     * Null when the file is null or can't be decoded.
     */
    public static Bitmap decodeFile(File f) {
        return f == null ? null : BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    /**
     * Writes the bitmap as a JPEG file at path.
     */
    public static void storeBitmap(Bitmap bm, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("+++", "Cannot store picture " + path + ": " + e.getMessage());
        }
    }

    public static void show(ImageView view, String path) {
        view.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
