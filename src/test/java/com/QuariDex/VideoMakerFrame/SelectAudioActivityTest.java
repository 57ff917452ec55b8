/*
 * Runs the slideshow flow end to end, with real ffmpeg doing the encoding. Photos are written as
 * hidden JPEGs into the slide directory, DurationActivity's seek bar sets the seconds per photo,
 * and its Next intent starts SelectAudioActivity, which builds a slide video in the temp directory
 * behind a progress dialog. Tests then pick a frame theme or a song, name the export in the Done
 * dialog and read the output path from the intent that starts PreviewVideoActivity. ffprobe checks
 * the lengths, and decoding the first frame checks the colours. The helpers wait on the dialog or
 * on a started activity because the encoding runs off the main thread.
 */
package com.QuariDex.VideoMakerFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.QuariDex.PhotoEditorMakerMovie3D.DurationActivity;
import com.QuariDex.VideoMakerFrame.model.Song;
import com.QuariDex.VideoMakerFrame.music.MusicActivity;
import com.QuariDex.VideoMakerFrame.music.MusicPlayer;
import com.QuariDex.VideoMakerFrame.utils.BackgroundInitializer;
import com.QuariDex.VideoMakerFrame.videoplayer.UniversalVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelectAudioActivityTest {

    /** Writes the frames, sets the seconds on DurationActivity and starts what its button asks for. */
    private SelectAudioActivity startFromDuration(int photos, int seconds) throws Exception {
        // Writes ".0.jpg", ".1.jpg" and so on, each 240x240 and solid blue, so any colour other
        // than blue at the edge of the export comes from a frame.
        for (int i = 0; i < photos; i++) {
            MediaFixtures.writeJpeg(new File(BackgroundInitializer.getSlideDir(), "." + i + ".jpg"), 240, 240, Color.BLUE, Color.BLUE);
        }
        // Progress is zero-based, so progress seconds-1 stands for the given seconds: 2 seconds
        // sets progress 1.
        DurationActivity duration = Robolectric.buildActivity(DurationActivity.class).setup().get();
        ((SeekBar) duration.findViewById(R.id.sb_duration)).setProgress(seconds - 1);
        duration.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(duration).getNextStartedActivity();
        assertEquals(SelectAudioActivity.class.getName(), next.getComponent().getClassName());
        // The shadow retriever does not read the file, so the slide video's length is registered
        // before the screen starts: 2 photos at 2 s give "4000".
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(slideVideo()))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(photos * seconds * 1000));
        SelectAudioActivity activity = Robolectric.buildActivity(SelectAudioActivity.class, next).setup().visible().get();
        waitForFfmpeg();
        return activity;
    }

    /** FFmpeg runs off the UI thread, behind the progress dialog, which is dismissed when it ends. */
    private static void waitForFfmpeg() throws Exception {
        // The newest dialog must be the progress dialog for this FFmpeg run; the wait ends when it
        // is dismissed, or fails after about ten seconds.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        MediaFixtures.waitFor(() -> !progress.isShowing());
    }

    private static String slideVideo() {
        // The file the screen writes its slide video to, which tests probe and compare with the
        // player's path.
        return BackgroundInitializer.getTempDir() + "/.slide_video_tmp.mp4";
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types the name into the dialog that Done opens and confirms it. */
    private static Dialog nameVideo(SelectAudioActivity activity, String name) {
        activity.findViewById(R.id.imageDone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Uses the first EditText in the dialog's views; a dialog without one makes this throw a
        // NullPointerException.
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main thread before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static String waitForPreview(SelectAudioActivity activity) throws Exception {
        // peek leaves the intent in the queue so that getNextStartedActivity below can take it.
        MediaFixtures.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        return preview.getStringExtra("extra.video.entity");
    }

    /** The video's first picture, as ffmpeg decodes it. */
    private static android.graphics.Bitmap firstPicture(String video) throws Exception {
        File still = new File(BackgroundInitializer.getTempDir(), "still.png");
        // Decodes one frame to PNG and overwrites still.png on every call.
        MediaFixtures.run("ffmpeg", "-y", "-v", "error", "-i", video, "-frames:v", "1", still.getPath());
        return BitmapFactory.decodeFile(still.getPath());
    }

    private static boolean hasAudio(String path) throws Exception {
        // ffprobe prints one line per audio stream index, so empty output means the file has no
        // audio.
        return !MediaFixtures.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0", path).isEmpty();
    }

    /** Hands the screen a song through the music picker, as its Apply does, and waits for FFmpeg. */
    private static void pickSong(SelectAudioActivity activity, File songFile, long songMillis) throws Exception {
        Song song = new Song(5, 5, "Tune", "Band", String.valueOf(songMillis), songFile.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songFile.getPath()), new ShadowMediaPlayer.MediaInfo((int) songMillis, 0));
        // Playing and then releasing leaves the song as the player's selection, which is how the
        // picker's Apply hands it back.
        MusicPlayer.getInstance().play(new ArrayList<>(Collections.singletonList(song)), song, 0, -1);
        MusicPlayer.getInstance().release(activity, true, true);

        activity.findViewById(R.id.rlAddMusic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), picker.getComponent().getClassName());
        // The result intent is empty; the song reaches the screen through the player singleton.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent());
        waitForFfmpeg();
    }

    @Test
    public void makesTheSlideshowFramesItAndExportsIt() throws Exception {
        SelectAudioActivity activity = startFromDuration(2, 2);
        // 2 photos at 2 s each give 4000 ms, within 100 ms.
        assertEquals(4000, MediaFixtures.probeMillis(slideVideo()), 100);

        RecyclerView themes = activity.findViewById(R.id.recyclerViewTheme);
        // Position 1 is the first frame theme; position 0 is "none", as the later step uses it.
        themes.findViewHolderForAdapterPosition(1).itemView.performClick();
        File frame = new File(BackgroundInitializer.getBorderDir(), ".imageborder.jpg");
        // The frame image appears in the border directory when its background work ends.
        MediaFixtures.waitFor(frame::exists);

        nameVideo(activity, "Trip");
        String exported = waitForPreview(activity);
        // The export is the typed name plus ".mp4" in the output directory.
        assertEquals(BackgroundInitializer.getOutputDir() + "/Trip.mp4", exported);
        assertEquals(4000, MediaFixtures.probeMillis(exported), 100);
        // The frame's colour lies over the blue photo at the edge, the photo shows in the middle.
        android.graphics.Bitmap picture = firstPicture(exported);
        // The corner pixel (4,4) must be red-heavy, so the frame lies over the photo there.
        assertTrue(Color.red(picture.getPixel(4, 4)) > 200 && Color.blue(picture.getPixel(4, 4)) < 100);
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // The centre must stay blue, so the photo shows through the middle of the frame.
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 60);

        // "none" after a frame: the export shows the photo where the ring was.
        themes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // After "none", the corner shows the blue photo again.
        nameVideo(activity, "Plain");
        int edge = firstPicture(waitForPreview(activity)).getPixel(4, 4);
        assertTrue(Color.blue(edge) > 200 && Color.red(edge) < 60);
    }

    @Test
    public void longSongIsMergedWithoutALoopAndExported() throws Exception {
        SelectAudioActivity activity = startFromDuration(1, 2);
        // A song file that FFmpeg can't read: the screen says so and takes the song off.
        File broken = new File(BackgroundInitializer.getTempDir(), "broken.m4a");
        Files.write(broken.toPath(), "no sound".getBytes());
        // Registers a 5000 ms length, but ffmpeg cannot decode the bytes, so the step fails with a
        // toast and the delete-music button stays hidden.
        pickSong(activity, broken, 5000);
        assertEquals(activity.getString(R.string.video_step_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.btnDeleteMusic).getVisibility());

        // A 5 s song over a 2 s video needs no loop, so no concat list is written and the merged
        // file plays in the view.
        pickSong(activity, MediaFixtures.makeSong(new File(BackgroundInitializer.getTempDir()), "long tune.m4a", 5), 5000);
        assertFalse(new File(BackgroundInitializer.getTempDir(), ".concat_list.txt").exists());
        String merged = BackgroundInitializer.getTempDir() + "/.audio_video_tmp.mp4";
        assertEquals(merged, shadowOf((UniversalVideoView) activity.findViewById(R.id.videoView)).getVideoPath());

        nameVideo(activity, "Long");
        String audioSeconds = MediaFixtures.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0", waitForPreview(activity));
        // The exported audio is cut to the video's 2000 ms, within 150 ms.
        assertEquals(2000, Double.parseDouble(audioSeconds) * 1000, 150);
    }

    @Test
    public void shortSongIsLoopedMergedAndExportedUntilItIsRemoved() throws Exception {
        SelectAudioActivity activity = startFromDuration(2, 2);
        // A 1.5 s song over a 4000 ms slide video.
        pickSong(activity, MediaFixtures.makeSong(new File(BackgroundInitializer.getTempDir()), "short tune.m4a", 1.5), 1500);

        // 4000 ms of video over a 1.5 s song: three copies are joined, then merged and cut.
        String list = new String(Files.readAllBytes(new File(BackgroundInitializer.getTempDir(), ".concat_list.txt").toPath()));
        // 4000 / 1500 is about 2.67, so three copies are listed, one per line.
        assertEquals(3, list.split("\n").length);
        String merged = BackgroundInitializer.getTempDir() + "/.audio_video_tmp.mp4";
        assertTrue(hasAudio(merged));
        assertEquals(4000, MediaFixtures.probeMillis(merged), 150);
        // No intermediate song file is left behind in the output directory.
        assertFalse(new File(BackgroundInitializer.getOutputDir(), ".mergefile.short_tune.m4a").exists());
        UniversalVideoView video = activity.findViewById(R.id.videoView);
        assertEquals(merged, shadowOf(video).getVideoPath());

        nameVideo(activity, "My Trip");
        String exported = waitForPreview(activity);
        // Spaces are removed from the typed name: "My Trip" becomes MyTrip.mp4.
        assertEquals(BackgroundInitializer.getOutputDir() + "/MyTrip.mp4", exported);
        // mismatch returns -1 for identical files, so the export is a byte-for-byte copy of the
        // merged video.
        assertEquals(-1, Files.mismatch(new File(merged).toPath(), new File(exported).toPath()));

        activity.findViewById(R.id.btnDeleteMusic).performClick();
        // Removing the song puts the plain slide video back in the player, and the next export has
        // no audio.
        assertEquals(slideVideo(), shadowOf(video).getVideoPath());
        nameVideo(activity, "Silent");
        String silent = waitForPreview(activity);
        assertFalse(hasAudio(silent));
    }

    @Test
    public void namesAreCheckedAndOnePhotoTakesTheSingleImageCommand() throws Exception {
        SelectAudioActivity activity = startFromDuration(1, 3);
        assertEquals(3000, MediaFixtures.probeMillis(slideVideo()), 100);

        // A file that already exists makes the name taken: a toast shows and a new name dialog
        // opens.
        new File(BackgroundInitializer.getOutputDir(), "Taken.mp4").createNewFile();
        Dialog first = nameVideo(activity, "Taken");
        assertEquals(activity.getString(R.string.type_name_exited), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // An empty name falls back to "Video Maker" followed by digits.
        nameVideo(activity, "");
        String exported = waitForPreview(activity);
        assertTrue(exported, new File(exported).getName().matches("Video Maker\\d+\\.mp4"));
    }
}
