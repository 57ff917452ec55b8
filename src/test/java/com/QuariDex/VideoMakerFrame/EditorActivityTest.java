/*
 * Drives EditorActivity under Robolectric the way a user would. start sets up MainActivity, then
 * opens the editor with a list of photo paths and waits for its progress bar to go. The tests then
 * tap tabs, panel items and buttons, idling the main looper so that posted work runs. Results are
 * checked through sampled pixels. The photos are two-colour JPEGs, so a colour at a known point
 * shows whether a border, filter, background, flip or rotation landed. Photos live in a per-test
 * TemporaryFolder, while saved frames are read from the app's slide folder.
 */
package com.QuariDex.VideoMakerFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.QuariDex.PhotoEditorMakerMovie3D.DurationActivity;
import com.QuariDex.PhotoEditorMakerMovie3D.ui.widget.StickerViewEdit;
import com.QuariDex.PhotoEditorMakerMovie3D.util.BitmapUtil;
import com.QuariDex.PhotoEditorMakerMovie3D.widget.CropperView;
import com.QuariDex.VideoMakerFrame.system.ScreenInfo;
import com.QuariDex.VideoMakerFrame.ui.EditorActivity;
import com.QuariDex.VideoMakerFrame.utils.BackgroundInitializer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** On a phone-sized screen, so that the panels under the square canvas have room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class EditorActivityTest {
    /**
     * A fresh folder for each test, deleted afterwards, holds the JPEGs that the editor loads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 300x200 photo, red on the left and blue on the right. */
    private String photo(String name) throws Exception {
        // 300 wide by 200 high, so the photo is wider than tall. Points a quarter and three
        // quarters across fall in its two halves, and rows near the canvas top lie outside it.
        return MediaFixtures.writeJpeg(folder.newFile(name), 300, 200, Color.RED, Color.BLUE).getPath();
    }

    /**
     * MainActivity is set up before the editor is built. The paths travel in the photo_id_list
     * extra, the same key the gallery test reads from the intent the gallery sends.
     */
    private static EditorActivity start(String... paths) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("photo_id_list", new ArrayList<>(Arrays.asList(paths)))).setup().visible().get();
        // Returns only once the first photo is shown, so callers can sample the canvas straight
        // away.
        waitForPhoto(activity);
        return activity;
    }

    private static void waitForPhoto(EditorActivity activity) throws Exception {
        // A progress bar that has turned GONE is the only sign the test has that a photo finished
        // loading, so the test polls for it instead of idling once.
        MediaFixtures.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private static Bitmap shownPhoto(EditorActivity activity) {
        // Reaches through CropperView to its inner ImageView; the cast below assumes the drawable
        // is a BitmapDrawable.
        ImageView image = ((CropperView) activity.findViewById(R.id.img_main)).getImageView();
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void openTab(EditorActivity activity, int tab) {
        // The click may post fragment work to the main looper, so the looper is idled before the
        // panel's views are looked up.
        activity.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tapItem(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for an item that isn't laid out, so only
        // positions on screen can be tapped.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ViewGroup canvas(EditorActivity activity) {
        return activity.findViewById(R.id.rlMain);
    }

    /** The square canvas as Save draws it. */
    private static Bitmap drawCanvas(EditorActivity activity) {
        return MediaFixtures.draw(activity.findViewById(R.id.rlMainALl));
    }

    private static RecyclerView panelList(EditorActivity activity, int tab, int frame) {
        openTab(activity, tab);
        // Each panel frame holds one fragment whose root view is the RecyclerView, so the frame's
        // first child is the list.
        return (RecyclerView) ((ViewGroup) activity.findViewById(frame)).getChildAt(0);
    }

    @Test
    public void eachSaveWritesASquareFrameAndTheLastOpensDuration() throws Exception {
        // Green and portrait, 200x300, so the second frame differs from the first in both colour
        // and shape.
        String green = MediaFixtures.writeJpeg(folder.newFile("g.jpg"), 200, 300, Color.GREEN, Color.GREEN).getPath();
        EditorActivity activity = start(photo("a.jpg"), green);
        TextView count = activity.findViewById(R.id.tv_frame_count);
        // The counter reads current photo over total, so 1/2 right after start.
        assertEquals("1/2", count.getText().toString());
        // Child 2 of the canvas is the border overlay; the wait below holds until the chosen
        // border's bitmap is set on it.
        ImageView border = (ImageView) canvas(activity).getChildAt(2);
        openTab(activity, R.id.iv_border);
        tapItem(activity.findViewById(R.id.recyclerView_Border), 1);
        MediaFixtures.waitFor(() -> border.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.llSave).performClick();
        // The counter turning to 2/2 marks that the first frame is written and the next photo has
        // begun.
        MediaFixtures.waitFor(() -> "2/2".equals(count.getText().toString()));
        File first = new File(BackgroundInitializer.getSlideDir(), ".0.jpg");
        byte[] bytes = Files.readAllBytes(first.toPath());
        // The first two bytes are the JPEG start marker FF D8, so the frame is written as JPEG.
        assertTrue((bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8);
        Bitmap frame = BitmapFactory.decodeFile(first.getPath());
        // The frame is square, with both sides equal to the screen width.
        assertEquals(ScreenInfo.screenWidth, frame.getWidth());
        assertEquals(ScreenInfo.screenWidth, frame.getHeight());
        int middle = frame.getHeight() / 2;
        // Red a quarter across and blue three quarters across the middle row show the photo was
        // kept in place.
        assertTrue(Color.red(frame.getPixel(frame.getWidth() / 4, middle)) > 200);
        assertTrue(Color.blue(frame.getPixel(frame.getWidth() * 3 / 4, middle)) > 200);
        // The first photo is red at this spot, so green above 60 two pixels from the left comes
        // from the border laid over it.
        assertTrue(Color.green(frame.getPixel(2, middle)) > 60);

        // "none" on the next photo takes photo 1's border off the canvas and the saved frame.
        waitForPhoto(activity);
        tapItem(activity.findViewById(R.id.recyclerView_Border), 0);
        // The portrait photo leaves the canvas sides to its background, green here, and the border
        // no longer covers it.
        assertTrue(Color.green(drawCanvas(activity).getPixel(2, middle)) > 200);
        activity.findViewById(R.id.llSave).performClick();
        // The last save starts DurationActivity, and polling for that waits out the save.
        MediaFixtures.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DurationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap second = BitmapFactory.decodeFile(BackgroundInitializer.getSlideDir() + "/.1.jpg");
        assertTrue(Color.green(second.getPixel(second.getWidth() / 2, second.getHeight() / 2)) > 200);
        // At the edge of the second frame the pixel is high in green and low in red, so no border
        // was written into it.
        assertTrue(Color.green(second.getPixel(2, middle)) > 200 && Color.red(second.getPixel(2, middle)) < 60);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolsRotateFlipAndBlurFromTheOriginal() throws Exception {
        String path = photo("a.jpg");
        EditorActivity activity = start(path);
        // The blurred background leaves the photo on the canvas as it was loaded.
        assertTrue(BitmapUtil.getResizedBitmap(BitmapFactory.decodeFile(path), 685, 1028).sameAs(shownPhoto(activity)));
        // Each quarter turn swaps width and height: turned right the 300x200 photo is taller than
        // wide, and turned back left it is wider again.
        activity.findViewById(R.id.imageRotateRight).performClick();
        assertTrue(shownPhoto(activity).getWidth() < shownPhoto(activity).getHeight());
        activity.findViewById(R.id.imageRotateLeft).performClick();
        assertTrue(shownPhoto(activity).getWidth() > shownPhoto(activity).getHeight());

        activity.findViewById(R.id.imageFlipH).performClick();
        Bitmap flipped = shownPhoto(activity);
        // After a horizontal flip the blue right half sits at the left edge, ten pixels in.
        assertTrue(Color.blue(flipped.getPixel(10, flipped.getHeight() / 2)) > 200);
        // Rotated right, the blue left half is on top; flipped top to bottom it is below.
        activity.findViewById(R.id.imageRotateRight).performClick();
        activity.findViewById(R.id.imageFlipV).performClick();
        Bitmap turned = shownPhoto(activity);
        assertTrue(Color.red(turned.getPixel(turned.getWidth() / 2, 10)) > 200);

        SeekBar blur = activity.findViewById(R.id.sb_blur);
        // setProgress doesn't call onStopTrackingTouch, so the test calls the listener itself, as
        // the end of a drag would.
        blur.setProgress(6);
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivBackgroundBlur)).getDrawable()).getBitmap();
        // The blurred background keeps the width of the photo resampled to the screen width but
        // differs from it in pixels, so the blur changed it.
        Bitmap photo = BitmapUtil.resampleImage(path, ScreenInfo.screenWidth);
        assertEquals(photo.getWidth(), shown.getWidth());
        assertFalse(photo.sameAs(shown));
    }

    @Test
    public void filtersBackgroundsStickersAndTextGoOnTheCanvas() throws Exception {
        EditorActivity activity = start(photo("a.jpg"));
        // Three quarters across lies in the photo's blue half, and the middle row is inside the
        // wide photo.
        int right = ScreenInfo.screenWidth * 3 / 4, middle = ScreenInfo.screenWidth / 2;
        // With no filter the blue half has almost no red.
        assertTrue(Color.red(drawCanvas(activity).getPixel(right, middle)) < 20);
        tapItem(panelList(activity, R.id.iv_filter, R.id.frame_filter), 0);
        // Red above 30 there shows that the first filter tinted the blue half.
        MediaFixtures.waitFor(() -> Color.red(drawCanvas(activity).getPixel(right, middle)) > 30);

        // Above and below the wide photo: a background entry, then the photo itself.
        RecyclerView backgrounds = panelList(activity, R.id.iv_background, R.id.frame_background);
        tapItem(backgrounds, 1);
        // Two pixels from the top is outside the wide photo, so green there comes from the
        // background drawable that entry 1 sets.
        MediaFixtures.waitFor(() -> Color.green(drawCanvas(activity).getPixel(right, 2)) > 60);
        // Entry 0 passes -1 to updateBackground, so the photo returns behind itself; above the
        // blue half that shows blue with little green.
        tapItem(backgrounds, 0);
        int beside = drawCanvas(activity).getPixel(right, 2);
        assertTrue(Color.blue(beside) > 150 && Color.green(beside) < 20);

        int before = canvas(activity).getChildCount();
        // An emoji tap adds exactly one view to the canvas, at the end of its children.
        tapItem(panelList(activity, R.id.iv_emoji, R.id.frame_emoji), 0);
        assertEquals(before + 1, canvas(activity).getChildCount());
        StickerViewEdit sticker = (StickerViewEdit) canvas(activity).getChildAt(before);
        Bitmap art = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_1);
        // The top-left corner of the art when centred in the sticker view; a down touch there
        // takes the sticker off the canvas, as the count then shows.
        float x = (sticker.getWidth() - art.getWidth()) / 2f, y = (sticker.getHeight() - art.getHeight()) / 2f;
        long now = SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(before, canvas(activity).getChildCount());

        openTab(activity, R.id.iv_addtext);
        EditText text = activity.findViewById(R.id.et_text);
        // With the field empty, Add leaves the canvas unchanged.
        activity.findViewById(R.id.btn_add_text).performClick();
        assertEquals(before, canvas(activity).getChildCount());
        text.setText("Hello");
        activity.findViewById(R.id.btn_add_text).performClick();
        // With text typed, Add puts a StickerViewEdit at the index the emoji had.
        assertTrue(canvas(activity).getChildAt(before) instanceof StickerViewEdit);
    }

    @Test
    public void backClosesThePanelThenAsksAndNoListFinishes() throws Exception {
        EditorActivity activity = start(photo("a.jpg"));
        // The first back press closes the open panel: the flipper returns to child 0 and the
        // activity stays.
        activity.onBackPressed();
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.view_flipper_editor)).getDisplayedChild());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        // The second back press asks for confirmation in an AlertDialog, whose positive button
        // finishes the editor.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // Without a photo_id_list extra, the editor finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(EditorActivity.class, new Intent()).setup().get().isFinishing());
    }
}
