package com.QuariDex.VideoMakerFrame.music;

import android.content.Context;
import android.media.MediaPlayer;

import com.QuariDex.VideoMakerFrame.model.Song;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's one player. The current song is the one the player holds; the selected song is the
 * one last chosen, and stays after the player is released.
 */
public class MusicPlayer {
    private static final MusicPlayer INSTANCE = new MusicPlayer();
    private MediaPlayer mediaPlayer;
    private Song currentSong;
    private Song selectedSong;

    public static MusicPlayer getInstance() {
        return INSTANCE;
    }

    public void play(ArrayList<Song> songs, Song song, int source, int albumId) {
        // The previous player is freed first, so only one ever plays.
        release(null, true, true);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(song.getPath());
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        currentSong = song;
        selectedSong = song;
        mediaPlayer.start();
    }

    /** Resumes the given song when it is the current one, else starts it. */
    public void play(Song song) {
        if (song == null) {
            return;
        }
        // After a release, the player is null and the same song starts again from the beginning.
        if (isCurrentSong(song) && mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            play(null, song, SongLoader.SongSource.All.ordinal(), -1);
        }
    }

    public void pause(Song song) {
        if (isCurrentSong(song) && isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public Song getSelectedSong() {
        return selectedSong;
    }

    public boolean isCurrentSong(Song song) {
        // Songs match by id, so two Song objects for the same row count as the same song.
        return song != null && currentSong != null && currentSong.getId() == song.getId();
    }

    /** Stops and frees the player and forgets the current song. */
    public void release(Context context, boolean stop, boolean clear) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // selectedSong is left as it is.
        currentSong = null;
    }
}
