// Stand-in for MPAndroidChart 2.x's Chart / BarLineChartBase (not served by Maven Central): a View
// that keeps its data, axes, legend and texts, and draws them plainly. Subclasses draw the data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<?>>> extends View {
    protected T data;
    private String description = "Description";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;
    /** Custom offsets of the data area (px): left, top, right, bottom; null for automatic. */
    private float[] offsets;
    /** 0..1: how much of each value is drawn (animateY grows it). */
    protected float phaseY = 1f;

    protected final float density;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("#.#");

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(dp(10));
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * dragEnabled, scaleEnabled and pinchZoom are stored but never read in this stub, whereas in
     * the library they switch dragging, zooming and pinch zoom on the chart.
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Fixes the room around the data area, in px. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets = new float[] {left, top, right, bottom};
        invalidate();
    }

    /** Grows the values from 0 to their size over durationMillis. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** No gestures are offered; with touch disabled the chart does not take touches at all. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    protected float dp(float value) {
        return value * density;
    }

    protected String format(float value) {
        return valueFormat.format(value);
    }

    /** The data area when no offsets are set: room for labels on the sides that have them. */
    protected abstract RectF autoContentRect(float w, float h, float legendRoom);

    /** Axes, grid lines and labels around the data area. */
    protected abstract void drawAxes(Canvas canvas, RectF content, float min, float max);

    protected abstract void drawData(Canvas canvas, RectF content, float min, float max);

    /** How many x positions there are: the x labels, or more if entries reach further. */
    protected int xCount() {
        int n = data.getXValCount();
        for (IDataSet<?> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                n = Math.max(n, set.getEntryForIndex(i).getXIndex() + 1);
            }
        }
        return Math.max(n, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (data == null || data.getYValCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(dp(12));
            canvas.drawText(noDataText == null ? "" : noDataText, w / 2, h / 2, textPaint);
            if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
                canvas.drawText(noDataTextDescription, w / 2, h / 2 + dp(16), textPaint);
            }
            return;
        }
        float legendRoom = legend.isEnabled() ? dp(Math.max(legend.getFormSize(), 9f) + 8) : 0f;
        RectF content = offsets == null ? autoContentRect(w, h, legendRoom)
                : new RectF(offsets[0], offsets[1], w - offsets[2], h - offsets[3]);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fillPaint);
        }
        // Range of the values: the left axis' rules, 10% room above the largest value.
        float min = axisLeft.getAxisMin(data.getYMin());
        float max = Math.max(data.getYMax(), min);
        max += (max - min) * 0.1f;
        if (max <= min) {
            max = min + 1f;
        }
        drawAxes(canvas, content, min, max);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas, content, min, max);
        canvas.restore();
        if (legend.isEnabled()) {
            drawLegend(canvas, h);
        }
        if (description != null && description.length() > 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(dp(9));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, w - dp(10), h - dp(10), textPaint);
        }
    }

    /** One colour mark and label per dataset, along the bottom left. */
    private void drawLegend(Canvas canvas, float h) {
        float size = dp(legend.getFormSize());
        textPaint.setTextSize(dp(9));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(legend.getTextColor());
        float x = dp(5);
        float mid = h - dp(6) - Math.max(size, dp(9)) / 2;
        for (IDataSet<?> set : data.getDataSets()) {
            fillPaint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2, mid, size / 2, fillPaint);
            } else {
                canvas.drawRect(x, mid - size / 2, x + size, mid + size / 2, fillPaint);
            }
            x += size + dp(3);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, mid + dp(3), textPaint);
            x += textPaint.measureText(label) + dp(8);
        }
    }

    /** Values for the labels of axis over min..max. */
    protected float[] axisValues(YAxis axis, float min, float max) {
        int n = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            float[] values = new float[n];
            for (int i = 0; i < n; i++) {
                values[i] = min + i * (max - min) / (n - 1);
            }
            return values;
        }
        // A round step (1, 2, 5 times a power of ten) giving at most n labels.
        double raw = (max - min) / (n - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude;
        for (double m : new double[] {1, 2, 5, 10}) {
            step = m * magnitude;
            if (step >= raw) {
                break;
            }
        }
        double first = Math.ceil(min / step) * step;
        int count = (int) Math.floor((max - first) / step) + 1;
        float[] values = new float[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }
}
