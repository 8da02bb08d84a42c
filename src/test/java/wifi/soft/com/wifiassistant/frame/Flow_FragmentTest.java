/*
 * Seeds traffic rows for two installed apps in this month and the month before, opens the main
 * activity and reads the traffic tab: the horizontal bar chart's cellular and WiFi totals and
 * month label, then the app gallery's alarm icons, then checks that a tap on an item starts
 * RankingActivity. BaseMyApplication.appInfoMap is static, so the first test clears it before
 * counting entries. The second test destroys the activity and then runs the looper past the
 * scheduled work; it has no assertions and fails only if a callback throws.
 */
package wifi.soft.com.wifiassistant.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.app.RankingActivity;

/** The traffic tab's month bars, its gallery of top apps with the 5 MB alarm, and the way to the ranking. */
public class Flow_FragmentTest extends AppTestBase {
    /**
     * Bytes in one MB, so 5 * MB is 5242880, the alarm threshold the rows are built around.
     */
    static final long MB = 1024 * 1024;

    @Test
    public void trafficTabShowsThisMonthsBarsAndTopAppsWithAlarmAndOpensRanking() throws Exception {
        // The map is static and keeps entries from earlier tests; clearing it lets the wait below
        // count exactly these two apps.
        BaseMyApplication.appInfoMap.clear();
        installApp("com.example.video", "视频", 10071);
        installApp("com.example.news", "新闻", 10072);
        // 5 MB exactly raises the alarm, one byte less does not
        saveTraffic("com.example.video", 5 * MB, "G", 0);
        saveTraffic("com.example.news", 5 * MB - 1, "G", 0);
        // A WiFi row for this month only, so the WiFi bar should read 3.
        saveTraffic("com.example.video", 3 * MB, "W", 0);
        // last month's rows stay out of the bars
        saveTraffic("com.example.video", 100 * MB, "G", 1);
        saveTraffic("com.example.video", 100 * MB, "W", 1);

        MainFragmActivity main = Robolectric.buildActivity(MainFragmActivity.class).setup().get();
        View tab = tab(main, Flow_Fragment.class).getView();
        // Waits for both apps' info to load, then runs 3 s of the main looper so the tasks due by
        // then have filled the chart.
        waitFor(() -> BaseMyApplication.appInfoMap.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        BarData bars = ((HorizontalBarChart) tab.findViewById(R.id.cchart)).getData();
        // Data set 0 is expected to hold cellular bytes and data set 1 WiFi bytes.
        IBarDataSet cellular = bars.getDataSets().get(0);
        IBarDataSet wifi = bars.getDataSets().get(1);
        assertEquals("蜂窝数据", cellular.getLabel());
        // Cellular is 5242880 + 5242879 = 10485759 bytes, 9.99999905 MB, which rounds to 10.0000.
        assertEquals(10f, cellular.getEntryForIndex(0).getVal(), 0f); // (10 MB - 1 byte) to four decimals
        assertEquals("WiFi", wifi.getLabel());
        assertEquals(3f, wifi.getEntryForIndex(0).getVal(), 0f);
        // The expected label is built from the clock when the assertion runs, as the current
        // two-digit month plus the suffix.
        assertEquals(new SimpleDateFormat("MM").format(new Date()) + "月", bars.getXVals().get(0));

        // Another 30 s of looper time, enough for the app list, which is due 30 s after the tab
        // opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        RecyclerView apps = (RecyclerView) tab.findViewById(R.id.app_list);
        // An empty placeholder text means the list has rows.
        assertEquals("", ((TextView) tab.findViewById(R.id.empty)).getText().toString());
        Map<String, Integer> alarms = new HashMap<String, Integer>();
        // Only laid-out children are visited, keyed by label; a duplicate label would overwrite an
        // entry, so the size check confirms two distinct apps.
        for (int i = 0; i < apps.getChildCount(); i++) {
            View item = apps.getChildAt(i);
            alarms.put(((TextView) item.findViewById(R.id.id_index_gallery_item_text)).getText().toString(),
                    item.findViewById(R.id.a_alarm).getVisibility());
        }
        assertEquals(2, alarms.size());
        // The video app reached 5 MB of cellular traffic, so its alarm shows; news, one byte
        // short, keeps the icon INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, (int) alarms.get("视频"));
        assertEquals(View.INVISIBLE, (int) alarms.get("新闻"));

        apps.getChildAt(1).performClick();
        assertEquals(RankingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheMainScreenEndsTheTrafficTabsSamplesAndAppList() {
        ActivityController<MainFragmActivity> main = Robolectric.buildActivity(MainFragmActivity.class).setup();
        // Runs the lifecycle through to destroy before any of the tab's delayed work has run.
        main.pause().stop().destroy();
        // the speed samples were due every 3 s, the app list 30 s after the tab opened
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
    }
}
