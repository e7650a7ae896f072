/*
 * Draws one bitmap over the whole view, scaled to fit and offset by dragging, and handles touch
 * itself. In edit mode, a press on the delete mark fires a delete; a press on the bitmap fires an
 * edit; moving past the touch slop drags it. Subclasses draw over the bitmap in drawContent and
 * can override fireDelete, fireEdit and fireTap, which BubbleTextView uses to reach its own
 * listener. Presses outside the bitmap are declined, so views below can take them.
 */
package com.tool.av.video.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** A draggable bitmap over a full-size transparent view. In edit mode it shows a frame and a delete mark. */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();
        void onEdit(StickerView v);
        void onTop(StickerView v);
    }

    /**
     * Pixels per dp, used for the mark radius and the stroke widths.
     */
    protected final float density = getResources().getDisplayMetrics().density;
    /**
     * Shared by the bitmap and the edit frame, so onDraw sets style and colour again before each
     * edit shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Distance a press must move before it counts as a drag.
     */
    private final int slop;
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener listener;
    /**
     * dx and dy are the drag offset added up from the centred position. downX and downY hold the
     * press point, and lastX and lastY the previous move point.
     */
    private float dx, dy, downX, downY, lastX, lastY;
    /**
     * pressed is true from a down on the bitmap until up or cancel; dragging turns true once the
     * slop is passed.
     */
    private boolean pressed, dragging;

    public StickerView(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** The bitmap's rectangle: centred, at most half the view in each direction, moved by the drag offset. */
    protected RectF rect() {
        if (bitmap == null) return new RectF();
        // The bitmap is never scaled up. A 400×600 bitmap in a 1000×800 view gets s = min(1, 1.25,
        // 0.67) = 0.67, so it is drawn at 267×400 with its left edge at 367 plus dx.
        float s = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
        float l = (getWidth() - w) / 2 + dx, t = (getHeight() - h) / 2 + dy;
        return new RectF(l, t, l + w, t + h);
    }

    private float markRadius() {
        // 10 dp, which is 30 px at density 3.
        return 10 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        RectF r = rect();
        // The subclass content is drawn right after the bitmap; the frame and mark follow only in
        // edit mode.
        canvas.drawBitmap(bitmap, null, r, paint);
        drawContent(canvas, r);
        if (!inEdit) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
        // The cross arms reach m / 2.5 from the corner, inside the red circle centred on the
        // top-left corner.
        float m = markRadius(), x = m / 2.5f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(r.left, r.top, m, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(r.left - x, r.top - x, r.left + x, r.top + x, paint);
        canvas.drawLine(r.left - x, r.top + x, r.left + x, r.top - x, paint);
    }

    /** Hook for subclasses to draw over the bitmap. */
    protected void drawContent(Canvas canvas, RectF r) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = false;
                if (bitmap == null) return false;
                RectF r = rect();
                // The mark is tested first, with a hit radius 1.5 times its drawn radius, so the
                // part of it outside the bitmap still counts.
                if (inEdit && Math.hypot(x - r.left, y - r.top) <= markRadius() * 1.5f) {
                    fireDelete();
                    return true;
                }
                // Returning false for a press outside the bitmap lets the event go to other views.
                if (!r.contains(x, y)) return false;
                pressed = true;
                dragging = false;
                downX = lastX = x;
                downY = lastY = y;
                // Fires on every press on the bitmap, before it is known whether the gesture is a
                // tap or a drag.
                fireEdit();
                return true;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 8, a move 10 px from the press point starts the drag. lastX still
                // equals downX at that moment, so the first step adds the whole 10 px.
                if (pressed && !dragging) dragging = Math.hypot(x - downX, y - downY) > slop;
                if (pressed && dragging) {
                    dx += x - lastX;
                    dy += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A press released without crossing the slop counts as a tap.
                if (pressed && !dragging) fireTap();
                pressed = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                return true;
        }
        return true;
    }

    protected void fireDelete() {
        if (listener != null) listener.onDeleteClick();
    }

    protected void fireEdit() {
        if (listener != null) {
            listener.onEdit(this);
            listener.onTop(this);
        }
    }

    /** Called on a tap (down and up without a drag) on the bitmap. */
    protected void fireTap() {
    }
}
