package wifi.soft.com.wifiassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wifi.soft.com.wifiassistant.frame.Flow_FragmentTest.saveTraffic;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import wifi.soft.com.wifiassistant.handler.MyPostionHandler;

/** Job 13: the live monitor, and the background ping loop's notification that opens it. */
public class MainActivityTest extends AppTestBase {
    private static final long MB = 1024 * 1024;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own process as the system lists it, with the given importance. */
    private static void appProcessImportance(int importance) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = app().getPackageName();
        p.importance = importance;
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(p));
    }

    private static Notification pingNotification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(3);
    }

    /** A network fix the location stand-in reports. */
    private static void lastFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    private static MyPostionHandler handler(MainActivity monitor) {
        return ReflectionHelpers.getField(monitor, "mHandler");
    }

    /** Gives the geocoder behind the monitor's handler an address for every fix. */
    private static void resolvesTo(MainActivity monitor, String line) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        Object geoCoder = ReflectionHelpers.getField(handler(monitor), "mSearch");
        Geocoder geocoder = ReflectionHelpers.getField(geoCoder, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
    }

    /**
     * Lets the location client tick and the geocoder's worker thread answer until the text shows,
     * for up to 30 s of real time.
     */
    private static void waitForAddress(MainActivity monitor, String expected) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!expected.equals(monitor.cur_address.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(expected, monitor.cur_address.getText().toString());
    }

    @Test
    public void offlineInBackgroundNotifiesAndNotificationOpensMonitorWithAddressSpeedAndTotal() throws Exception {
        ActivityController<MainFragmActivity> main = Robolectric.buildActivity(MainFragmActivity.class).setup();
        appProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        main.pause().stop();
        // the loop pings www.baidu.com, which the test runs' ping (stubs/device/ping) never reaches
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Notification n = pingNotification();
        assertEquals("当前网络不可以用", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        saveTraffic("com.example.video", 2 * MB, "W", 0);
        saveTraffic("com.example.video", MB, "G", 0);
        lastFix();
        ShadowTrafficStats.setTotalRxBytes(10 * (int) MB);
        MainActivity monitor = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        resolvesTo(monitor, "浙江省杭州市西湖区");
        waitForAddress(monitor, "浙江省杭州市西湖区");
        assertFalse(handler(monitor).mLocClient.isStarted());

        // 6 MB more within one 3 s sample is 2048 KB/s
        ShadowTrafficStats.setTotalRxBytes(16 * (int) MB);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2Mbps", monitor.curFlow.getText().toString());
        assertEquals("3MB", monitor.allFlow.getText().toString());
    }

    @Test
    public void pingLoopRunsOnlyWhileTheAppIsOffScreen() throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainFragmActivity> main = Robolectric.buildActivity(MainFragmActivity.class).setup();
        // stopped while the app stays in the foreground (another of its screens on top): no loop
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(pingNotification());

        main.restart().resume();
        appProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent open = shadowOf(pingNotification().contentIntent).getSavedIntent();
        nm.cancelAll();

        // the notification opens the monitor; back from it, the main screen is on screen again
        appProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ActivityController<MainActivity> monitor = Robolectric.buildActivity(MainActivity.class, open).setup();
        monitor.pause();
        main.restart().resume();
        monitor.stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(pingNotification());
    }
}
