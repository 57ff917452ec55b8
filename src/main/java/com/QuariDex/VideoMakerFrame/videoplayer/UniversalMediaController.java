package com.QuariDex.VideoMakerFrame.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.QuariDex.VideoMakerFrame.R;

/**
 * The play/pause and seek controls under the app's video view: a plain view of the layout, which
 * follows the video it is handed (position, playing or paused) and drives it.
 */
public class UniversalMediaController extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Runnable {
    private final ImageButton playPauseButton;
    private final SeekBar seekBar;
    /**
     * Null until setMediaPlayer. run, clicks and seeks all need it set.
     */
    private MediaController.MediaPlayerControl player;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.media_controller, this);
        playPauseButton = findViewById(R.id.media_play_pause);
        playPauseButton.setOnClickListener(this);
        seekBar = findViewById(R.id.media_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        // Starts the refresh loop at once with the new player.
        run();
    }

    /** Shows where the video is and whether it plays, then again half a second later. */
    @Override
    public void run() {
        // Drops a pending repost, so calls from clicks don't start a second loop.
        removeCallbacks(this);
        seekBar.setMax(player.getDuration());
        seekBar.setProgress(player.getCurrentPosition());
        playPauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Reposts itself, so the refresh repeats until its callback is removed.
        postDelayed(this, 500);
    }

    @Override
    public void onClick(View view) {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        // Updates the icon now rather than up to 500 ms later.
        run();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags seek. The setProgress in run also lands here, and seeking then would jump the
        // video.
        if (fromUser) {
            player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
