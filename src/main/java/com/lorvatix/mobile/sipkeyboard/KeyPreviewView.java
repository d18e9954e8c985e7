/*
 * Paints one string in bold black on top of the ImageView's own drawing. The text size is three
 * quarters of the view width, the text is centered horizontally, and its baseline sits one text
 * size below the top; a width of 120 gives size 90 at x 60, y 90. setAlpha fades the text along
 * with the image.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * 输入时， 键上方的字符背景
 * ImageView 继承自 View
 * 通过ImageView 的Draw方法， 实现弹出键盘
 */
final class KeyPreviewView extends ImageView {
    // key pop
    private Paint paint;
    private String text;

    private KeyPreviewView(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        int textSize = getWidth() * 3 / 4;
        paint.setTextSize(textSize);
        int x = getWidth() / 2;
        int y = textSize;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        super.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    /**
     * draw 的时候使用
     */
    private void setText(String text) {
        this.text = text;
    }
}
