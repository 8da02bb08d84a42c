// Stand-in for MPAndroidChart 2.x's HorizontalBarChart (not served by Maven Central): keeps its
// BarData and draws it plainly as horizontal bars, one group per x index (index 0 at the bottom),
// one bar per dataset in its colour. The left axis' values run along the top, the right axis'
// along the bottom; the x labels stand on the left (BOTTOM) or right (TOP).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class HorizontalBarChart extends BarLineChartBase<BarData> {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean labelsShown(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled()
                && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    @Override
    protected RectF autoContentRect(float w, float h, float legendRoom) {
        XAxis x = getXAxis();
        boolean xLabels = x.isEnabled() && x.isDrawLabelsEnabled();
        float left = dp(8) + (xLabels && x.getPosition() == XAxis.XAxisPosition.BOTTOM ? dp(32) : 0);
        float right = dp(8) + (xLabels && x.getPosition() == XAxis.XAxisPosition.TOP ? dp(32) : 0);
        float top = dp(8) + (labelsShown(getAxisLeft()) ? dp(16) : 0);
        float bottom = dp(8) + legendRoom + (labelsShown(getAxisRight()) ? dp(16) : 0);
        return new RectF(left, top, w - right, h - bottom);
    }

    private float valuePos(RectF content, float value, float min, float max) {
        return content.left + (value - min) / (max - min) * content.width() * phaseY;
    }

    /** Bottom edge of the slot of x index i. */
    private float slotBottom(RectF content, int i) {
        return content.bottom - i * content.height() / xCount();
    }

    @Override
    protected void drawAxes(Canvas canvas, RectF content, float min, float max) {
        drawValueAxis(canvas, getAxisLeft(), content, min, max, true);
        drawValueAxis(canvas, getAxisRight(), content, min, max, false);
        XAxis x = getXAxis();
        if (!x.isEnabled()) {
            return;
        }
        boolean onLeft = x.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineX = onLeft ? content.left : content.right;
        linePaint.setStrokeWidth(dp(1));
        linePaint.setColor(x.getAxisLineColor());
        canvas.drawLine(lineX, content.top, lineX, content.bottom, linePaint);
        textPaint.setTextSize(dp(10));
        textPaint.setColor(x.getTextColor());
        textPaint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float slot = content.height() / xCount();
        // A labelsToSkip of -1, the XAxis default, gives a step of 1 here, so every x label is
        // drawn however crowded. MPAndroidChart instead works out how many labels to skip from the
        // label height and the content height.
        int step = Math.max(x.getLabelsToSkip(), 0) + 1;
        for (int i = 0; i < data.getXValCount(); i += step) {
            float bottom = slotBottom(content, i);
            if (x.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, bottom, content.right, bottom, linePaint);
            }
            if (x.isDrawLabelsEnabled()) {
                float tx = onLeft ? content.left - dp(4) : content.right + dp(4);
                canvas.drawText(data.getXVals().get(i), tx, bottom - slot / 2 + dp(3), textPaint);
            }
        }
    }

    private void drawValueAxis(Canvas canvas, YAxis axis, RectF content, float min, float max,
                               boolean top) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float edge = top ? content.top : content.bottom;
        // Outside the top edge or inside the bottom one, labels stand above the edge.
        float textY = (top == outside) ? edge - dp(4) : edge + dp(12);
        linePaint.setStrokeWidth(dp(1));
        textPaint.setTextSize(dp(10));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : axisValues(axis, min, max)) {
            float px = valuePos(content, v, min, max);
            if (axis.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                canvas.drawLine(px, content.top, px, content.bottom, linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(format(v), px, textY, textPaint);
            }
        }
        linePaint.setColor(axis.getAxisLineColor());
        canvas.drawLine(content.left, edge, content.right, edge, linePaint);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content, float min, float max) {
        int sets = data.getDataSetCount();
        float slot = content.height() / xCount();
        // Bars of one group share 80% of the slot; the first dataset is the lowest bar.
        float bar = slot * 0.8f / Math.max(sets, 1);
        float base = valuePos(content, Math.max(min, 0f), min, max);
        textPaint.setTextSize(dp(9));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int k = 0; k < sets; k++) {
            IBarDataSet set = data.getDataSets().get(k);
            if (!set.isVisible()) {
                continue;
            }
            fillPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float bottom = slotBottom(content, e.getXIndex()) - slot * 0.1f - k * bar;
                float end = valuePos(content, e.getVal(), min, max);
                canvas.drawRect(Math.min(base, end), bottom - bar, Math.max(base, end), bottom, fillPaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(format(e.getVal()), Math.max(base, end) + dp(2),
                            bottom - bar / 2 + dp(3), textPaint);
                }
            }
        }
    }
}
