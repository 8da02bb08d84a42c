package wifi.soft.com.wifiassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import wifi.soft.com.wifiassistant.bean.TrafficInfo;

/**
 * Base of the app's tests: the app keeps its database in /sdcard/ass, a real folder here, so each
 * test starts without one and closes and removes it afterwards. It also holds what several tests
 * set up or wait for: installed apps, traffic rows, the main screen's tabs, a location fix and its
 * address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final File DB_DIR = new File("/sdcard/ass");

    @BeforeClass
    public static void removeOldDatabase() {
        deleteTree(DB_DIR);
    }

    @After
    public void closeDatabase() throws Exception {
        if (BaseMyApplication.db != null) {
            BaseMyApplication.db.close();
            BaseMyApplication.db = null;
        }
        deleteTree(DB_DIR);
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Installs a user app, with its uid and icon, as the package manager reports it. */
    protected static void installApp(String packageName, String label, int uid) {
        installApp(packageName, label, uid, 0);
    }

    protected static void installApp(String packageName, String label, int uid, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.flags = flags;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(pi);
        pm.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    /** Saves one TrafficInfo row stamped monthsAgo months before now. */
    protected static void saveTraffic(String packageName, long bytes, String type, int monthsAgo) throws Exception {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MONTH, -monthsAgo);
        TrafficInfo t = new TrafficInfo();
        t.setPackageName(packageName);
        t.setTraffic(bytes);
        t.setType(type);
        t.setMyDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime()));
        BaseMyApplication.db.save(t);
    }

    /**
     * Lets worker threads (getTopF, Month_Fragment's loader) finish and hand back to the main
     * thread, for up to 30 s of real time.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The main screen's tab of the given type. */
    protected static <T extends Fragment> T tab(MainFragmActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A network fix at 30.27, 120.15 that the location stand-in reports. */
    protected static void lastFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /**
     * Gives the Geocoder behind a GeoCoder stand-in an address for every fix (ShadowGeocoder takes
     * results per Geocoder, with no global setter).
     */
    protected static void resolvesTo(Object geoCoder, String line) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        Geocoder geocoder = ReflectionHelpers.getField(geoCoder, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
    }

    /**
     * Lets the location client tick and the geocoder's worker thread answer until the address
     * shows, for up to 30 s of real time.
     */
    protected static void waitForAddress(TextView address, String expected) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!expected.equals(address.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(expected, address.getText().toString());
    }
}
