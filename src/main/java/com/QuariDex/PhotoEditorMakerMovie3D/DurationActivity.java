/*
 * Shows one seek bar, a label that follows it, and a next button. A single helper turns the bar's
 * position into seconds, and both the label and the extra sent to SelectAudioActivity read from
 * that helper. The label is set once when the screen is created and again on each later change, so
 * it matches the bar before any touch.
 */
package com.QuariDex.PhotoEditorMakerMovie3D;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.QuariDex.VideoMakerFrame.BaseActivity;
import com.QuariDex.VideoMakerFrame.R;
import com.QuariDex.VideoMakerFrame.SelectAudioActivity;

/**
 * Picks how many seconds each photo shows (1 to 10) and hands that on to SelectAudioActivity as
 * "duration_val", a decimal string.
 */
public class DurationActivity extends BaseActivity {
    private SeekBar durationBar;
    private TextView durationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duration);
        durationText = findViewById(R.id.tv_duration);
        durationBar = findViewById(R.id.sb_duration);
        durationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                durationText.setText(getString(R.string.duration_seconds, getSeconds()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // This is needed because onProgressChanged fires only on later changes. Without this call
        // the label would keep the layout's text until the first drag.
        durationText.setText(getString(R.string.duration_seconds, getSeconds()));
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DurationActivity.this, SelectAudioActivity.class);
                // The int is widened to float before String.valueOf, so 3 seconds is sent as
                // "3.0", not "3".
                intent.putExtra("duration_val", String.valueOf((float) getSeconds()));
                startActivity(intent);
            }
        });
    }

    /**
     * Progress 0 maps to 1 second, so a bar at position 4 gives 5. The bar's maximum sets the
     * upper end.
     */
    private int getSeconds() {
        return durationBar.getProgress() + 1;
    }
}
