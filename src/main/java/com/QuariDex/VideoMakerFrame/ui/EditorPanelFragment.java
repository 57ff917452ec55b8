/*
 * Gives the editor's panels one shared shape. A subclass fills drawableIds in its constructor,
 * then onCreateView builds a horizontal RecyclerView over that array, backed by a ThemeAdapter
 * whose taps come back to this fragment's onItemClick. Subclasses override onItemClick to call
 * into the hosting EditorActivity through getEditor. show commits a transaction through the parent
 * fragment manager, and getShowFragment reads visibility back as the inverse of isHidden.
 */
package com.QuariDex.VideoMakerFrame.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuariDex.VideoMakerFrame.R;
import com.QuariDex.VideoMakerFrame.ui.adapter.ThemeAdapter;

/**
 * A panel of the editor, added hidden and shown once its tab is first opened: a horizontal list
 * of its drawables, whose taps go to onItemClick.
 */
public class EditorPanelFragment extends Fragment implements ThemeAdapter.OnItemClickListener {
    /**
     * Must be set before onCreateView runs, since the adapter takes this array as it stands and
     * its length sets the item count; subclasses that keep this onCreateView set it in their
     * constructor.
     */
    protected int[] drawableIds;

    public boolean getShowFragment() {
        return !isHidden();
    }

    public void show() {
        getParentFragmentManager().beginTransaction().show(this).commit();
    }

    /**
     * The cast ties these panels to EditorActivity: hosted anywhere else it throws
     * ClassCastException, and getActivity returns null while the fragment is detached.
     */
    protected EditorActivity getEditor() {
        return (EditorActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter takes the selected colour first and then the normal one, so bottomstripup
        // marks the tapped item and colorPrimaryDark all the others.
        list.setAdapter(new ThemeAdapter(context, drawableIds, this,
                getResources().getColor(R.color.bottomstripup), getResources().getColor(R.color.colorPrimaryDark), false, true));
        return list;
    }

    /**
     * Does nothing here, so a tap on a panel that doesn't override it still moves the highlight
     * but changes nothing on the canvas.
     */
    @Override
    public void onItemClick(int position) {
    }
}
