/*
 * An immutable holder for one audio row. Every field is set once in the constructor and read
 * through getters.
 */
package com.QuariDex.VideoMakerFrame.model;

import java.io.File;

/**
 * One song of the device's audio library. The duration is in milliseconds, kept as the text the
 * media store gives.
 */
public class Song {
    private final long id;
    private final long albumId;
    private final String title;
    private final String artist;
    private final String duration;
    private final String path;

    public Song(long id, long albumId, String title, String artist, String duration, String path) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.path = path;
    }

    /**
     * MusicPlayer compares songs by this id alone, so two Song objects with the same id count as
     * the same song.
     */
    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the last path segment, so "/music/a.mp3" gives "a.mp3". A null path would throw from
     * File's constructor.
     */
    public String getFileName() {
        return new File(path).getName();
    }
}
