package com.filter.apply.effect.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.filter.apply.render.GlCanvas;
import com.filter.apply.render.Texture;

/**
 * The text, rendered once into a bitmap and drawn centred in the frame.
 */
public final class TextLayer extends Layer {
    private String text;
    private Texture texture;

    public void setText(String text) {
        this.text = text;
        release();
    }

    @Override
    public void draw(GlCanvas c, RectF frame, float progress) {
        if (progress >= endFraction || TextUtils.isEmpty(text)) {
            return;
        }
        if (texture == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xffffffff);
            paint.setTextSize(Math.max(12f, frame.height() / 20f));
            int width = (int) Math.ceil(paint.measureText(text)) + 2;
            int height = (int) Math.ceil(paint.getFontSpacing()) + 2;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawText(text, 1, height - paint.descent() - 1, paint);
            texture = new Texture(bitmap);
            texture.recycleOnRelease = true;
        }
        if (c.upload(texture)) {
            float w = texture.getWidth(), h = texture.getHeight();
            c.drawTexture(texture, new RectF(0, 0, w, h),
                    new RectF(frame.centerX() - w / 2, frame.centerY() - h / 2, frame.centerX() + w / 2, frame.centerY() + h / 2));
        }
    }

    @Override
    public void release() {
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }
}
