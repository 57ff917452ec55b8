/*
 * Draws a round button: an optional filled circle in an animatable color with a PlayPauseDrawable
 * icon on top. animateToPlay and animateToPause each run a 200 ms set that animates the color and
 * the icon's own animator together, after cancelling any set still running. onSizeChanged supplies
 * the size that onDraw uses for the circle and the icon bounds. On API 21 and up it also clips the
 * view to an oval.
 */
package com.QuariDex.VideoMakerFrame.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.QuariDex.VideoMakerFrame.R;

public class PlayPauseView extends FrameLayout {
    /**
     * Lets ObjectAnimator drive the private color field through getColor and setColor; each set
     * redraws the view.
     */
    private static final Property<PlayPauseView, Integer> COLOR_PROPERTY
            = new Property<PlayPauseView, Integer>(Integer.class, "color") {
        @Override
        public Integer get(PlayPauseView object) {
            return object.getColor();
        }

        @Override
        public void set(PlayPauseView object, Integer value) {
            object.setColor(value);
        }
    };


    private final Paint paint = new Paint();
    private AnimatorSet animatorSet;
    private final int playColor;
    private final int pauseColor;
    private boolean isPlaying;
    private int color;
    public boolean showBackground = true;

    private final PlayPauseDrawable icon;

    @SuppressLint("CustomViewStyleable")
    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // FrameLayout skips onDraw by default, and the circle and icon are drawn there.
        setWillNotDraw(false);


        // The theme accent color is the starting color and also both the play and pause target
        // colors.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        color = typedValue.data;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        icon = new PlayPauseDrawable(context);
        // With this view as callback, plus verifyDrawable, the icon's invalidations redraw this
        // view.
        icon.setCallback(this);
        playColor = typedValue.data;
        pauseColor = typedValue.data;


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayPauseView);
        // showBackground defaults to true.
        showBackground = a.getBoolean(R.styleable.PlayPauseView_showBackground, showBackground);
        a.recycle();
    }

    private int getColor() {
        return color;
    }

    private void setColor(int value) {
        color = value;
        // Needed so every animated color step is redrawn.
        invalidate();
    }

    public void animateToPlay() {
        // Cancelling first stops an earlier transition from fighting the new one when taps come
        // quickly.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, COLOR_PROPERTY, playColor);
        isPlaying = false;
        colorAnimator.setEvaluator(new ArgbEvaluator());

        // The icon is told its new state before its animator is taken and played with the color
        // change.
        icon.setPlaying(isPlaying);
        Animator animator = icon.getAnimator();

        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        animatorSet.playTogether(colorAnimator, animator);
        animatorSet.start();
    }

    public void animateToPause() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, COLOR_PROPERTY, pauseColor);
        isPlaying = true;
        colorAnimator.setEvaluator(new ArgbEvaluator());

        icon.setPlaying(isPlaying);
        Animator animator = icon.getAnimator();

        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        animatorSet.playTogether(colorAnimator, animator);
        animatorSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);

        // Half of the smaller side, e.g. a 48x40 view gives radius 20 centred at (24, 20); width
        // and height are zero until onSizeChanged runs.
        float radius = Math.min(width, height) / 2.0f;

        if (showBackground) {
            canvas.drawCircle(width / 2.0f, height / 2.0f, radius, paint);
        }
        icon.draw(canvas);
    }

    private int width;
    private int height;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The icon always fills the whole view and is resized with it.
        icon.setBounds(0, 0, w, h);
        width = w;
        height = h;
        // View outlines only exist from API 21, so clipping to an oval is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                }
            });
            setClipToOutline(true);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the icon here is what lets its invalidate calls reach this view.
        return who == icon || super.verifyDrawable(who);
    }
}
