/*
 * Growable int array with public backing storage, where only the first size entries of values are
 * meaningful.
 */
package com.filter.apply.graphics;

public final class IntList {

    public int[] values = new int[8];
    public int size = 0;

    public final void add(int value) {
        // grow to twice the size when full
        if (values.length == size)
            System.arraycopy(values, 0, values = new int[size + size], 0, size);
        values[size++] = value;
    }

    public final void clear() {
        size = 0;
        // Shrinks back to the initial capacity of 8 after growth.
        if (values.length != 8) {
            values = new int[8];
        }
    }

}
