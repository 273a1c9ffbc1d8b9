// Stand-in for the crop library's com.oginotihiro.cropview.CropView (not served here): an
// ImageView that shows the image of its source Uri turned by its rotation, marks the centred crop
// of aspect aspectX:aspectY on it, and gives that crop as its output.
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropView extends ImageView {

    /** The source image. */
    public Uri source;
    /** The crop's aspect, aspectX:aspectY (width:height); 0 keeps the whole image. */
    public int aspectX;
    public int aspectY;
    /** The sample size the shown bitmap was decoded with. */
    public int sampleSize;

    private final Paint shade = new Paint();
    private Bitmap bitmap;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        shade.setColor(0x99000000);
    }

    public void setImageRotateBitmap(RotateBitmap rotateBitmap) {
        bitmap = rotateBitmap.rotated();
        setImageBitmap(bitmap);
    }

    /** The crop, in the shown bitmap's pixels. */
    private Rect cropRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = Math.min(width, (int) ((long) height * aspectX / aspectY));
        int cropHeight = Math.min(height, (int) ((long) cropWidth * aspectY / aspectX));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /** The crop of the shown image, or null when there is none. */
    public Bitmap getOutput() {
        if (bitmap == null) {
            return null;
        }
        Rect crop = cropRect();
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getDrawable() == null) {
            return;
        }
        // The image matrix works in the drawable's size, which differs from the bitmap's by density.
        Matrix toView = new Matrix(getImageMatrix());
        toView.preScale(getDrawable().getIntrinsicWidth() / (float) bitmap.getWidth(),
                getDrawable().getIntrinsicHeight() / (float) bitmap.getHeight());
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = new RectF(cropRect());
        toView.mapRect(image);
        toView.mapRect(crop);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(image.left, image.top, image.right, crop.top, shade);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shade);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shade);
        canvas.restore();
    }
}
