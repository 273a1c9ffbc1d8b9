// Stand-in for the sticker library's com.xiaopo.flying.sticker.TextSticker (not served here): a
// sticker box that draws its text with its paint and alignment; resizeText() fits the text to the box.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {

    /** The paint the text is drawn with. */
    public final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /** The text's alignment in the box. */
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public String text;

    private final int boxWidth;
    private final int boxHeight;
    private final float minTextSize;
    private StaticLayout layout;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        boxWidth = Math.round(240 * density);
        boxHeight = Math.round(80 * density);
        minTextSize = 6 * density;
        textPaint.setTextSize(boxHeight);
    }

    @Override
    public int getWidth() {
        return boxWidth;
    }

    @Override
    public int getHeight() {
        return boxHeight;
    }

    /** Fits the text to the box: the largest text size, from the box height down, whose lines fit. */
    public void resizeText() {
        float size = boxHeight;
        layout = makeLayout(size);
        while (layout.getHeight() > boxHeight && size > minTextSize) {
            size = Math.max(minTextSize, size - 2);
            layout = makeLayout(size);
        }
    }

    private StaticLayout makeLayout(float textSize) {
        textPaint.setTextSize(textSize);
        String shown = text == null ? "" : text;
        return StaticLayout.Builder.obtain(shown, 0, shown.length(), textPaint, boxWidth).setAlignment(alignment).build();
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            resizeText();
        }
        canvas.save();
        canvas.translate(0, (boxHeight - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
