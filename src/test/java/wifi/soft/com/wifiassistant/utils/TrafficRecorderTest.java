/*
 * Drives the main activity under Robolectric with per-uid byte counters faked through a
 * TrafficStats shadow and the active network switched between Wi-Fi, mobile and none, then checks
 * the rows the app writes to its database. Each sample is awaited through a marker key in
 * appInfoMap that the app's lookup removes. Later samples are reached by moving the main looper's
 * clock on. Counter values in place at one sample are the baseline the next sample subtracts. The
 * first test follows the recorded bytes into the traffic tab's chart and gallery and into the
 * ranking list; the second shows how bytes gained while offline are recorded.
 */
package wifi.soft.com.wifiassistant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.app.RankingActivity;
import wifi.soft.com.wifiassistant.bean.TrafficInfo;
import wifi.soft.com.wifiassistant.frame.Flow_Fragment;

/** The main screen records each app's traffic, and its rows reach the traffic tab and the ranking. */
@Config(shadows = TrafficRecorderTest.UidTrafficStats.class)
public class TrafficRecorderTest extends AppTestBase {
    /**
     * Bytes per mebibyte; the 6.001 chart value below is 6 * 1048576 + 1000 bytes over this
     * figure.
     */
    private static final long MB = 1024 * 1024;

    /** TrafficStats with per-uid counters, as the kernel keeps them; uids not set are not counted. */
    @Implements(TrafficStats.class)
    public static class UidTrafficStats extends ShadowTrafficStats {
        /**
         * Counters per uid as {received, sent}; tests overwrite an entry to make bytes move
         * between samples.
         */
        static final Map<Integer, long[]> uidBytes = new HashMap<Integer, long[]>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            long[] b = uidBytes.get(uid);
            // Index 0 holds received bytes and index 1 holds sent bytes; an unset uid gives
            // UNSUPPORTED.
            return b == null ? TrafficStats.UNSUPPORTED : b[0];
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            long[] b = uidBytes.get(uid);
            return b == null ? TrafficStats.UNSUPPORTED : b[1];
        }

