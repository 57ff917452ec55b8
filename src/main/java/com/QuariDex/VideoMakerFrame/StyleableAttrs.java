package com.QuariDex.VideoMakerFrame;

/**
 * The styleable arrays that the app's custom views read.
 */
public final class StyleableAttrs {
    /** Index 0 is the boolean showBackground attribute. */
    public static final int[] PlayPauseView = R.styleable.PlayPauseView;
}
