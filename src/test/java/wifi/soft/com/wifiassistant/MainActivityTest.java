/*
 * Tests the live monitor screen and the ping loop that runs while the app's process is listed as
 * cached after the main screen stops. Helpers set the process importance through the
 * ActivityManager shadow, poll the NotificationManager shadow for notification id 3, and read the
 * monitor's handler through reflection. The first test follows the notification's saved intent
 * into the monitor and checks the address, the speed and the month's total. The other two check
 * that no notification is posted while the app stays in the foreground or after it comes back.
 */
package wifi.soft.com.wifiassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import wifi.soft.com.wifiassistant.handler.MyPostionHandler;

/** The live monitor, and the background ping loop's notification that opens it. */
public class MainActivityTest extends AppTestBase {
    /**
     * 1024 * 1024 = 1048576 bytes, computed in int and widened to long.
     */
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
        // The list is replaced with this single entry, so the app's process is the only one the
        // system reports.
        shadowOf(am).setProcesses(Collections.singletonList(p));
    }

    /** The loop's notification, given its ping thread up to 3 s to post it. */
    private static Notification pingNotification() throws InterruptedException {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 60 tries of 50 ms real time give about 3 s. Real sleeping is needed because the ping
        // runs on its own thread, not on the looper. The result is null if nothing was posted.
        for (int i = 0; i < 60 && shadowOf(nm).getNotification(3) == null; i++) {
            Thread.sleep(50);
        }
        return shadowOf(nm).getNotification(3);
    }

    private static MyPostionHandler handler(MainActivity monitor) {
        // The handler is read from the private field mHandler.
        return ReflectionHelpers.getField(monitor, "mHandler");
    }

    @Test
    public void offlineInBackgroundNotifiesAndNotificationOpensMonitorWithAddressSpeedAndTotal() throws Exception {
        ActivityController<MainFragmActivity> main = Robolectric.buildActivity(MainFragmActivity.class).setup();
        // The importance is set before the stop, so the stop already sees the process as cached.
        appProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        main.pause().stop();
        // the loop pings www.baidu.com, which the test runs' ping (stubs/device/ping) never reaches
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Notification n = pingNotification();
        assertEquals("当前网络不可以用", n.extras.getString(Notification.EXTRA_TITLE));
        // The PendingIntent's saved intent is the one the notification would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // 2 MB of "W" plus 1 MB of "G" this month make the "3MB" total checked later.
        saveTraffic("com.example.video", 2 * MB, "W", 0);
        saveTraffic("com.example.video", MB, "G", 0);
        lastFix();
        // The setter takes an int, so MB is cast. This 10 MB baseline is read before the monitor
        // starts sampling.
        ShadowTrafficStats.setTotalRxBytes(10 * (int) MB);
        MainActivity monitor = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The mSearch field holds the geocoding object that resolvesTo feeds with an address.
        Object geoCoder = ReflectionHelpers.getField(handler(monitor), "mSearch");
        resolvesTo(geoCoder, "浙江省杭州市西湖区");
        waitForAddress(monitor.cur_address, "浙江省杭州市西湖区");

        // 6 MB more within one 3 s sample is 2048 KB/s
        ShadowTrafficStats.setTotalRxBytes(16 * (int) MB);
        // 3 s of looper time give one sample, which compares the 16 MB count against the 10 MB
        // read before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2Mbps", monitor.curFlow.getText().toString());
        assertEquals("3MB", monitor.allFlow.getText().toString());

        // locating stopped with the first address: a later answer of the geocoder never shows
        resolvesTo(geoCoder, "浙江省杭州市上城区");
        // 30 rounds of 100 ms looper time plus 20 ms real time leave the geocoder thread room to
        // answer if it were still asked.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("浙江省杭州市西湖区", monitor.cur_address.getText().toString());
    }

    @Test
    public void pingLoopRunsOnlyWhileTheAppIsOffScreen() throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainFragmActivity> main = Robolectric.buildActivity(MainFragmActivity.class).setup();
        // stopped while the app stays in the foreground (another of its screens on top): no loop
        main.pause().stop();
        // 10 s of looper time is twice the 5 s that the backgrounded cases use before a
        // notification appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(pingNotification());

        main.restart().resume();
        // The importance is changed only after resuming, so the next stop sees the process as
        // cached.
        appProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent open = shadowOf(pingNotification().contentIntent).getSavedIntent();
        // Clearing id 3 means the final check sees only a notification posted after this point.
        nm.cancelAll();

        // the notification opens the monitor; back from it, the main screen is on screen again
        appProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ActivityController<MainActivity> monitor = Robolectric.buildActivity(MainActivity.class, open).setup();
        // The order follows the system's handling of back: the monitor pauses, the main screen
        // restarts and resumes, and then the monitor stops and is destroyed.
        monitor.pause();
        main.restart().resume();
        monitor.stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(pingNotification());
    }

    @Test
    public void pingLoopEndsWhenTheAppComesBackThroughAnotherScreen() throws Exception {
        ActivityController<MainFragmActivity> main = Robolectric.buildActivity(MainFragmActivity.class).setup();
        appProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent open = shadowOf(pingNotification().contentIntent).getSavedIntent();
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // the notification opens the monitor; the stopped main screen stays stopped below it
        appProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Only the monitor is created here, so the main screen stays stopped below it.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(pingNotification());
    }
}
