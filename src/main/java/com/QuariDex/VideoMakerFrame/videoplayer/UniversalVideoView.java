package com.QuariDex.VideoMakerFrame.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The app's video view: the framework's VideoView, with release to free its player, and the
 * app's controller in place of the framework's.
 */
public class UniversalVideoView extends VideoView {
    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The framework's controller is never attached. This one drives the view through
     * MediaPlayerControl.
     */
    public void setMediaController(UniversalMediaController controller) {
        controller.setMediaPlayer(this);
    }

    /**
     * Frees the player. A new video must be set before playing again.
     */
    public void release() {
        stopPlayback();
    }
}
