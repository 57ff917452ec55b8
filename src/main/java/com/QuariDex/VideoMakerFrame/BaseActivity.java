/*
 * Gives subclasses three separate helpers. The first splits export work between a worker thread
 * and the main thread. The second is a progress dialog that is made once and reused. The third
 * asks the media scanner to index a file.
 */
package com.QuariDex.VideoMakerFrame;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.QuariDex.VideoMakerFrame.callback.ExportCallback;

/**
 * Base of the app's screens: runs export work off the UI thread, shows a loading dialog, and
 * tells the media store about files just written.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog loadingDialog;

    /**
     * onPrepared runs on a new thread with its flag set to false. Only after it returns is
     * onFinished posted to the main looper, so onFinished may touch views. If onPrepared throws,
     * onFinished is never posted.
     */
    public void prepareExport(final ExportCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPrepared(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished();
                    }
                });
            }
        }).start();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // setCancelable(false) stops the back key from closing the dialog, so callers must
            // call dismissLoading.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void updateMedia(String path) {
        // With null MIME types the scanner works out the type itself, and with no callback no
        // result is reported.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
    }
}
