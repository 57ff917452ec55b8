/*
 * Drives MusicActivity over fake media rows backed by real tone files. Each row is paired with a
 * ShadowMediaPlayer entry whose length ffprobe measured, so the shadow player can prepare that
 * path. The first test plays a song by tapping its row, toggles playback with the bottom-bar
 * button and across pause and resume of the screen, then checks that Apply returns RESULT_OK with
 * the song kept in the MusicPlayer singleton and that back returns RESULT_CANCELED. The second
 * checks a row whose duration text is not a number.
 */
package com.QuariDex.VideoMakerFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.QuariDex.VideoMakerFrame.music.MusicActivity;
import com.QuariDex.VideoMakerFrame.music.MusicPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        MediaFixtures.registerProvider();
        // The player is a singleton shared by all tests in the process, so it is released before
        // each one.
        MusicPlayer.getInstance().release(null, true, true);
    }

    private void addSong(long id, String title, String artist, String duration, File file) throws Exception {
        // The row's duration text is what the list shows, while the shadow player uses the
        // measured length registered below; the two can differ, as song 8 shows with "65000" over
        // a 1 s file.
        MediaFixtures.addRow("audio", "_id", id, "album_id", id, "title", title, "artist", artist,
                "duration", duration, "_data", file.getPath(), "is_music", 1);
        // Without media info for a data source, the shadow player does not know that path and
        // cannot prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) MediaFixtures.probeMillis(file.getPath()), 0));
    }

    private static TextView rowText(ListView list, int position, int id) {
        // Builds a fresh row view for the position, so the test does not depend on the list having
        // laid out its children.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** The pause bars leave the round button's centre empty; the play triangle covers it. */
    private static boolean showsPauseBars(View button) {
        // Runs 300 ms of main-looper work so any posted redraw of the button has happened before
        // it is drawn.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // A white centre means the play triangle; any other colour is the gap between the pause
        // bars.
        return MediaFixtures.draw(button).getPixel(button.getWidth() / 2, button.getHeight() / 2) != Color.WHITE;
    }

    @Test
    public void tapPlaysPausesResumesAndApplyHandsBackTheSong() throws Exception {
        File song = MediaFixtures.makeSong(folder.getRoot(), "tone.m4a", 2);
        // Uses the measured length as the duration text, so a tone of about 2000 ms shows as
        // "0:02".
        addSong(7, "Tone", "Synth", String.valueOf(MediaFixtures.probeMillis(song.getPath())), song);
        addSong(8, "Other", "Band", "65000", MediaFixtures.makeSong(folder.getRoot(), "other.m4a", 1));
        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity activity = screen.get();

        ListView list = activity.findViewById(R.id.listSongs);
        assertEquals(2, list.getAdapter().getCount());
        // Rows show minutes:seconds, a bar, then the artist: 65000 ms gives "1:05 | Band".
        assertEquals("0:02 | Synth", rowText(list, 0, R.id.inflate_allsong_textsongArtisName_duration).getText().toString());
        assertEquals("1:05 | Band", rowText(list, 1, R.id.inflate_allsong_textsongArtisName_duration).getText().toString());

        View button = activity.findViewById(R.id.bottombar_play);
        // Clicking the view that getView returns uses that row's own click listener, not the
        // ListView's item listener.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(MusicPlayer.getInstance().isPlaying());
        assertTrue(showsPauseBars(button));
        assertEquals("Tone", ((TextView) activity.findViewById(R.id.txt_playesongname)).getText().toString());
        assertEquals("Synth", ((TextView) activity.findViewById(R.id.txt_songartistname)).getText().toString());

        button.performClick();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertFalse(showsPauseBars(button));
        // Leaving the screen keeps a paused song paused, and holds a playing one until it is back.
        screen.pause().resume();
        // A song paused by hand stays paused after the screen pauses and resumes.
        assertFalse(MusicPlayer.getInstance().isPlaying());
        button.performClick();
        assertTrue(MusicPlayer.getInstance().isPlaying());
        assertTrue(showsPauseBars(button));
        // Pausing the screen stops a playing song, and resuming it plays the song again.
        screen.pause();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        screen.resume();
        assertTrue(MusicPlayer.getInstance().isPlaying());

        // Apply finishes with RESULT_OK, leaves the tapped song (id 7) as the player's selection
        // and stops playback.
        activity.findViewById(R.id.btnApply).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, MusicPlayer.getInstance().getSelectedSong().getId());
        assertFalse(MusicPlayer.getInstance().isPlaying());

        // A second screen shares the same singleton; its back button finishes it with
        // RESULT_CANCELED.
        MusicActivity second = Robolectric.buildActivity(MusicActivity.class).setup().get();
        second.findViewById(R.id.imageback).performClick();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    @Test
    public void durationThatIsNotANumberShowsTheArtistAlone() throws Exception {
        addSong(3, "Odd", "Someone", "unknown", MediaFixtures.makeSong(folder.getRoot(), "odd.m4a", 1));
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listSongs);
        // "unknown" cannot be parsed, so the time and bar are dropped and only the artist shows.
        assertEquals("Someone", rowText(list, 0, R.id.inflate_allsong_textsongArtisName_duration).getText().toString());
    }
}
