package com.QuariDex.PhotoEditorMakerMovie3D.ui.edit;

import com.QuariDex.VideoMakerFrame.R;
import com.QuariDex.VideoMakerFrame.ui.EditorPanelFragment;

/**
 * The editor's sticker panel: each entry adds that sticker to the photo.
 */
public class StickerFragment extends EditorPanelFragment {
    public StickerFragment() {
        drawableIds = new int[]{R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
                R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6};
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes drawableIds directly, so the panel may offer only these six
        // entries; a higher position would throw.
        getEditor().addStickerView(drawableIds[position]);
    }
}
