/*
 * Stand-in for MPAndroidChart v2's BarChart (the library is not served here): a plain view that
 * draws one bar per entry, scaled to the largest value, with its x label under or over the bars.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * The description is stored but never drawn here, unlike MPAndroidChart, which paints it on
     * the chart.
     */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /**
     * This stub ignores the duration and only redraws, unlike MPAndroidChart, which animates the
     * bars growing along the y axis.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.xVals.isEmpty()) {
            return;
        }
        float max = 0;
        for (BarEntry entry : data.dataSet.entries) {
            max = Math.max(max, entry.value);
        }
        float text = paint.getTextSize() * 1.5f;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = bottom ? 0 : text;
        float chartHeight = getHeight() - text;
        float slot = (float) getWidth() / data.xVals.size();
        int[] colors = data.dataSet.colors;
        for (BarEntry entry : data.dataSet.entries) {
            float height = max <= 0 ? 0 : chartHeight * entry.value / max;
            paint.setColor(colors[entry.xIndex % colors.length]);
            float left = entry.xIndex * slot + slot * 0.15f;
            canvas.drawRect(left, top + chartHeight - height, left + slot * 0.7f, top + chartHeight, paint);
        }
        paint.setColor(0xFF000000);
        for (int i = 0; i < data.xVals.size(); i++) {
            canvas.drawText(String.valueOf(data.xVals.get(i)), i * slot + slot * 0.15f,
                    bottom ? getHeight() - text / 4 : text * 0.75f, paint);
        }
    }
}
