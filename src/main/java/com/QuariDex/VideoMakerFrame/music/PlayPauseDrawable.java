/*
 * Rebuilds a two-part path on every draw from the bounds and a progress value between 0 and 1.
 * setPlaying only records the target state. getAnimator returns an ObjectAnimator that drives
 * progress to 1 when playing and to 0 otherwise. Callers must start that animator, and each step
 * it takes invalidates the drawable so draw runs again.
 */
package com.QuariDex.VideoMakerFrame.music;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * The play triangle or the pause bars, centred in the bounds. The animator morphs each half of
 * the triangle into one bar and back.
 */
public class PlayPauseDrawable extends Drawable {
    /**
     * The Property gives ObjectAnimator direct access to the private progress field, and its
     * setter invalidates so every animation frame redraws.
     */
    private static final Property<PlayPauseDrawable, Float> PROGRESS
            = new Property<PlayPauseDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(PlayPauseDrawable object) {
            return object.progress;
        }

        @Override
        public void set(PlayPauseDrawable object, Float value) {
            object.progress = value;
            object.invalidateSelf();
        }
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean isPlaying;
    // 0 draws the play triangle, 1 the pause bars.
    private float progress;

    public PlayPauseDrawable(Context context) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPlaying(boolean playing) {
        // Neither redraws nor animates; progress changes only through the animator.
        isPlaying = playing;
    }

    public Animator getAnimator() {
        // With a single target value the animator starts from the current progress, so a reversal
        // midway continues from the shape as drawn.
        return ObjectAnimator.ofFloat(this, PROGRESS, isPlaying ? 1f : 0f);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The shape fills a square half the length of the smaller bound side, centred. For
        // example, 100x80 bounds give side 40, spanning x 30 to 70 and y 20 to 60, with each bar
        // about 13.3 wide.
        float side = Math.min(b.width(), b.height()) / 2f;
        float l = b.exactCenterX() - side / 2, t = b.exactCenterY() - side / 2;
        float r = l + side, bottom = t + side, cx = l + side / 2, cy = t + side / 2, bar = side / 3;
        path.reset();
        // Each half: the play shape's four corners, then the pause bar's.
        addMorph(new float[]{l, t, cx, cy - side / 4, cx, cy + side / 4, l, bottom},
                new float[]{l, t, l + bar, t, l + bar, bottom, l, bottom});
        // The right half is a triangle whose tip is listed twice, so both halves have four corners
        // to interpolate. Its corners move to the right bar's.
        addMorph(new float[]{cx, cy - side / 4, r, cy, r, cy, cx, cy + side / 4},
                new float[]{r - bar, t, r, t, r, bottom, r - bar, bottom});
        canvas.drawPath(path, paint);
    }

    private void addMorph(float[] play, float[] pause) {
        for (int i = 0; i < 8; i += 2) {
            // Corners move linearly; at progress 0.5 a corner going from x 50 to x 30 sits at x
            // 40.
            float x = play[i] + (pause[i] - play[i]) * progress;
            float y = play[i + 1] + (pause[i + 1] - play[i + 1]) * progress;
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        // Each half is closed as its own sub-path, so the two bars stay apart with a gap between
        // them.
        path.close();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the shape is painted and the rest of the bounds
        // stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
