/*
 * Draws a round gauge: a pale disc, water filled up to mWaterLevel with a sine-wave top edge and
 * clipped to the disc, a stroked border, and the rounded percentage below the centre.
 * setmWaterLevel clamps the level, stores it and asks for a redraw. startWave posts waveRunnable
 * on the main looper; while waving is true it advances phase and reposts itself every FRAME_MS.
 * stopWave clears the flag and drops the pending post. onDraw rebuilds both paths on every frame
 * from the current size, padding, level and phase, so no geometry is kept between frames.
 */
package wifi.soft.com.wifiassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round tank whose water stands at mWaterLevel (0 empty .. 1 full) with a sine wave on top, and the
 * level as a percentage near the bottom (the layout puts its own text in the middle). startWave moves
 * the wave every FRAME_MS until stopWave.
 */
public class WaterWaveView extends View {
    /**
     * 40 ms per frame is 25 frames a second.
     */
    private static final long FRAME_MS = 40;
    /**
     * How far the wave moves per frame, in radians.
     */
    private static final float PHASE_STEP = 0.15f;

    /**
     * setmWaterLevel keeps this in 0..1; onDraw uses it for the water height, the wave amplitude
     * and the text.
     */
    private float mWaterLevel = 0f;
    /**
     * Offset of the wave in radians, wrapped by waveRunnable so it stays near 0..2π instead of
     * growing without bound.
     */
    private float phase = 0f;
    /**
     * Ends the frame loop when false, and lets startWave skip a second post so only one chain of
     * callbacks runs.
     */
    private boolean waving = false;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path circlePath = new Path();
    /**
     * Bound to the main looper so invalidate in waveRunnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting is what ends the loop once stopWave has cleared the
            // flag.
            if (!waving) {
                return;
            }
            phase += PHASE_STEP;
            // Sine has period 2π, so the wrap leaves the drawing unchanged: 6.30 becomes about
            // 0.017.
            if (phase > 2 * Math.PI) {
                phase -= 2 * Math.PI;
            }
            invalidate();
            // The runnable reposts itself, so one post from startWave keeps the animation going.
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public WaterWaveView(Context context) {
        this(context, null);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels: at density 2 the stroke is 6 px and the text 28 px.
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        borderPaint.setColor(Color.parseColor("#1E88E5"));
        backPaint.setColor(Color.parseColor("#E3F2FD"));
        waterPaint.setColor(Color.parseColor("#5AA9F0"));
        textPaint.setColor(Color.parseColor("#0D47A1"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    /**
     * level is used / total; values outside 0..1 are clamped and NaN (0 / 0) counts as 0.
     */
    public void setmWaterLevel(float level) {
        // Comparisons with NaN are always false, so without isNaN a NaN would pass both checks and
        // be stored.
        if (Float.isNaN(level) || level < 0f) {
            level = 0f;
        } else if (level > 1f) {
            level = 1f;
        }
        mWaterLevel = level;
        invalidate();
    }

    public void startWave() {
        if (!waving) {
            waving = true;
            // Posts without delay so the first frame follows at once; later frames come from the
            // runnable itself.
            handler.post(waveRunnable);
        }
    }

    public void stopWave() {
        waving = false;
        // With the flag cleared and the pending post removed, a later startWave can start a fresh
        // chain.
        handler.removeCallbacks(waveRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size of the content area inside the padding.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout or when padding uses up the whole view.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The whole stroke width is subtracted so the border, which is centred on the circle,
        // stays inside the box; for example w=200, h=300 and a 6 px stroke give radius 94.
        float radius = Math.min(w, h) / 2f - borderPaint.getStrokeWidth();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float top = cy - radius;
        float bottom = cy + radius;

        canvas.drawCircle(cx, cy, radius, backPaint);

        // The wave is drawn across the circle's box and clipped to the circle. Its height shrinks
        // near empty and full so 0 and 1 look flat.
        float waterY = bottom - 2 * radius * mWaterLevel;
        // sin(π·level) is 0 at levels 0 and 1 and 1 at 0.5; with radius 100 the amplitude is 8 px
        // at 0.5 and about 5.7 px at 0.25.
        float amplitude = radius * 0.08f * (float) Math.sin(Math.PI * mWaterLevel);
        float left = cx - radius;
        float right = cx + radius;
        wavePath.reset();
        // Starting at the bottom-left corner means the closed path fills everything below the
        // wave.
        wavePath.moveTo(left, bottom);
        // Steps of 4 px; (x - left) / (2r) goes from 0 to 1, so one full wave period spans the
        // diameter.
        for (float x = left; x <= right; x += 4) {
            float y = waterY + amplitude * (float) Math.sin(2 * Math.PI * (x - left) / (2 * radius) + phase);
            wavePath.lineTo(x, y);
        }
        // The 4 px steps can stop short of right, so the last point is placed at the exact edge
        // with the phase value that x = right would give.
        wavePath.lineTo(right, waterY + amplitude * (float) Math.sin(2 * Math.PI + phase));
        wavePath.lineTo(right, bottom);
        wavePath.close();

        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restore limit the circular clip to the water, leaving the border and text
        // unclipped.
        canvas.save();
        canvas.clipPath(circlePath);
        canvas.drawPath(wavePath, waterPaint);
        canvas.restore();

        // The border is drawn after the water so it covers the clipped edge.
        canvas.drawCircle(cx, cy, radius, borderPaint);

        // Math.round of a float gives an int, so 0.456 shows as "46%".
        String text = Math.round(mWaterLevel * 100) + "%";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting half of ascent + descent centres the text vertically on cy + 0.7·radius
        // rather than placing its baseline there.
        canvas.drawText(text, cx, cy + radius * 0.7f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
