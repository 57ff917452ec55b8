/*
 * Sets the home layout and calls ScreenInfo.setup with this activity. The create button opens
 * GalleryActivity.
 */
package com.QuariDex.VideoMakerFrame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.QuariDex.VideoMakerFrame.gallery.GalleryActivity;
import com.QuariDex.VideoMakerFrame.system.ScreenInfo;

/**
 * The launcher's home screen: the app's name and the button that starts a new video.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs on every creation of the activity, including recreation, before the button can
        // be pressed.
        ScreenInfo.setup(this);
        findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        });
    }
}
