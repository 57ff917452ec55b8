package com.QuariDex.VideoMakerFrame.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /** Writes the bitmap as PNG data, so its transparency stays, and returns the path. */
    public static String saveBitmap(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap, Bitmap.CompressFormat.PNG);
    }

    /** Writes the bitmap in the given format and returns the path. */
    public static String saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 95 matters for JPEG. PNG is lossless and ignores it.
            bitmap.compress(format, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned whether or not the write succeeded.
        return path;
    }
}
