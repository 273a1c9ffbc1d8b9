// Stand-in for the colour picker's ColorPickerClickListener, com.b.a.a.a_2 (not served here):
// gets the chosen colour when the dialog's positive button is pressed.
package com.b.a.a;

public interface a_2 {

    void a(int selectedColor);
}
