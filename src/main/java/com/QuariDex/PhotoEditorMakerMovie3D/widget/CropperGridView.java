/*
 * Draws two vertical and two horizontal white lines, 2 px wide, but only while showGrid is true.
 * setShowGrid redraws at once.
 */
package com.QuariDex.PhotoEditorMakerMovie3D.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Lines at the thirds of the view, drawn while shown.
 */
public class CropperGridView extends View {
    private final Paint paint = new Paint();
    private boolean showGrid;

    public CropperGridView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showGrid) {
            return;
        }
        for (int i = 1; i < 3; i++) {
            // For a 300x600 view the lines fall at x 100 and 200 and at y 200 and 400. Dividing by
            // 3f keeps fractions for sizes not divisible by three.
            float x = getWidth() * i / 3f;
            float y = getHeight() * i / 3f;
            canvas.drawLine(x, 0, x, getHeight(), paint);
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
