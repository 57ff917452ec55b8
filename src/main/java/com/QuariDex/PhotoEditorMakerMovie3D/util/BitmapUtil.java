package com.QuariDex.PhotoEditorMakerMovie3D.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.QuariDex.VideoMakerFrame.utils.ImageUtils;

/**
 * Bitmap steps of the photo editor. The resized and resampled bitmaps are mutable, so they can
 * be blurred in place.
 */
public class BitmapUtil {

    /**
     * The height comes before the width here, unlike in createBitmap.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        Bitmap resized = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        new Canvas(resized).drawBitmap(bitmap, null, new Rect(0, 0, newWidth, newHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return resized;
    }

    /** The image at path, decoded so that its longer side is at most maxSide. */
    public static Bitmap resampleImage(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still reaches maxSide: a 4000 px side
        // with maxSide 1000 gives inSampleSize 4, so the decode is 1000 px.
        while (longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Power-of-two sampling can stop above maxSide: 3000 px decodes at 1500 and is then
        // scaled, so 1500 by 1000 becomes 1000 by 666.
        if (longer <= maxSide) {
            return bitmap;
        }
        return getResizedBitmap(bitmap, bitmap.getHeight() * maxSide / longer, bitmap.getWidth() * maxSide / longer);
    }

    /** A copy drawn at the given opacity, from 0 (clear) to 1 (opaque). */
    public static Bitmap alphaBitmap(Bitmap bitmap, float alpha) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The opacity maps to 0..255: 0.5 gives 128.
        paint.setAlpha(Math.round(alpha * 255));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(bitmap, matrix);
    }

    /** Mirrored top to bottom. */
    public static Bitmap flipVBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        return transform(bitmap, matrix);
    }

    /** Mirrored left to right. */
    public static Bitmap flipHBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        // Filtering smooths the pixels of a scaled or rotated result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as a JPEG and returns the path. */
    public static String saveBitmapToLocal(String path, Bitmap bitmap) {
        return ImageUtils.saveBitmap(path, bitmap, Bitmap.CompressFormat.JPEG);
    }
}
