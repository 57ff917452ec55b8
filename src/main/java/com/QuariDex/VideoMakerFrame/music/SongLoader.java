/*
 * Queries the audio collection synchronously for rows whose music flag is not "0", sorted by
 * title, and makes a Song from each row. The whole list goes to a callback kept in a static field,
 * so the last caller of setCallback receives every later load. If no callback is set, the rows are
 * read and then dropped.
 */
package com.QuariDex.VideoMakerFrame.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.QuariDex.VideoMakerFrame.model.Song;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the songs (music only) from the device's media store and hands them to the callback.
 */
public class SongLoader {
    private static final SongLoader INSTANCE = new SongLoader();
    private static SongLoadCallback callback;

    public enum SongSource {
        All
    }

    public interface SongLoadCallback {
        void onSongsLoaded(ArrayList<Song> songs);
    }

    public static SongLoader getInstance() {
        return INSTANCE;
    }

    public static void setCallback(SongLoadCallback songLoadCallback) {
        callback = songLoadCallback;
    }

    /** Runs on the caller's (UI) thread and delivers the list there. */
    public void load(Context context, int albumId, SongSource source, String filter) {
        ArrayList<Song> songs = new ArrayList<>();
        // The projection order fixes the column indices read below: 0 id, 1 album id, 2 title, 3
        // artist, 4 duration, 5 file path. Reordering it would shift every getter.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves the list empty, and that empty list is still delivered.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
            // The cursor can be closed here because each Song holds copied values, not the cursor.
            cursor.close();
        }
        if (callback != null) {
            callback.onSongsLoaded(songs);
        }
    }

    /** Milliseconds as "m:ss". */
    public static String formatDuration(long ms) {
        // Integer division drops the leftover milliseconds, so 125900 ms gives 125 s, shown as
        // "2:05". Minutes are not split into hours, so 3725000 ms shows "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
