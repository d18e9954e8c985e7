/*
 * Draws a key as an ImageView that paints its own text label, centered both ways over its
 * background. onMeasure makes the key 1.5 times as tall as it is wide, capped by the available
 * height. onSizeChanged then derives the font size and text position from the final size, and
 * updateText recomputes the baseline and redraws.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

final class KeyButton extends ImageView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //View widht
    private int viewWidth;
    //View Height
    private int viewHeight;
    //Button text
    private String text;
    // Text position
    private float textX;
    private float textY;
    /**
     * Vertical centering never uses a text height greater than this character's height; it is also
     * the initial label.
     */
    private final static String measureChar = "W";
    private static float heightRatio = 1.5f;
    // highlighted
    boolean highlighted;


    private int getViewWidth() {
        return viewWidth;
    }

    private void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    private int getViewHeight() {
        return viewHeight;
    }

    private void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public final void setHighlighted(boolean b) {
        highlighted = b;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public KeyButton(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        updateText(measureChar);
        // not highlighted by default
    }

    private void setBold(boolean isBold) {
        if (paint != null) {
            paint.setFakeBoldText(isBold);
        }
    }

    /**
     * 高度取宽度的1.5倍，但不超过可用高度
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The width always takes the full spec size. A width of 200 gives a preferred height of
        // 300, which is kept if the spec allows 400 but cut to 280 if that is the limit.
        int preferredWidth = maxWidth;
        // ratio between height and width

        int preferredHeight = (int) (preferredWidth * heightRatio);
        // If preferred height exceeds max, return max size.
        if (preferredHeight >= maxHeight) {
            this.setMeasuredDimension(maxWidth, maxHeight);
        } else {
            this.setMeasuredDimension(maxWidth, preferredHeight);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // The font size is 5/12 of the height in integer math, so 128 pixels gives 53.
        paint.setTextSize(viewHeight * 5 / (5 + 7));
        // The paint aligns text at its center, so x is the middle of the view.
        textX = viewWidth / 2;
        // The constructor computed the baseline while the height was still 0, so it is recomputed
        // once the real size is known.
        updateTextPosition();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(text, textX, textY, paint);
    }

    public final void setText(String text) {
        updateText(text);
    }

    private void resetPaint() {
        // Replaces the paint with a fresh one in the constructor's state and resets the label to
        // W.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        updateText(measureChar);
    }

    void updateText(String text) {
        this.text = text;
        updateTextPosition();
        invalidate();
    }

    private void updateTextPosition() {
        float baseLine = calcBaseline(text);
        textY = baseLine;
    }

    private float calcBaseline(String actualValue) {
        // calculate baseline of given text, height is local height, not parent height
        Rect rect = new Rect();
        paint.getTextBounds(actualValue, 0, actualValue.length(), rect);
        int availHeight = viewHeight;
        int actualHeight = Math.abs(rect.height());
        paint.getTextBounds("W", 0, 1, rect);
        int measureCharHeight = Math.abs(rect.height());
        // Caps the measured height at the height of W. A view height of 128 and a glyph height of
        // 38 give a margin of 90 and a baseline of 128 - 45 = 83, which centers the glyph box.
        int targetHeight = actualHeight <= measureCharHeight ? actualHeight : measureCharHeight;
        int margin = availHeight - targetHeight;
        float baseline = availHeight - margin / 2;
        return baseline;
    }
}
