// Stand-in for MPAndroidChart 2.x's LineChart (not served by Maven Central): keeps its LineData and
// draws each visible dataset plainly as a polyline (or smoothed curve), filled below if asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean labelsShown(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled()
                && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    @Override
    protected RectF autoContentRect(float w, float h, float legendRoom) {
        XAxis x = getXAxis();
        boolean xLabels = x.isEnabled() && x.isDrawLabelsEnabled();
        float left = dp(8) + (labelsShown(getAxisLeft()) ? dp(32) : 0);
        float right = dp(8) + (labelsShown(getAxisRight()) ? dp(32) : 0);
        float top = dp(8) + (xLabels && x.getPosition() == XAxis.XAxisPosition.TOP ? dp(16) : 0);
        float bottom = dp(8) + legendRoom
                + (xLabels && x.getPosition() == XAxis.XAxisPosition.BOTTOM ? dp(16) : 0);
        return new RectF(left, top, w - right, h - bottom);
    }

    private float xPos(RectF content, int xIndex) {
        int n = xCount();
        return n <= 1 ? content.left : content.left + xIndex * content.width() / (n - 1);
    }

    private float yPos(RectF content, float value, float min, float max) {
        return content.bottom - (value - min) / (max - min) * content.height() * phaseY;
    }

    @Override
    protected void drawAxes(Canvas canvas, RectF content, float min, float max) {
        drawYAxis(canvas, getAxisLeft(), content, min, max, true);
        drawYAxis(canvas, getAxisRight(), content, min, max, false);
        XAxis x = getXAxis();
        if (!x.isEnabled()) {
            return;
        }
        boolean bottom = x.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? content.bottom : content.top;
        linePaint.setStrokeWidth(dp(1));
        linePaint.setColor(x.getAxisLineColor());
        canvas.drawLine(content.left, lineY, content.right, lineY, linePaint);
        textPaint.setTextSize(dp(10));
        textPaint.setColor(x.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        int step = x.getLabelsToSkip() + 1;
        if (x.getLabelsToSkip() < 0) {
            // as many labels as fit, each with room for the label spacing around it
            float room = dp(6) * (4 + x.getSpaceBetweenLabels());
            step = Math.max(1, (int) Math.ceil(xCount() * room / content.width()));
        }
        for (int i = 0; i < data.getXValCount(); i += step) {
            float px = xPos(content, i);
            if (x.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                canvas.drawLine(px, content.top, px, content.bottom, linePaint);
            }
            if (x.isDrawLabelsEnabled()) {
                float ty = bottom ? content.bottom + dp(12) : content.top - dp(4);
                canvas.drawText(data.getXVals().get(i), px, ty, textPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF content, float min, float max, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float edge = left ? content.left : content.right;
        linePaint.setStrokeWidth(dp(1));
        textPaint.setTextSize(dp(10));
        textPaint.setColor(axis.getTextColor());
        // Labels outside the left edge or inside the right one end at the edge; others start there.
        boolean endAtEdge = left == outside;
        textPaint.setTextAlign(endAtEdge ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = endAtEdge ? edge - dp(4) : edge + dp(4);
        for (float v : axisValues(axis, min, max)) {
            float py = yPos(content, v, min, max);
            if (axis.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, py, content.right, py, linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(format(v), textX, outside ? py + dp(3) : py - dp(2), textPaint);
            }
        }
        linePaint.setColor(axis.getAxisLineColor());
        canvas.drawLine(edge, content.top, edge, content.bottom, linePaint);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content, float min, float max) {
        for (ILineDataSet set : data.getDataSets()) {
            int n = set.getEntryCount();
            if (!set.isVisible() || n == 0) {
                continue;
            }
            Path line = new Path();
            float prevX = 0;
            float prevY = 0;
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = xPos(content, e.getXIndex());
                float py = yPos(content, e.getVal(), min, max);
                if (i == 0) {
                    line.moveTo(px, py);
                } else if (set.isDrawCubicEnabled()) {
                    // Both control points sit at the horizontal midpoint of the segment.
                    // MPAndroidChart instead derives them from the neighbouring points and the
                    // set's cubic intensity, so the curves differ in shape.
                    float midX = (prevX + px) / 2;
                    line.cubicTo(midX, prevY, midX, py, px, py);
                } else {
                    line.lineTo(px, py);
                }
                prevX = px;
                prevY = py;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // This stub always closes the fill at the bottom edge of the content area.
                // MPAndroidChart closes it at the level its fill formatter gives, which by default
                // is zero when the set's values span zero.
                fill.lineTo(prevX, content.bottom);
                fill.lineTo(xPos(content, set.getEntryForIndex(0).getXIndex()), content.bottom);
                fill.close();
                fillPaint.setColor(set.getFillColor());
                fillPaint.setAlpha(85);
                canvas.drawPath(fill, fillPaint);
                fillPaint.setAlpha(255);
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, linePaint);
            textPaint.setTextSize(dp(9));
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            fillPaint.setColor(set.getColor());
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = xPos(content, e.getXIndex());
                float py = yPos(content, e.getVal(), min, max);
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(px, py, dp(4), fillPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(format(e.getVal()), px, py - dp(6), textPaint);
                }
            }
        }
    }
}
