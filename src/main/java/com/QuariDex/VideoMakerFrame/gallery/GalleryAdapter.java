/*
 * Fills a grid from a public list of GalleryItem objects. When callers change that list, the grid
 * shows the change only after the adapter is notified. Each cell is inflated once and then reused.
 * On every bind the cell's album label, selection badge and thumbnail are reset, and the thumbnail
 * path is resolved from the item's media id.
 */
package com.QuariDex.VideoMakerFrame.gallery;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuariDex.VideoMakerFrame.R;
import com.QuariDex.VideoMakerFrame.utils.BackgroundInitializer;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Square cells of the given width: the image's thumbnail, an album's name and count, and the
 * badge with the number of times the image is selected.
 */
public class GalleryAdapter extends BaseAdapter {
    public List<GalleryItem> items;
    private final Context context;
    private final int columnWidth;

    public GalleryAdapter(Context context, List<GalleryItem> items, int columnWidth) {
        this.context = context;
        this.items = items;
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
            // The size is set only on a fresh view. Recycled views keep it, so every cell is
            // columnWidth square.
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        }
        GalleryItem item = items.get(position);
        TextView albumText = convertView.findViewById(R.id.textView_album);
        // Text and visibility are set on every bind, because a recycled view may still show the
        // previous item's values.
        albumText.setVisibility(item.isAlbum ? View.VISIBLE : View.GONE);
        albumText.setText(item.name + " (" + item.count + ")");
        TextView countView = convertView.findViewById(R.id.textViewSelectedItemCount);
        countView.setText(String.valueOf(item.selectedCount));
        // INVISIBLE keeps the badge's space in the layout, unlike the GONE used for the album
        // label.
        countView.setVisibility(item.selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
        // The media id is appended to the external images URI, and that content URI is resolved to
        // a file path that Glide loads.
        String path = BackgroundInitializer.getPath(context,
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(item.mediaId)));
        // Glide ties the request to this image view, so a recycled cell's earlier load is replaced
        // by this one.
        Glide.with(context).load(path).into((ImageView) convertView.findViewById(R.id.imageView));
        return convertView;
    }
}
