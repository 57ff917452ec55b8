package com.QuariDex.PhotoEditorMakerMovie3D.ui.edit.entity;

import android.graphics.Bitmap;

import com.QuariDex.PhotoEditorMakerMovie3D.ui.widget.StickerViewEdit;

/**
 * A text sticker on the editor's canvas and the bitmap it was made from.
 */
public class ItemView {
    public StickerViewEdit view;
    public Bitmap bitmap;

    /**
     * Keeps the given references; the view and the bitmap are shared with the caller.
     */
    public ItemView(StickerViewEdit view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }
}
