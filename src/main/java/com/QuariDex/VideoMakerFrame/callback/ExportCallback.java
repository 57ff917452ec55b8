package com.QuariDex.VideoMakerFrame.callback;

/**
 * Work that BaseActivity.prepareExport runs: onPrepared off the UI thread, then onFinished on it.
 */
public interface ExportCallback {
    /**
     * Called off the UI thread, so it must not touch views.
     */
    void onPrepared(boolean withFrame);

    void onFinished();
}
