package com.QuariDex.VideoMakerFrame.system;

import android.app.Activity;

/**
 * Screen sizes the screens lay out with, and the name of FFmpeg's concat list.
 */
public class ScreenInfo {
    public static int screenWidth;
    /** The video is square, made of square frames, so it is as tall as the screen is wide. */
    public static int videoViewHeight;
    public static String concatListName = ".concat_list.txt";

    /**
     * Must run before any screen reads these fields. Until then both stay 0, and the canvas and
     * overlays would be sized 0 by 0.
     */
    public static void setup(Activity activity) {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        videoViewHeight = screenWidth;
    }
}
