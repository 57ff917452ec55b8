/*
 * Lets the user pick up to 20 device images from the media store, grouped by folder, and hands
 * their file paths to the editor. loadAlbums builds one Album per bucket plus a final synthetic
 * entry whose items are one cover tile per album. The grid starts on that overview, and
 * onItemClick either opens an album or appends the tapped image to a footer strip. The footer
 * strip, selectedItemIds and selectedOrientations stay in the same order, so the delete handler
 * can remove from all three by one shared index. The footer button confirms through the
 * SelectionListener, whose onSelected resolves paths in launchEditor; initState and loadAlbums
 * must run before setupGrid, which reads the overview entry.
 */
package com.QuariDex.VideoMakerFrame.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.QuariDex.VideoMakerFrame.R;
import com.QuariDex.VideoMakerFrame.system.ScreenInfo;
import com.QuariDex.VideoMakerFrame.ui.EditorActivity;
import com.QuariDex.VideoMakerFrame.utils.BackgroundInitializer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Passed to the listener as is; initState sets it to false.
     */
    public boolean multiSelect;
    ImageView backButton;
    private GridView gridView;
    private LinearLayout selectedImagesLayout;
    private GalleryAdapter adapter;
    private TextView headerText;
    private Button footerCountButton;
    /**
     * Real albums come first, ordered by their newest image; after loadAlbums finishes, the last
     * element is the overview entry.
     */
    private List<Album> albums;
    /**
     * Orientation of each picked image, index for index with selectedItemIds and the footer
     * children.
     */
    private List<Integer> selectedOrientations;
    /**
     * Index into albums of the album shown; meaningful only while inAlbumList is false.
     */
    private int currentAlbumIndex;
    /**
     * True while the grid shows album covers, false while it shows one album's images.
     */
    private boolean inAlbumList;
    private List<Integer> selectedItemIds;
    private SelectionListener selectionListener;
    /**
     * Ids handed over by the listener and read by launchEditor.
     */
    private long[] selectedMediaIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        selectedImagesLayout = findViewById(R.id.selected_image_linear);
        headerText = findViewById(R.id.textView_header);
        footerCountButton = findViewById(R.id.button_footer_count);
        footerCountButton.setOnClickListener(this);

        backButton = findViewById(R.id.imageBack);
        backButton.setOnClickListener(this);
        initState();
        loadAlbums();
        setupGrid();

        setSelectionListener(createSelectionListener());
    }

    /**
     * Each selected media id becomes a content URI under the external images collection and is
     * resolved to a file path; ids that resolve to null are dropped, so the editor can get fewer
     * paths than were picked. The list goes out as the "photo_id_list" extra and this screen
     * finishes.
     */
    private void launchEditor() {
        // The temp directory is emptied before paths are collected; the slide directory, where the
        // editor writes its frames, is emptied just before the editor starts.
        BackgroundInitializer.clearDirectory(BackgroundInitializer.getTempDir());

        ArrayList<String> selectedItemFullPaths = new ArrayList<>();
        if (selectedMediaIds != null && selectedMediaIds.length > 0)
            for (long l : selectedMediaIds) {
                String filepath = BackgroundInitializer.getPath(this, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(l)));
                if (filepath != null) {
                    Log.d("GalleryActivity", "----> path: " + filepath);
                    selectedItemFullPaths.add(filepath);
                }
            }

        BackgroundInitializer.clearDirectory(BackgroundInitializer.getSlideDir());
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("photo_id_list", selectedItemFullPaths);
        startActivity(intent);
        finish();
    }

    /**
     * The returned listener stores the ids and then launches the editor; onCreate installs it
     * after the grid is set up, before any tap can confirm.
     */
    SelectionListener createSelectionListener() {
        return new SelectionListener() {
            @Override
            public void onSelected(long[] mediaIds, int[] orientations, boolean multiSelect) {
                selectedMediaIds = mediaIds;
                launchEditor();
            }

            @Override
            public void onCancel() {
            }
        };
    }

    /**
     * Rounds up so a positive size never becomes 0 pixels: 1 dp at density 2.625 gives ceil(2.625)
     * = 3.
     */
    public int dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) Math.ceil(dp * metrics.density);
    }

    /**
     * Builds one tile per image of the album at whichAlbum, in cursor order, so tile i matches
     * mediaIds.get(i) and orientations.get(i); tiles carry an empty name and count and the false
     * flag.
     */
    private List<GalleryItem> buildAlbumItems(int whichAlbum) {
        List<GalleryItem> items = new ArrayList<GalleryItem>();
        Album album = albums.get(whichAlbum);
        List<Integer> mediaIds = album.mediaIds;
        List<Integer> orientations = album.orientations;
        for (int i = 0; i < mediaIds.size(); i++) {
            items.add(new GalleryItem(this, "", "", false, mediaIds.get(i), orientations.get(i)));
        }
        return items;
    }

    private void loadAlbums() {
        albums = new ArrayList<Album>();
        List<Integer> bucketIds = new ArrayList<Integer>();
        String[] columns = new String[]{Media._ID, Media.BUCKET_DISPLAY_NAME,
                Media.BUCKET_ID, Media._ID, Media.ORIENTATION};
        // Sorted newest first, so the first row seen for a bucket is its newest image, which
        // becomes the cover.
        Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                columns, null, null, Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        int bucketIndex = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
        int bucketIdIndex = cursor.getColumnIndex(Media.BUCKET_ID);
        int mediaIdIndex = cursor.getColumnIndex(Media._ID);
        int orientationsIndex = cursor.getColumnIndex(Media.ORIENTATION);
        while (cursor.moveToNext()) {
            Album album = new Album();
            album.bucketId = cursor.getInt(bucketIdIndex);
            // An album for a bucket already seen is found through bucketIds, whose order matches
            // albums. For example, rows (bucket A, id 5), (B, 3), (A, 2) give A with ids [5, 2]
            // and cover 5, then B with [3] and cover 3.
            if (bucketIds.contains(album.bucketId)) {
                album = albums.get(bucketIds.indexOf(album.bucketId));
                album.mediaIds.add(cursor.getInt(mediaIdIndex));
            } else {
                album.name = cursor.getString(bucketIndex);
                bucketIds.add(album.bucketId);
                album.coverId = cursor.getInt(mediaIdIndex);
                album.mediaIds.add(cursor.getInt(mediaIdIndex));
                albums.add(album);
            }
            // Added in both branches so orientations stays index-aligned with mediaIds.
            album.orientations.add(cursor.getInt(orientationsIndex));
        }
        List<GalleryItem> allAlbumItem = new ArrayList<GalleryItem>();
        for (int i = 0; i < albums.size(); i++) {
            // Overview tile for album i holds its name, its image count as text, the true flag,
            // its cover id and the cover's orientation, which is orientations.get(0) because the
            // cover was the first row added.
            allAlbumItem.add(new GalleryItem(this, albums.get(i).name,
                    albums.get(i).mediaIds.size() + "",
                    true,
                    albums.get(i).coverId, albums
                    .get(i).orientations.get(0)));
        }
        // The last entry holds one item per album for the album overview.
        albums.add(new Album());
        albums.get(albums.size() - 1).items = allAlbumItem;
        // The loop stops before the overview entry, which already has its items.
        for (int i = 0; i < albums.size() - 1; i++) {
            albums.get(i).items = buildAlbumItems(i);
        }
        cursor.close();
    }

    private void setupGrid() {
        gridView = findViewById(R.id.gridView);
        // Three columns with four 1 dp gaps: a 1080 px screen at density 3 gives (1080 - 4 * 3) /
        // 3 = 356 px.
        int columnWidth = (ScreenInfo.screenWidth - dpToPx(1.f) * 4) / 3;
        // The grid starts on the overview tiles, matching inAlbumList = true from initState.
        adapter = new GalleryAdapter(this, albums.get(albums.size() - 1).items, columnWidth);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Scans the real albums only, skipping the overview entry, and returns (album index, item
     * index) of the first tile with this media id, or null when none matches.
     */
    Point findItemPosition(long mediaId) {
        for (int k = 0; k < albums.size() - 1; k++) {
            List<GalleryItem> items = albums.get(k).items;
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).mediaId == mediaId) {
                    return new Point(k, j);
                }
            }
        }
        return null;
    }

    /**
     * Resets the selection lists; must run before any click handler touches them.
     */
    public void initState() {
        inAlbumList = true;
        multiSelect = false;
        selectedItemIds = new ArrayList<Integer>();
        selectedOrientations = new ArrayList<Integer>();
    }

    void confirmSelection() {
        int selectedCount = selectedItemIds.size();
        // With nothing picked, a centered toast asks for one image and the listener is not called.
        if (selectedCount == 0) {
            Toast toast = Toast.makeText(
                    GalleryActivity.this,
                    getString(R.string.gallery_select_one),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }

        // The boxed lists are copied into primitive arrays in the same order for the listener.
        long[] mediaIds = new long[selectedCount];
        for (int i = 0; i < selectedCount; i++) {
            mediaIds[i] = selectedItemIds.get(i);
        }

        int[] orientations = new int[selectedCount];
        for (int i = 0; i < selectedCount; i++) {
            orientations[i] = selectedOrientations.get(i);
        }

        selectionListener.onSelected(mediaIds, orientations, multiSelect);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onBackPressed() {
        // On the overview, back cancels through the listener and leaves the screen; inside an
        // album it only returns to the overview tiles.
        if (inAlbumList) {
            selectionListener.onCancel();
            super.onBackPressed();
        } else {
            adapter.items = albums.get(albums.size() - 1).items;
            adapter.notifyDataSetChanged();
            gridView.smoothScrollToPosition(0);
            inAlbumList = true;
            headerText.setText(getString(R.string.gallery_select_an_album));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_footer_count:
                confirmSelection();
                break;
            case R.id.imageBack:
                onBackPressed();
                break;
            case R.id.imageView_delete:
                // The delete icon sits inside a footer item, so its parent is the footer item and
                // the grandparent is the strip; the index is read before the item is removed.
                View parentView = (View) v.getParent();
                ViewGroup viewGroup = (ViewGroup) parentView.getParent();
                int viewIndex = viewGroup.indexOfChild(parentView);
                selectedImagesLayout.removeView(parentView);
                footerCountButton.setText(selectedImagesLayout.getChildCount() + "");
                // remove(int) removes by position and returns the removed id; the same index holds
                // in both lists because footer items, ids and orientations were appended together.
                long mediaId = selectedItemIds.remove(viewIndex);
                selectedOrientations.remove(viewIndex);
                // The tile's count is lowered in the model; the visible cell is updated only when
                // its album is the one shown (same list reference) and its position is on screen.
                Point point = findItemPosition(mediaId);
                if (point != null) {
                    albums.get(point.x).items.get(point.y).selectedCount--;
                    int selectedItemCount = albums.get(point.x).items.get(point.y).selectedCount;
                    if (albums.get(point.x).items == adapter.items) {
                        if (gridView.getFirstVisiblePosition() <= point.y
                                && point.y <= gridView.getLastVisiblePosition()) {
                            // Grid children are indexed from the first visible position.
                            int childIndex = point.y - gridView.getFirstVisiblePosition();
                            if (gridView.getChildAt(childIndex) != null) {
                                TextView countView = gridView
                                        .getChildAt(childIndex)
                                        .findViewById(
                                                R.id.textViewSelectedItemCount);
                                countView.setText(String.valueOf(selectedItemCount));
                                // At zero the badge is hidden but keeps its space (INVISIBLE, not
                                // GONE).
                                if (selectedItemCount <= 0) {
                                    if (countView.getVisibility() == View.VISIBLE) {
                                        countView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Overview tile positions match album indexes, since overview item i was built from
        // albums.get(i).
        if (inAlbumList) {
            adapter.items = albums.get(position).items;
            adapter.notifyDataSetChanged();
            gridView.smoothScrollToPosition(0);
            inAlbumList = false;
            currentAlbumIndex = position;
            headerText.setText(albums.get(position).name);
        } else {
            // The cap counts footer items, so repeated picks of one image also count toward the
            // 20.
            if (selectedImagesLayout.getChildCount() >= 20) {
                Toast toast = Toast.makeText(
                        GalleryActivity.this,
                        String.format(
                                getString(R.string.gallery_no_more),
                                20),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                return;
            }

            final LayoutInflater inflater = LayoutInflater.from(this);
            final View child = inflater.inflate(R.layout.gallery_footer_item, null);

            ImageView imageViewDeleteIcon = child
                    .findViewById(R.id.imageView_delete);
            imageViewDeleteIcon.setOnClickListener(this);
            ImageView imageView = child
                    .findViewById(R.id.imageView);
            // position indexes both the album's mediaIds and adapter.items, since the album tiles
            // were built in mediaIds order.
            int mediaId = albums.get(currentAlbumIndex).mediaIds.get(position);
            selectedItemIds.add(mediaId);
            selectedOrientations.add(albums.get(
                    currentAlbumIndex).orientations
                    .get(position));

            // The path is resolved from the content URI the same way launchEditor does, and the
            // thumbnail is loaded from that path with full disk caching.
            String filepath = BackgroundInitializer.getPath(this, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(mediaId)));
            Glide.with(this)
                    .load(filepath)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);

            selectedImagesLayout.addView(child);
            footerCountButton.setText("" + selectedImagesLayout.getChildCount());

            // The same image can be picked more than once; selectedCount counts every pick and the
            // badge shows it.
            adapter.items.get(position).selectedCount++;
            final TextView countView = view
                    .findViewById(R.id.textViewSelectedItemCount);
            countView.setText(adapter.items.get(position).selectedCount + "");
            if (countView.getVisibility() == View.INVISIBLE) {
                countView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives the confirmed picks as parallel arrays of ids and orientations, or a cancel when
     * the user backs out of the overview.
     */
    public interface SelectionListener {
        public void onSelected(long[] mediaIds, int[] orientations,
                               boolean multiSelect);

        public void onCancel();
    }
}
