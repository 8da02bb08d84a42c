package wifi.soft.com.wifiassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Speed level bar. Progress runs 0..MAX; WiftSpeedTaskNew gives the average in tenths of Mbit/s
 * (500 KB/s gives 40), so MAX is 10 Mbit/s. A positive progress also writes the level's name and
 * what it is good for into the TextView given by setLevelTextView; 0 or below empties the bar and
 * the text.
 */
public class LevelProgressBar extends View {
    private static final int MAX = 100;
    /**
     * Upper bounds (exclusive) of the first four levels; the last level has none.
     */
    private static final int[] LEVEL_BOUNDS = {10, 20, 40, 80};
    private static final String[] LEVEL_TEXTS = {
            "网速等级：较慢，适合浏览文字网页、收发邮件",
            "网速等级：一般，适合浏览网页、在线聊天",
            "网速等级：良好，适合在线听音乐、观看标清视频",
            "网速等级：优秀，适合观看高清视频",
            "网速等级：极速，适合观看超清视频、下载大文件"
    };
    private static final int[] LEVEL_COLORS = {
            Color.parseColor("#E53935"),
            Color.parseColor("#FB8C00"),
            Color.parseColor("#FDD835"),
            Color.parseColor("#7CB342"),
            Color.parseColor("#1E88E5")
    };

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress = 0;
    private TextView levelTextView;

    public LevelProgressBar(Context context) {
        this(context, null);
    }

    public LevelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#DDE3EA"));
    }

    /**
     * The TextView that receives the level text.
     */
    public void setLevelTextView(TextView levelTextView) {
        this.levelTextView = levelTextView;
    }

    public void setProgress(int progress) {
        this.progress = progress < 0 ? 0 : progress;
        if (levelTextView != null) {
            levelTextView.setText(this.progress == 0 ? "" : LEVEL_TEXTS[level(this.progress)]);
        }
        invalidate();
    }

    /**
     * Level index 0..4, e.g. 9 gives 0 and 40 gives 3.
     */
    static int level(int progress) {
        int i = 0;
        while (i < LEVEL_BOUNDS.length && progress >= LEVEL_BOUNDS[i]) {
            i++;
        }
        return i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float r = (bottom - top) / 2;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        if (progress > 0) {
            barPaint.setColor(LEVEL_COLORS[level(progress)]);
            rect.right = left + (right - left) * Math.min(progress, MAX) / MAX;
            canvas.drawRoundRect(rect, r, r, barPaint);
        }
    }
}
