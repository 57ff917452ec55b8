package com.QuariDex.PhotoEditorMakerMovie3D.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editor's photo: a pannable, pinchable image with a thirds grid laid over it.
 */
public class CropperView extends FrameLayout {
    private final CropperImageView mImageView;
    private final CropperGridView mGridView;

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new CropperImageView(context);
        mGridView = new CropperGridView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image, so the grid draws over it.
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CropperImageView getImageView() {
        return mImageView;
    }

    public CropperGridView getGridView() {
        return mGridView;
    }

    /**
     * The image is placed again in the current fit or fill mode.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    /** The whole photo, centred. */
    public void fitToCenter() {
        // Resets any pan or pinch and shows the whole photo.
        mImageView.setFillMode(false);
    }

    /** The photo filling the view, centred. */
    public void cropToCenter() {
        mImageView.setFillMode(true);
    }
}
