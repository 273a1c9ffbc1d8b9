// Stand-in for the colour picker's OnColorSelectedListener (not served here): told of each colour
// tapped in the picker, before the dialog's positive button.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    default void onColorSelected(int selectedColor) {
    }
}
