// Stand-in for the colour picker's OnColorSelectedListener, com.b.a.d (not served here): told of
// each colour tapped in the picker, before the dialog's positive button.
package com.b.a;

public interface d {

    default void a(int selectedColor) {
    }
}
