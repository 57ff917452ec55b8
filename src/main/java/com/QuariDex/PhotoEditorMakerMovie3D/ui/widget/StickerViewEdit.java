/*
 * Keeps one bitmap at a stored left/top offset. That offset is centred the first time the view has
 * a width and is then moved by the finger's travel on each move event. The down event decides the
 * gesture. Touches near the corner controls go to the OperationListener as delete or top. A touch
 * on the body while not editing asks the listener to start editing. Any other down is declined,
 * which ends this view's part in that gesture. The listener must be set before the first touch on
 * a control or on the body.
 */
package com.QuariDex.PhotoEditorMakerMovie3D.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the editor's canvas: its bitmap, first centred, dragged by touch. In edit mode it
 * shows its frame, a delete control at the top left and a bring-to-top control at the top right.
 */
public class StickerViewEdit extends View {
    private Bitmap bitmap;
    /**
     * Offsets are in view pixels. They stay 0 until getBitmapRect first centres them.
     */
    private float left;
    private float top;
    private boolean inEdit;
    /**
     * This is set only once, so later layouts do not re-centre a sticker that has been dragged.
     */
    private boolean placed;
    /**
     * This is the last touch point, used to turn each move event into a delta.
     */
    private float lastX;
    private float lastY;
    private OperationListener operationListener;
    private final float controlRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerViewEdit stickerViewEdit);

        void onTop(StickerViewEdit stickerViewEdit);
    }

    public StickerViewEdit(Context context) {
        this(context, true);
    }

    public StickerViewEdit(Context context, boolean isImage) {
        super(context);
        // The control radius is 12 dp, so 24 px at density 2.
        controlRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.rgb(229, 57, 53));
        topPaint.setColor(Color.rgb(67, 160, 71));
    }

    public void setImageResource(int resourceId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, int statusBarHeight) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * Centres lazily on the first call after layout. For example, a 100x60 bitmap in a 400x300
     * view gets left 150 and top 120. Before layout it returns the rect at 0,0 without setting
     * placed, so centring still happens later. The bitmap must be non-null.
     */
    private RectF getBitmapRect() {
        if (!placed && getWidth() > 0) {
            left = (getWidth() - bitmap.getWidth()) / 2f;
            top = (getHeight() - bitmap.getHeight()) / 2f;
            placed = true;
        }
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF rect = getBitmapRect();
        canvas.drawBitmap(bitmap, rect.left, rect.top, null);
        if (inEdit) {
            canvas.drawRect(rect, framePaint);
            // Each circle's centre sits on a top corner, so half of every circle lies outside the
            // bitmap.
            canvas.drawCircle(rect.left, rect.top, controlRadius, deletePaint);
            canvas.drawCircle(rect.right, rect.top, controlRadius, topPaint);
        }
    }

    private boolean isNear(float x, float y, float cx, float cy) {
        // A hit is anything within 1.5 radii of the corner, so 36 px at density 2. This is wider
        // than the drawn circle.
        return Math.hypot(x - cx, y - cy) <= controlRadius * 1.5f;
    }

    /** Touches outside the sticker and its controls go on to the views below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        RectF rect = getBitmapRect();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Controls are tested before the body, and delete before top. A touch near the
                // top-left corner therefore deletes even though it also lies inside the bitmap.
                if (inEdit && isNear(x, y, rect.left, rect.top)) {
                    operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && isNear(x, y, rect.right, rect.top)) {
                    operationListener.onTop(this);
                    return true;
                }
                // Returning false on the down event means this view gets none of the gesture's
                // later events.
                if (!rect.contains(x, y)) {
                    return false;
                }
                // A first tap on a sticker that is not in edit only notifies the listener, yet the
                // drag still starts from this point.
                if (!inEdit) {
                    operationListener.onEdit(this);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves apply whether or not the sticker is in edit. The offset grows by the
                // finger's travel since the last event.
                left += x - lastX;
                top += y - lastY;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
