package wifi.soft.com.wifiassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Speed gauge: a 270 degree arc with a scale from 0 to 10M, a coloured arc and a needle up to the
 * current speed, and the speed as text. setSpeed takes the speed tasks' value, KB/s times 1000;
 * 0 and -1 put the needle back to 0 (-1 also blanks the text).
 */
public class BoardView extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    /**
     * Scale marks in KB/s, evenly spaced on the arc; between two marks the needle moves linearly.
     */
    private static final int[] MARKS = {0, 50, 100, 250, 500, 1000, 2000, 5000, 10000};
    private static final String[] MARK_LABELS = {"0", "50K", "100K", "250K", "500K", "1M", "2M", "5M", "10M"};

    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    protected final float density;

    /**
     * Position on the arc, 0..1, of the last setSpeed.
     */
    private float fraction = 0f;
    private String speedText = "";

    public BoardView(Context context) {
        this(context, null);
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(10 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#DDE3EA"));
        progressPaint.set(trackPaint);
        progressPaint.setColor(Color.parseColor("#1E88E5"));
        tickPaint.setColor(Color.parseColor("#888888"));
        tickPaint.setStrokeWidth(1.5f * density);
        tickPaint.setTextSize(10 * density);
        tickPaint.setTextAlign(Paint.Align.CENTER);
        needlePaint.setColor(Color.parseColor("#F4511E"));
        needlePaint.setStrokeWidth(3 * density);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSpeed(int speed) {
        float kb = speed <= 0 ? 0 : speed / 1000f;
        if (speed < 0) {
            speedText = "";
        } else {
            DecimalFormat fnum = new DecimalFormat("##.##");
            speedText = kb > 1000 ? fnum.format(kb / 1000) + "MB/S" : fnum.format(kb) + "KB/S";
        }
        fraction = toFraction(kb);
        invalidate();
    }

    /**
     * KB/s to a place on the arc: each scale interval takes an equal share, e.g. 750 (between 500
     * and 1000) gives (4 + 0.5) / 8.
     */
    static float toFraction(float kb) {
        int segments = MARKS.length - 1;
        if (kb >= MARKS[segments]) {
            return 1f;
        }
        for (int i = 0; i < segments; i++) {
            if (kb < MARKS[i + 1]) {
                return (i + (kb - MARKS[i]) / (MARKS[i + 1] - MARKS[i])) / segments;
            }
        }
        return 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = Math.min(w, h) / 2f - trackPaint.getStrokeWidth();
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        if (fraction > 0) {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * fraction, false, progressPaint);
        }

        // Scale: a short tick inside the arc and its label further in.
        float tickOuter = radius - trackPaint.getStrokeWidth();
        float tickInner = tickOuter - 6 * density;
        float labelRadius = tickInner - 10 * density;
        int segments = MARKS.length - 1;
        for (int i = 0; i <= segments; i++) {
            double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / segments);
            float cos = (float) Math.cos(a);
            float sin = (float) Math.sin(a);
            canvas.drawLine(cx + tickInner * cos, cy + tickInner * sin, cx + tickOuter * cos, cy + tickOuter * sin, tickPaint);
            canvas.drawText(MARK_LABELS[i], cx + labelRadius * cos, cy + labelRadius * sin - (tickPaint.ascent() + tickPaint.descent()) / 2, tickPaint);
        }

        drawPointer(canvas, cx, cy, radius, START_ANGLE + SWEEP_ANGLE * fraction);

        canvas.drawText(speedText, cx, cy + radius * 0.4f, textPaint);
    }

    /**
     * The needle, from the centre toward angle (degrees, clockwise from 3 o'clock).
     */
    protected void drawPointer(Canvas canvas, float cx, float cy, float radius, float angle) {
        double a = Math.toRadians(angle);
        float len = radius * 0.6f;
        canvas.drawLine(cx, cy, cx + len * (float) Math.cos(a), cy + len * (float) Math.sin(a), needlePaint);
        canvas.drawCircle(cx, cy, 5 * density, needlePaint);
    }
}