        @Resetter
        public static void reset() {
            // Robolectric runs this resetter between tests, so one test's counters do not carry
            // into the next; restoreDefaults also resets the inherited ShadowTrafficStats values.
            uidBytes.clear();
            restoreDefaults();
        }
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; otherwise a connected network of the given
        // type becomes the active one.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static List<TrafficInfo> recorded() throws Exception {
        // Only rows with a type set are read, in id order, which the assertions take as the order
        // the rows were written.
        return BaseMyApplication.db.selector(TrafficInfo.class).where("type", "!=", null).orderBy("id").findAll();
    }

    private static void assertRow(TrafficInfo row, String packageName, long bytes, String type) throws Exception {
        assertEquals(packageName, row.packageName);
        assertEquals(bytes, row.traffic);
        assertEquals(type, row.type);
        // myDate is parsed in the default time zone; the row must have been stamped within the
        // last 60 seconds, and a failure shows the stored text.
        long age = System.currentTimeMillis()
                - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.myDate).getTime();
        assertTrue(row.myDate, age >= 0 && age < 60000);
    }

    /**
     * Waits until the main screen's sample, and the top-app lookup after it, are done: the lookup
     * refills appInfoMap, so a marker put there before is gone.
     */
    private static void sampleDone(Runnable trigger) throws Exception {
        // The marker goes in before the trigger runs; if it went in afterwards, a lookup that had
        // already finished would leave it in place and the wait would not see it removed.
        BaseMyApplication.appInfoMap.put("", new TrafficInfo());
        trigger.run();
        waitFor(() -> !BaseMyApplication.appInfoMap.containsKey(""));
    }

    /** Starts the main screen and lets its first sample pass. */
    private static ActivityController<MainFragmActivity> startMain() throws Exception {
        ActivityController<MainFragmActivity> main = Robolectric.buildActivity(MainFragmActivity.class);
        // setup drives the activity through create, start and resume, which takes the baseline
        // sample that later samples subtract from.
        sampleDone(() -> main.setup());
        return main;
    }

    private static void nextSample() throws Exception {
        // Moves the main looper's clock 20 seconds on and runs what falls due, which the tests
        // count on to include the next sample.
        sampleDone(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)));
    }

    @Test
    public void mainScreenRecordsWifiThenMobileBytesAndTheyReachTrafficTabAndRanking() throws Exception {
        installApp("com.example.video", "视频", 10081);
        installApp("com.example.news", "新闻", 10082);
        UidTrafficStats.uidBytes.put(10081, new long[] {1000, 100});
        UidTrafficStats.uidBytes.put(10082, new long[] {50, 0});
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<MainFragmActivity> main = startMain();
        assertEquals(0, recorded().size()); // the first sample is the starting point

        // Video gains 4 MB received and 2 MB sent, 6 MB in all, and news gains 1000 bytes
        // received, all while Wi-Fi is active, giving the two W rows.
        UidTrafficStats.uidBytes.put(10081, new long[] {1000 + 4 * MB, 100 + 2 * MB});
        UidTrafficStats.uidBytes.put(10082, new long[] {1050, 0});
        nextSample();
        // The network changes before the counters move, so video's next 5 MB received are recorded
        // against mobile as a G row.
        network(ConnectivityManager.TYPE_MOBILE);
        UidTrafficStats.uidBytes.put(10081, new long[] {1000 + 9 * MB, 100 + 2 * MB});
        nextSample();
        List<TrafficInfo> rows = recorded();
        assertEquals(3, rows.size()); // news sent nothing more on mobile
        assertRow(rows.get(0), "com.example.video", 6 * MB, "W");
        assertRow(rows.get(1), "com.example.news", 1000, "W");
        assertRow(rows.get(2), "com.example.video", 5 * MB, "G");
        main.pause().stop().destroy(); // leaving the main screen ends its tab's schedules too

        // a new main screen: the traffic tab's bars and gallery
        View tab = tab(startMain().get(), Flow_Fragment.class).getView();
        // Thirty seconds of main looper time let the tab's scheduled work fill the chart and
        // gallery before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        BarData bars = ((HorizontalBarChart) tab.findViewById(R.id.cchart)).getData();
        // Dataset 0 holds the mobile total, video's 5 MB; dataset 1 holds the Wi-Fi total.
        assertEquals(5f, bars.getDataSets().get(0).getEntryForIndex(0).getVal(), 0f);
        assertEquals(6.001f, bars.getDataSets().get(1).getEntryForIndex(0).getVal(), 0f); // 6 MB + 1000 B to four decimals
        RecyclerView gallery = (RecyclerView) tab.findViewById(R.id.app_list);
        assertEquals(1, gallery.getChildCount());
        View item = gallery.getChildAt(0);
        assertEquals("视频", ((TextView) item.findViewById(R.id.id_index_gallery_item_text)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.a_alarm).getVisibility());

        // the ranking
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) ranking.findViewById(R.id.rank_month_list);
        // The ranking list fills after setup returns, so the test polls until the adapter is set
        // and both apps have a row.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // Each row gives name, Wi-Fi total and mobile total: video has 6 MB on Wi-Fi and 5 MB on
        // mobile, and news has 1000 bytes on Wi-Fi and none on mobile.
        String[][] expected = {{"视频", "6.0M", "5.0M"}, {"新闻", "1000B", "0B"}};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.app_name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.app_wifi)).getText().toString());
            assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.app_gprs)).getText().toString());
        }
    }

    @Test
    public void withoutNetworkNothingIsRecordedAndTheBytesCountAtTheNextSample() throws Exception {
        installApp("com.example.video", "视频", 10091);
        UidTrafficStats.uidBytes.put(10091, new long[] {100, 0});
        network(ConnectivityManager.TYPE_WIFI);
        startMain();

        network(-1);
        UidTrafficStats.uidBytes.put(10091, new long[] {100 + 3 * MB, 0});
        nextSample();
        assertEquals(0, recorded().size());

        network(ConnectivityManager.TYPE_MOBILE);
        // The counters do not change, but this sample on mobile records the 3 MB gained while
        // offline, so a row's type follows the network at sample time.
        nextSample();
        assertEquals(1, recorded().size());
        assertRow(recorded().get(0), "com.example.video", 3 * MB, "G");
    }
}
