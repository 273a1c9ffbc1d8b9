// Stand-in for the colour picker's ColorPickerDialogBuilder, com.b.a.a.b_2 (not served here): builds
// a dialog offering a set of colours that hands the chosen one to the listener on its positive button.
package com.b.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.b.a.c_2;
import com.b.a.d;

public class b_2 {

    /** Hues offered when no density is set. */
    private static final int DEFAULT_DENSITY = 8;

    private final Context context;
    private final AlertDialog.Builder builder;
    private int density = DEFAULT_DENSITY;
    private d selectedListener;
    private String positiveText;
    private a_2 positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private b_2(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static b_2 a(Context context) {
        return new b_2(context);
    }

    /** The title. */
    public b_2 a(String title) {
        builder.setTitle(title);
        return this;
    }

    /** The wheel type; the stand-in shows the same swatch grid for each. */
    public b_2 a(c_2.a_2 wheelType) {
        return this;
    }

    /** density(12): twelve hues around the wheel. */
    public b_2 a() {
        density = 12;
        return this;
    }

    /** Told of each colour tapped. */
    public b_2 a(d listener) {
        selectedListener = listener;
        return this;
    }

    /** The positive button, which hands the selected colour to the listener. */
    public b_2 a(String text, a_2 listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** The negative button. */
    public b_2 a(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** Builds the dialog. */
    public AlertDialog b() {
        final c_2 picker = new c_2(context, density, selectedListener);
        builder.setView(picker);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.a(picker.getSelectedColor());
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
