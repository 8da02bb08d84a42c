/*
 * Tests RankingActivity's month list. Installed apps and per-app traffic rows are stored first,
 * then the list is waited on because it fills asynchronously. The rows show WiFi and cellular byte
 * totals for the current month only, leaving out white-listed and system apps. Further tests
 * reload the list after its fragment view is recreated and press an app's stop button when the app
 * has no running service.
 */
package wifi.soft.com.wifiassistant.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.bean.White_list;

/** The ranking lists this month's WiFi and cellular bytes per app, without white-listed and system apps. */
public class RankingActivityTest extends AppTestBase {

    /**
     * Reads the text of one view inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rankingListsThisMonthsBytesPerAppWithoutWhiteListedAndSystemApps() throws Exception {
        installApp("com.example.video", "视频", 10071);
        installApp("com.example.news", "新闻", 10072);
        installApp("com.example.chat", "聊天", 10073);
        // FLAG_SYSTEM marks this app as a system app, which the ranking leaves out even though it
        // has traffic.
        installApp("com.example.sys", "系统", 1000, ApplicationInfo.FLAG_SYSTEM);
        White_list white = new White_list();
        white.setPackageName("com.example.chat");
        BaseMyApplication.db.save(white);

        // In saveTraffic, "W" rows add to the WiFi column and "G" rows to the cellular column, as
        // the assertions below show. The last argument gives the months back, and only 0 counts.
        saveTraffic("com.example.video", 2048, "W", 0);
        saveTraffic("com.example.video", 1024, "W", 0);
        saveTraffic("com.example.video", 3 * 1024 * 1024, "G", 0);
        saveTraffic("com.example.video", 999999, "W", 1); // last month
        saveTraffic("com.example.news", 500, "G", 0);
        saveTraffic("com.example.chat", 9999999, "W", 0);
        saveTraffic("com.example.sys", 9999999, "W", 0);

        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) ranking.findViewById(R.id.rank_month_list);
        // The adapter is set after a background load; waiting until every adapter item has a
        // laid-out child makes getChildAt safe.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());

        // Chat is white-listed and sys is a system app, so only video and news remain, with video
        // first.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("视频", text(first, R.id.app_name));
        // 2048 + 1024 = 3072 bytes shows as 3.0K; the 999999 bytes from last month are not added.
        assertEquals("3.0K", text(first, R.id.app_wifi));
        // 3 * 1024 * 1024 bytes shows as 3.0M, so the units step by 1024.
        assertEquals("3.0M", text(first, R.id.app_gprs));
        View second = list.getChildAt(1);
        assertEquals("新闻", text(second, R.id.app_name));
        // An app with no WiFi rows shows 0B, and 500 bytes stay in plain bytes.
        assertEquals("0B", text(second, R.id.app_wifi));
        assertEquals("500B", text(second, R.id.app_gprs));
    }

    @Test
    public void rankingIsLoadedAgainWhenItsViewIsRecreated() throws Exception {
        installApp("com.example.video", "视频", 10071);
        saveTraffic("com.example.video", 2048, "W", 0);
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        FragmentManager fm = ranking.getSupportFragmentManager();
        Fragment month = fm.findFragmentById(R.id.ranking_container);
        // Detaching and attaching the fragment destroys and recreates its view, and the new view
        // must load the list again rather than stay empty.
        fm.beginTransaction().detach(month).commitNow();
        fm.beginTransaction().attach(month).commitNow();

        final RecyclerView list = (RecyclerView) ranking.findViewById(R.id.rank_month_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("2.0K", text(list.getChildAt(0), R.id.app_wifi));
    }

    @Test
    public void stopOnAnAppWithNoRunningServiceKeepsTheList() throws Exception {
        installApp("com.example.video", "视频", 10071);
        saveTraffic("com.example.video", 2048, "W", 0);
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) ranking.findViewById(R.id.rank_month_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);

        // The stop button asks first; the positive button confirms it. The row must survive even
        // though this app has no service to stop.
        list.getChildAt(0).findViewById(R.id.app_kill).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频", text(list.getChildAt(0), R.id.app_name));
    }
}
