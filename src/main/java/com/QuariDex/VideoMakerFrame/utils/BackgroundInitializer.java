package com.QuariDex.VideoMakerFrame.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's folders on the device's external storage, each made when missing, and the file
 * helpers the video steps use.
 */
public class BackgroundInitializer {
    /**
     * Not created here. The getters below make it through mkdirs, along with their subfolder.
     */
    private static String getBaseDir() {
        return Environment.getExternalStorageDirectory() + "/VideoMakerFrame";
    }

    /** The editor's frames, .0.jpg, .1.jpg, ... */
    public static String getSlideDir() {
        // Every getter makes its folder when missing, so callers need not check first.
        return createDir(getBaseDir() + "/.slide");
    }

    /** The slide video, the merged audio and video, and the concat list. */
    public static String getTempDir() {
        return createDir(getBaseDir() + "/.temp");
    }

    /** Exported videos. */
    public static String getOutputDir() {
        return createDir(getBaseDir() + "/Videos");
    }

    /** The chosen frame overlay. */
    public static String getBorderDir() {
        return createDir(getBaseDir() + "/.border");
    }

    public static String createDir(String path) {
        // mkdirs also makes missing parents. Its result is ignored, so the path comes back even if
        // creation failed.
        new File(path).mkdirs();
        return path;
    }

    /** Deletes the files in the folder. */
    public static void clearDirectory(String path) {
        // listFiles is null when the path is no folder or can't be read. Subfolders are not
        // emptied, and a non-empty one is not deleted.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** The file path of a media-store image, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        String path = null;
        // The DATA column holds the file path. Only the first row is read.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    /** Does nothing when it is given no path. */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static void copyFile(String from, String to) {
        try {
            // Replaces an existing target. On failure the trace is printed and nothing is thrown.
            Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Letters, digits, dots, dashes and underscores stay; anything else becomes "_". */
    public static String sanitizeName(String name) {
        // Example: "my photo (1).jpg" becomes "my_photo__1_.jpg".
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
