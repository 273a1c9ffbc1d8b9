// Stand-in for the colour picker's ColorPickerView (not served here): a grid of colour swatches, of
// which one is selected; tapping a swatch selects it and tells the listener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerView extends GridLayout {

    /** The wheel's look; the stand-in shows one swatch grid for each. */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private static final int COLUMNS = 7;

    private final int[] colors;
    private final View[] swatches;
    private final OnColorSelectedListener listener;
    private final int ring;
    private int selected;

    /** Offers {@code density} hues around the colour wheel, then black, grey and white. */
    public ColorPickerView(Context context, int density, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        setColumnCount(COLUMNS);
        colors = new int[density + 3];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        colors[density] = Color.BLACK;
        colors[density + 1] = Color.GRAY;
        colors[density + 2] = Color.WHITE;
        swatches = new View[colors.length];
        int size = Math.round(36 * getResources().getDisplayMetrics().density);
        ring = size / 8;
        for (int i = 0; i < colors.length; i++) {
            final int index = i;
            View swatch = new View(context);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (ColorPickerView.this.listener != null) {
                        ColorPickerView.this.listener.onColorSelected(colors[index]);
                    }
                }
            });
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            addView(swatch, params);
            swatches[i] = swatch;
        }
        select(0);
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < swatches.length; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(colors[i]);
            // The selected swatch has a thick dark ring; the others a thin grey one, so white shows too.
            shape.setStroke(i == index ? ring : 1, i == index ? Color.DKGRAY : Color.LTGRAY);
            swatches[i].setBackground(shape);
        }
    }

    public int getSelectedColor() {
        return colors[selected];
    }
}
