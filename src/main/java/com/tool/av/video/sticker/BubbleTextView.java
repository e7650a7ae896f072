/*
 * Extends StickerView in two ways. It draws text over the bitmap through the drawContent hook, and
 * it also forwards delete, edit and tap events to its own listener. The text is stored exactly as
 * set; drawing falls back to a default prompt when it is null or empty, and shrinks the font to
 * fit.
 */
package com.tool.av.video.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

/** A sticker whose bitmap is a bubble with a line of text centred on it. A tap calls onClick. */
public class BubbleTextView extends StickerView {

    /**
     * Separate from StickerView's listener: a view can have both, and each one that is set gets
     * called.
     */
    public interface OperationListener {
        void onDeleteClick();
        void onEdit(BubbleTextView v);
        void onTop(BubbleTextView v);
        void onClick(BubbleTextView v);
    }

    private static final String DEFAULT_TEXT = "点击输入文字";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OperationListener listener;
    private String text;

    public BubbleTextView(Context context, int textColor, long id) {
        super(context);
        // The CENTER alignment makes drawText treat its x as the middle of the text.
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** The text set with setText, or null if none was set. */
    public String getText() {
        return text;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void drawContent(Canvas canvas, RectF r) {
        // The default prompt is only drawn; getText still returns null or the empty string.
        String s = text == null || text.isEmpty() ? DEFAULT_TEXT : text;
        // The size restarts at 16 sp on each draw. If the text is wider than 80% of the rectangle,
        // the size shrinks in proportion: 200 px of text in a 200 px wide rect, where the limit is
        // 160, scales the size by 0.8.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        float w = textPaint.measureText(s), max = r.width() * 0.8f;
        if (w > max && w > 0) textPaint.setTextSize(textPaint.getTextSize() * max / w);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically on the
        // rectangle's centre.
        canvas.drawText(s, r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    protected void fireDelete() {
        // StickerView's own listener is called first, then this class's.
        super.fireDelete();
        if (listener != null) listener.onDeleteClick();
    }

    @Override
    protected void fireEdit() {
        super.fireEdit();
        if (listener != null) {
            listener.onEdit(this);
            listener.onTop(this);
        }
    }

    @Override
    protected void fireTap() {
        if (listener != null) listener.onClick(this);
    }
}
