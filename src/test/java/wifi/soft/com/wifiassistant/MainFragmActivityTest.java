/*
 * Builds the main screen after installing one app and saving one traffic row for it. It then
 * checks the toolbar switch, the three tabs, the top-apps map that a background load fills, and
 * the screens that three menu items start.
 */
package wifi.soft.com.wifiassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import wifi.soft.com.wifiassistant.app.FlowSettingActivity;
import wifi.soft.com.wifiassistant.app.Wifi_cgf_Activity;
import wifi.soft.com.wifiassistant.bean.TrafficInfo;
import wifi.soft.com.wifiassistant.user.view.LoginActivity;

/** The main screen with its switch, its three tabs, its menu and the top apps it keeps. */
public class MainFragmActivityTest extends AppTestBase {

    @Test
    public void mainScreenHasSwitchTabsMenuAndFillsTopApps() throws Exception {
        // appInfoMap is static, so entries from earlier tests are cleared before this run's load
        // fills it.
        BaseMyApplication.appInfoMap.clear();
        installApp("com.example.video", "视频", 10071);
        // 3000 bytes on "G" this month, which the map should report as the app's traffic.
        saveTraffic("com.example.video", 3000, "G", 0);

        MainFragmActivity main = Robolectric.buildActivity(MainFragmActivity.class).setup().get();

        assertSame(main.findViewById(R.id.main_toolbar), main.switchCompat.getParent());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("流量监控", tabs.getTabAt(1).getText().toString());

        // The map is filled off the main thread, so waitFor keeps idling the main looper until it
        // has an entry.
        waitFor(() -> !BaseMyApplication.appInfoMap.isEmpty());
        TrafficInfo top = BaseMyApplication.appInfoMap.get("com.example.video");
        assertEquals("视频", top.appName);
        assertEquals(3000, top.traffic);

        int[] items = {R.id.menu_flow_setting, R.id.menu_wifi_priority, R.id.menu_login};
        Class<?>[] screens = {FlowSettingActivity.class, Wifi_cgf_Activity.class, LoginActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each item has to be handled, and it must start the screen at the same index in
            // screens.
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
