package wifi.soft.com.wifiassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wifi.soft.com.wifiassistant.app.FlowSettingActivity;
import wifi.soft.com.wifiassistant.app.Wifi_cgf_Activity;
import wifi.soft.com.wifiassistant.bean.TrafficInfo;
import wifi.soft.com.wifiassistant.user.view.LoginActivity;

/** Job 3: the main screen with its switch, its three tabs, its menu and the top apps it keeps. */
public class MainFragmActivityTest extends AppTestBase {

    static void installApp(String packageName, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    static void saveTraffic(String packageName, long bytes, String type) throws Exception {
        TrafficInfo t = new TrafficInfo();
        t.setPackageName(packageName);
        t.setTraffic(bytes);
        t.setType(type);
        t.setMyDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        BaseMyApplication.db.save(t);
    }

    @Test
    public void mainScreenHasSwitchTabsMenuAndFillsTopApps() throws Exception {
        BaseMyApplication.appInfoMap.clear();
        installApp("com.example.video", "视频");
        saveTraffic("com.example.video", 3000, "G");

        MainFragmActivity main = Robolectric.buildActivity(MainFragmActivity.class).setup().get();

        assertSame(main.findViewById(R.id.main_toolbar), main.switchCompat.getParent());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("流量监控", tabs.getTabAt(1).getText().toString());

        for (int i = 0; i < 100 && BaseMyApplication.appInfoMap.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TrafficInfo top = BaseMyApplication.appInfoMap.get("com.example.video");
        assertEquals("视频", top.appName);
        assertEquals(3000, top.traffic);

        int[] items = {R.id.menu_flow_setting, R.id.menu_wifi_priority, R.id.menu_login};
        Class<?>[] screens = {FlowSettingActivity.class, Wifi_cgf_Activity.class, LoginActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
