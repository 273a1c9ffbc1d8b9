// Stand-in for the colour picker's ColorPickerClickListener (not served here): gets the chosen
// colour when the dialog's positive button is pressed.
package com.flask.colorpicker.builder;

public interface ColorPickerClickListener {

    void onClick(int selectedColor);
}
