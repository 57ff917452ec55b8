/*
 * Replaces the shared list panel with an inflated text-entry layout. Each tap on its add button
 * passes the EditText itself to the editor's addStickerText.
 */
package com.QuariDex.VideoMakerFrame.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.QuariDex.VideoMakerFrame.R;

/**
 * The editor's text panel: the typed text is added to the photo as a sticker.
 */
public class TextFragment extends EditorPanelFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        final EditText editText = view.findViewById(R.id.et_text);
        Button addButton = view.findViewById(R.id.btn_add_text);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is handed over rather than its text, so the editor reads the field at
                // tap time; the editor test shows that an empty field adds no sticker.
                getEditor().addStickerText(editText);
            }
        });
        return view;
    }
}
