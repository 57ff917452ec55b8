package com.QuariDex.VideoMakerFrame.gallery;

import android.content.Context;

/**
 * One cell of the gallery grid: an album (name and count, shown by its cover) or one image, and
 * how many times that image is in the selection.
 */
public class GalleryItem {
    public String name;
    public String count;
    public boolean isAlbum;
    public int mediaId;
    public int orientation;
    /**
     * Starts at 0, so the badge stays hidden until a count is set.
     */
    public int selectedCount;

    public GalleryItem(Context context, String name, String count, boolean isAlbum, int mediaId, int orientation) {
        this.name = name;
        this.count = count;
        this.isAlbum = isAlbum;
        this.mediaId = mediaId;
        this.orientation = orientation;
    }
}
