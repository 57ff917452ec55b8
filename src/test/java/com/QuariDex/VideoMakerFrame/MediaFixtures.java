/*
 * Fakes the device's media store for Robolectric tests and makes real media files for them. A
 * ContentProvider registered under the "media" authority answers queries from a static map of
 * tables that addRow fills. Other helpers run ffmpeg and ffprobe on the machine, draw views into
 * bitmaps, and pump the main looper until a condition holds. registerProvider clears the tables,
 * so it must run before a test adds rows; the map is static, so the rows are shared by every
 * provider instance.
 */
package com.QuariDex.VideoMakerFrame;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The device's media library for tests: rows over files the test made, and ffmpeg to make them. */
public class MediaFixtures {

    /** Serves rows for content://media/external/{audio,images}/media[/id]; Glide's album art is not found. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Maps a table name, the second path segment such as "audio", to its rows in insertion
         * order; each row keeps its columns in the order addRow received them.
         */
        public static final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> segments = uri.getPathSegments();
            List<Map<String, Object>> rows = tables.getOrDefault(segments.get(1), new ArrayList<>());
            // With no projection the columns are the first row's keys, so the rows of one table
            // should share keys; an empty table with no projection gives a cursor with no columns.
            String[] columns = projection != null ? projection : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map<String, Object> row : rows) {
                // A fourth segment is a row id: for .../audio/media/7 only rows whose _id prints
                // as "7" are kept; the string comparison matches a Long or an Integer alike.
                if (segments.size() > 3 && !segments.get(3).equals(String.valueOf(row.get("_id")))) continue;
                Object[] values = new Object[columns.length];
                // A projected column that the row lacks comes back as null.
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void registerProvider() {
        // Clearing first keeps rows from an earlier test out of this one.
        MediaProvider.tables.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    public static Map<String, Object> addRow(String table, Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        // The arguments alternate name and value: ("audio", "_id", 7L, "title", "Tone") makes
        // {_id=7, title=Tone}; an odd count throws on the last name.
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        MediaProvider.tables.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
        return row;
    }

    /** Lets background threads and Glide deliver to the main looper until the condition holds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of a 10 ms sleep plus idling, about ten seconds; idling runs
        // work that other threads posted to the main looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // Checks once more, so a condition that became true during the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** A JPEG whose left half has one colour and right half another. */
    public static File writeJpeg(File file, int width, int height, int left, int right) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(right);
        // Covers x from width/2 to the right edge: for width 240, columns 120 to 239 take the
        // right colour.
        new android.graphics.Canvas(bitmap).drawRect(width / 2f, 0, width, height, paint);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so tests compare colours against thresholds, not exact
            // values.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The view drawn into a new bitmap of its size. */
    public static android.graphics.Bitmap draw(android.view.View view) {
        // Needs a laid-out view; a zero width or height makes createBitmap throw.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** Runs the machine's ffmpeg (or ffprobe) and returns its output; fails on a non-zero exit. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child process from blocking on a full pipe;
        // because stderr is merged in, ffmpeg's error text ends up in the failure message.
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) throw new AssertionError(String.join(" ", command) + "\n" + output);
        return output.trim();
    }

    /** A sine tone of the given seconds as AAC in an .m4a file. */
    public static File makeSong(File dir, String name, double seconds) throws Exception {
        File file = new File(dir, name);
        // -y overwrites an existing file; the lavfi sine source makes a 440 Hz tone of the given
        // length.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac", file.getPath());
        return file;
    }

    /** The length in milliseconds that ffprobe measures. */
    public static long probeMillis(String path) throws Exception {
        // ffprobe prints seconds, such as "2.021000", which becomes 2021 ms after multiplying by
        // 1000 and rounding.
        return Math.round(Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)) * 1000);
    }
}
