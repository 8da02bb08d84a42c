/*
 * Tests LoadingActivity, the launch screen. Its first start writes the default white-list rows to
 * the database and loads all rows into the static BaseMyApplication.white_lists, then opens the
 * first-run help or the main screen depending on the "isHelpShow" preference. Two starts run in
 * one test, so the second can show that seeding does not repeat.
 */
package wifi.soft.com.wifiassistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.bean.White_list;
import wifi.soft.com.wifiassistant.utils.SharedPreferencesUtil;

/** The start seeds the white list once, loads it, and picks help or the main screen. */
public class LoadingActivityTest extends AppTestBase {

    /**
     * The loading screen moves on after a delay, so the main looper is advanced one simulated
     * second before checking that it finished and which activity it started.
     */
    private Intent startOnce() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void firstStartSeedsWhiteListAndOpensHelpThenLaterStartsOpenMain() throws Exception {
        // white_lists is static and outlives a single activity, so it is emptied first to show
        // that the start fills it from the database.
        BaseMyApplication.white_lists.clear();
        assertEquals(FirstTimeHelp.class.getName(), startOnce().getComponent().getClassName());

        List<White_list> saved = BaseMyApplication.db.findAll(White_list.class);
        int seeded = 0;
        for (White_list w : saved) {
            if ("com.tencent.mm".equals(w.getPackageName())
                    || "wifi.soft.com.wifiassistant".equals(w.getPackageName())) {
                seeded++;
            }
        }
        // Only the two seeded packages are counted, because other white-list rows may already be
        // in the database from the app's start.
        assertEquals(2, seeded);
        // The in-memory list mirrors every saved row, not just the seeded two.
        assertEquals(saved.size(), BaseMyApplication.white_lists.size());

        // With the help marked shown, the next start must skip it.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "assistants_SP")
                .setBoolean("isHelpShow", true);
        assertEquals(MainFragmActivity.class.getName(), startOnce().getComponent().getClassName());
        // isWhile keeps the second start from seeding again
        assertEquals(saved.size(), BaseMyApplication.db.findAll(White_list.class).size());
    }
}
