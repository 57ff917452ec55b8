/*
 * Checks the gallery flow from the home screen under Robolectric, against a fake media provider
 * that MediaFixtures registers and fills with four image rows before each test. startFromHome
 * clicks Create on MainActivity, checks that it asked for GalleryActivity, and starts that intent.
 * The grid first lists albums; tapping one shows its photos, and each photo tap adds it to the
 * selection strip. The helpers work on the GridView's child views, so they rely on cells being
 * laid out, with the looper idled after each tap.
 */
package com.QuariDex.VideoMakerFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuariDex.VideoMakerFrame.gallery.GalleryActivity;
import com.QuariDex.VideoMakerFrame.ui.EditorActivity;
import com.QuariDex.VideoMakerFrame.utils.BackgroundInitializer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Filled in row order, so paths.get(i) is file p i.
     */
    private final List<String> paths = new ArrayList<>();

    /** Two albums: "Camera" with three photos, "Trips" with one. */
    @Before
    public void setUp() throws Exception {
        MediaFixtures.registerProvider();
        // Rows 0, 1 and 3 go to Camera and row 2 to Trips.
        String[] albums = {"Camera", "Camera", "Trips", "Camera"};
        for (int i = 0; i < albums.length; i++) {
            String path = MediaFixtures.writeJpeg(folder.newFile("p" + i + ".jpg"), 60, 40, Color.RED, Color.BLUE).getPath();
            paths.add(path);
            // _id runs from 10 to 13; bucket_id is the album name's hashCode, so rows of one album
            // share it.
            MediaFixtures.addRow("images", "_id", 10 + i, "bucket_display_name", albums[i],
                    "bucket_id", albums[i].hashCode(), "orientation", 0, "_data", path);
        }
    }

    private GalleryActivity startFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnCreate).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    private static void tap(GalleryActivity gallery, int position) {
        GridView grid = gallery.findViewById(R.id.gridView);
        // A GridView's children are only its visible cells, so the position is shifted by the
        // first visible one to find the tapped child.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static String cellText(GalleryActivity gallery, int position, int id) {
        // Indexes the children without that shift, so it assumes the grid is scrolled to the top.
        return ((TextView) ((GridView) gallery.findViewById(R.id.gridView)).getChildAt(position).findViewById(id)).getText().toString();
    }

    private static LinearLayout strip(GalleryActivity gallery) {
        return gallery.findViewById(R.id.selected_image_linear);
    }

    @Test
    public void picksPhotosFromAnAlbumAndHandsThemToTheEditor() throws Exception {
        GalleryActivity gallery = startFromHome();
        // Two albums, each labelled with its photo count.
        assertEquals(2, ((GridView) gallery.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("Camera (3)", cellText(gallery, 0, R.id.textView_album));
        assertEquals("Trips (1)", cellText(gallery, 1, R.id.textView_album));

        // Opening Camera puts its name in the header; the taps that follow pick two different
        // photos, one of them twice.
        tap(gallery, 0);
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.textView_header)).getText().toString());
        tap(gallery, 1);
        tap(gallery, 0);
        tap(gallery, 1);
        assertEquals(3, strip(gallery).getChildCount());
        assertEquals("3", ((Button) gallery.findViewById(R.id.button_footer_count)).getText().toString());
        // Cell 1's count is how many times its photo is in the selection, two here, since the same
        // photo can be picked again.
        assertEquals("2", cellText(gallery, 1, R.id.textViewSelectedItemCount));

        // Leftovers from an earlier session, a slide frame and the temp slide video, exist before
        // confirming; the button clears both before the editor starts.
        File oldFrame = new File(BackgroundInitializer.getSlideDir(), ".0.jpg");
        File oldTemp = new File(BackgroundInitializer.getTempDir(), ".slide_video_tmp.mp4");
        assertTrue(oldFrame.createNewFile() && oldTemp.createNewFile());
        gallery.findViewById(R.id.button_footer_count).performClick();
        assertFalse(oldFrame.exists() || oldTemp.exists());
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The extra keeps pick order and the repeated photo.
        assertEquals(Arrays.asList(paths.get(1), paths.get(0), paths.get(1)), editor.getStringArrayListExtra("photo_id_list"));
    }

    @Test
    public void emptyConfirmLimitDeleteAndBack() {
        GalleryActivity gallery = startFromHome();
        // With nothing selected, the button only shows a toast and starts nothing.
        gallery.findViewById(R.id.button_footer_count).performClick();
        assertEquals(gallery.getString(R.string.gallery_select_one), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Position 1 is Trips, whose single photo is added 20 times, one strip child each.
        tap(gallery, 1);
        for (int i = 0; i < 20; i++) tap(gallery, 0);
        assertEquals(20, strip(gallery).getChildCount());
        // The 21st pick is refused: the strip stays at 20 and the toast is gallery_no_more with 20
        // formatted in.
        tap(gallery, 0);
        assertEquals(20, strip(gallery).getChildCount());
        assertEquals(String.format(gallery.getString(R.string.gallery_no_more), 20), ShadowToast.getTextOfLatestToast());

        // Deleting a strip entry lowers the strip, the button's count and the photo cell's count
        // together.
        strip(gallery).getChildAt(0).findViewById(R.id.imageView_delete).performClick();
        assertEquals(19, strip(gallery).getChildCount());
        assertEquals("19", ((Button) gallery.findViewById(R.id.button_footer_count)).getText().toString());
        assertEquals("19", cellText(gallery, 0, R.id.textViewSelectedItemCount));

        // Back inside an album returns to the album list and its header, and doesn't finish the
        // activity.
        gallery.onBackPressed();
        assertEquals(gallery.getString(R.string.gallery_select_an_album), ((TextView) gallery.findViewById(R.id.textView_header)).getText().toString());
        assertEquals(2, ((GridView) gallery.findViewById(R.id.gridView)).getAdapter().getCount());
        assertFalse(gallery.isFinishing());
    }
}
