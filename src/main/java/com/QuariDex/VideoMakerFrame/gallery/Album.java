package com.QuariDex.VideoMakerFrame.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One bucket of the device's images: its media ids and their orientations, in the same order,
 * and the grid items built from them.
 */
public class Album {
    public int bucketId;
    public String name;
    public int coverId;
    public List<Integer> mediaIds = new ArrayList<>();
    /**
     * orientations.get(i) belongs to mediaIds.get(i), so both lists must grow together.
     */
    public List<Integer> orientations = new ArrayList<>();
    public List<GalleryItem> items;
}
