/*
 * Stand-in for MPAndroidChart v2's BarDataSet (the library is not served here): the bars and the
 * colours they cycle through.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    public final List<BarEntry> entries;
    public final String label;
    public int[] colors = {0xFF1E88E5};

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
