package wifi.soft.com.wifiassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The older speed screen's gauge: BoardView's arc, scale and text, with a dot riding the end of the
 * coloured arc instead of a needle.
 */
public class DashBoardView extends BoardView {

    public DashBoardView(Context context) {
        super(context);
    }

    public DashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawPointer(Canvas canvas, float cx, float cy, float radius, float angle) {
        double a = Math.toRadians(angle);
        canvas.drawCircle(cx + radius * (float) Math.cos(a), cy + radius * (float) Math.sin(a), 8 * density, needlePaint);
    }
}
