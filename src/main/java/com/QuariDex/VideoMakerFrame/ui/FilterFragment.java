package com.QuariDex.VideoMakerFrame.ui;

import com.QuariDex.VideoMakerFrame.R;

/**
 * The editor's filter panel: each entry lays a colour filter over the photo.
 */
public class FilterFragment extends EditorPanelFragment {
    /**
     * The ids are fixed here, so the list always shows these six.
     */
    public FilterFragment() {
        drawableIds = new int[]{R.drawable.filter_1, R.drawable.filter_2, R.drawable.filter_3,
                R.drawable.filter_4, R.drawable.filter_5, R.drawable.filter_6};
    }

    @Override
    public void onItemClick(int position) {
        // position indexes the same array the adapter shows, so it stays in range.
        getEditor().updateFilter(drawableIds[position]);
    }
}
