/*
 * Backs each panel's horizontal list with one square ImageView per drawable id, built in code
 * rather than inflated. selectedPosition is the only state that changes. A tap stores the holder's
 * current position, rebinds every item so the backgrounds follow it, and then calls the listener
 * with that position. Because selectedPosition starts at -1, which matches no item, every item
 * shows the normal colour until the first tap.
 */
package com.QuariDex.VideoMakerFrame.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list of drawables. A tap marks that item with the selected colour, the others with
 * the normal one, and tells the listener its position.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
    private final Context context;
    private final int[] drawableIds;
    private final OnItemClickListener listener;
    private final int selectedColor;
    private final int normalColor;
    private int selectedPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ThemeAdapter(Context context, int[] drawableIds, OnItemClickListener listener,
                        int selectedColor, int normalColor, boolean unusedA, boolean unusedB) {
        this.context = context;
        this.drawableIds = drawableIds;
        this.listener = listener;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 64dp in pixels, truncated: at density 2.0 this is 128 pixels, and size / 10 gives 12
        // pixels of padding on each side.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setPadding(size / 10, size / 10, size / 10, size / 10);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        imageView.setImageResource(drawableIds[position]);
        imageView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time, so
                // it reflects where the holder sits in the adapter at that moment.
                selectedPosition = holder.getAdapterPosition();
                // Rebinds every item, not just the new one, so the previously tapped item goes
                // back to normalColor.
                notifyDataSetChanged();
                listener.onItemClick(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
