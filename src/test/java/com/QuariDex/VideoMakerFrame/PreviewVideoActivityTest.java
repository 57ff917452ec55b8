/*
 * Starts PreviewVideoActivity with a path in the "extra.video.entity" extra and checks its
 * behaviour through Robolectric's shadows. The video view should get that path and start, and the
 * play/pause button should toggle it. The WhatsApp share should open the store page until the
 * package manager has a matching activity, then send the file; the generic share should open a
 * chooser, and back and home should both return to MainActivity. The second test checks that
 * leaving the screen pauses a playing video and restores its position, while a video paused by
 * hand stays paused.
 */
package com.QuariDex.VideoMakerFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.QuariDex.VideoMakerFrame.videoplayer.UniversalVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {
    /**
     * The space in the name checks that the path passes through unchanged and comes out in the
     * share stream as Uri.fromFile encodes it.
     */
    private static final String VIDEO = "/sdcard/out/My clip.mp4";

    @Before
    public void setUp() {
        // Lets the .mp4 extension map to video/mp4, the type the WhatsApp filter below matches.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
    }

    private ActivityController<PreviewVideoActivity> start() {
        return Robolectric.buildActivity(PreviewVideoActivity.class,
                new Intent().putExtra("extra.video.entity", VIDEO)).setup();
    }

    @Test
    public void playsTheVideoSharesItAndGoesHome() throws Exception {
        PreviewVideoActivity activity = start().get();
        ShadowVideoView video = shadowOf((UniversalVideoView) activity.findViewById(R.id.videoView));
        assertEquals(VIDEO, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        View playPause = activity.findViewById(R.id.media_play_pause);
        playPause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        playPause.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // No app installed: the store page.
        activity.findViewById(R.id.btnShareWhatsApp).performClick();
        // getNextStartedActivity removes the intent from the queue, so each later check reads the
        // next start.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), store.getData());

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Both steps are needed: the activity must exist and must have a SEND filter for video/mp4
        // before the share can resolve to ContactPicker.
        pm.addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("video/mp4");
        pm.addIntentFilterForActivity(whatsApp, filter);
        activity.findViewById(R.id.btnShareWhatsApp).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(whatsApp, share.getComponent());
        assertEquals(Uri.fromFile(new File(VIDEO)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared text must end with the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));

        activity.findViewById(R.id.btnShareMore).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        for (int id : new int[]{R.id.imageBack, R.id.imageHome}) {
            PreviewVideoActivity screen = start().get();
            screen.findViewById(id).performClick();
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // Comparing the whole flags value means CLEAR_TOP must be the only flag set.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void pauseKeepsThePositionOfAPlayingVideoOnly() {
        ActivityController<PreviewVideoActivity> controller = start();
        UniversalVideoView view = controller.get().findViewById(R.id.videoView);
        // The shadow records the seek position, which here stands for how far playback has got.
        view.seekTo(1500);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        // Seeking to 0 while paused shows that resume restores the saved 1500, not the view's
        // current position.
        view.seekTo(0);
        controller.resume();
        assertEquals(1500, view.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        ActivityController<PreviewVideoActivity> stopped = start();
        UniversalVideoView still = stopped.get().findViewById(R.id.videoView);
        still.seekTo(900);
        // Pausing by hand first means the screen's own pause finds a stopped video, so resume
        // leaves it paused.
        still.pause();
        stopped.pause().resume();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(still).getCurrentVideoState());
    }
}
