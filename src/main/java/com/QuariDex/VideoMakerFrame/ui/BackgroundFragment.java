package com.QuariDex.VideoMakerFrame.ui;

import com.QuariDex.VideoMakerFrame.R;

/**
 * The editor's background panel: the first entry puts the photo itself back behind it, the
 * others a background drawable.
 */
public class BackgroundFragment extends EditorPanelFragment {
    public BackgroundFragment() {
        drawableIds = new int[]{R.drawable.icon_none, R.drawable.bg_1, R.drawable.bg_2,
                R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6};
    }

    @Override
    public void onItemClick(int position) {
        // Position 0 sends -1 instead of its icon id, because updateBackground treats -1 as "show
        // the photo".
        getEditor().updateBackground(position == 0 ? -1 : drawableIds[position]);
    }
}
