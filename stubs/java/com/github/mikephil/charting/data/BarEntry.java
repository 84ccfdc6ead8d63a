/*
 * Stand-in for MPAndroidChart v2's BarEntry (the library is not served here): one bar's value at
 * its x index.
 */
package com.github.mikephil.charting.data;

public class BarEntry {
    public final float value;
    public final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
