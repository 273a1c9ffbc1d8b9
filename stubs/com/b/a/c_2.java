// Stand-in for the colour picker's ColorPickerView, com.b.a.c_2 (not served here): a grid of colour
// swatches, of which one is selected; tapping a swatch selects it and tells the listener.
package com.b.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class c_2 extends GridLayout {

    /** The wheel's look (in the library: flower or circle); the stand-in shows one swatch grid for each. */
    public enum a_2 {
        a
    }

    private static final int COLUMNS = 7;

    private final int[] colors;
    private final View[] swatches;
    private final d listener;
    private final int ring;
    private int selected;

    /** Offers {@code density} hues around the colour wheel, then black, grey and white. */
    public c_2(Context context, int density, d listener) {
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
                    if (c_2.this.listener != null) {
                        c_2.this.listener.a(colors[index]);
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
