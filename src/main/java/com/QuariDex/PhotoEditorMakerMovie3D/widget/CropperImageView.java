/*
 * Uses one Matrix as the only record of the image's placement. placeImage resets it to a scale
 * plus a centring shift whenever the bitmap, the fill mode or the view size changes. Touch
 * gestures then post further scales and shifts onto that same matrix. Every event goes to the
 * scale detector first, so a one-finger move pans only when no pinch is in progress.
 */
package com.QuariDex.PhotoEditorMakerMovie3D.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The photo of CropperView: placed fitted or filling and centred, then panned with one finger and
 * pinched with two. The callback hears when a gesture starts and ends.
 */
public class CropperImageView extends ImageView {
    /**
     * Any pan or zoom done so far is lost when placeImage runs again, because it overwrites this
     * matrix with setScale.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private GestureCallback gestureCallback;
    private boolean fillMode;
    private float lastX;
    private float lastY;

    public interface GestureCallback {
        void onGestureStarted();

        void onGestureCompleted();
    }

    public CropperImageView(Context context) {
        super(context);
        // With the MATRIX scale type the view draws using the matrix passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the point under the fingers fixed on screen.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        placeImage();
    }

    void setFillMode(boolean fill) {
        fillMode = fill;
        placeImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    /** Scales the photo to fit (or fill) the view and centres it. */
    private void placeImage() {
        // Does nothing until there is a drawable and a measured width. onSizeChanged calls this
        // again once the view is laid out.
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        // Fill takes the larger ratio so the image covers the view, and fit takes the smaller so
        // the whole image shows. Example: a 2000x1000 photo in a 500x500 view gives ratios 0.25
        // and 0.5. Fit uses 0.25, giving 500x250 at offset 0,125. Fill uses 0.5, giving 1000x500
        // at offset -250,0.
        float scale = fillMode ? Math.max(getWidth() / dw, getHeight() / dh) : Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (gestureCallback != null) {
                    gestureCallback.onGestureStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch or with two fingers. lastX and lastY are still
                // updated below, so the first move after a pinch does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureCallback != null) {
                    gestureCallback.onGestureCompleted();
                }
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture,
        // including the second pointer.
        return true;
    }
}
