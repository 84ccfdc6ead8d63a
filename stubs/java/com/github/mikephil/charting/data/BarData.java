/*
 * Stand-in for MPAndroidChart v2's BarData (the library is not served here): the x labels and the
 * data set drawn over them.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
    public final List<String> xVals;
    public final BarDataSet dataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }
}
