package wifi.soft.com.wifiassistant.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.search.geocode.GeoCoder;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.WifiState;
import wifi.soft.com.wifiassistant.app.WiFiListActivity;

/** Job 4: the connection status the main screen's first tab shows, and the address under it. */
public class TopFragmentTest extends AppTestBase {

    private MainFragmActivity main;

    /** The first tab of the main screen. */
    public static TopFragment topOf(MainFragmActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopFragment) {
                return (TopFragment) f;
            }
        }
        throw new AssertionError("no TopFragment");
    }

    /** The main screen as the app opens it. */
    private TopFragment start() {
        main = Robolectric.buildActivity(MainFragmActivity.class).setup().get();
        return topOf(main);
    }

    private void broadcast(String action) {
        main.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiConnectedShowsSsidIpAndLevelIconAndTapOpensList() throws Exception {
        TopFragment top = start();
        WifiState.setNetworks(true, false);
        WifiState.setConnection("Home", "192.168.1.23", -65, 0);

        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        broadcast(WifiManager.RSSI_CHANGED_ACTION);

        assertEquals("成功连接：Home", top.wifiStatStr.getText().toString());
        assertEquals("IP:192.168.1.23", top.ip.getText().toString());
        View root = top.getView();
        assertEquals("-65dBm", ((TextView) root.findViewById(R.id.ris_value)).getText().toString());
        ImageView icon = (ImageView) root.findViewById(R.id.wifi_img);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.mipmap.w4, shadowOf(icon.getDrawable()).getCreatedFromResId());

        top.wifiStatStr.performClick();
        assertEquals(WiFiListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mobileOnlyAndNoNetworkHideTheLevel() {
        TopFragment top = start();
        View icon = top.getView().findViewById(R.id.wifi_img);

        WifiState.setNetworks(false, true);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("当前网络：移动网络", top.wifiStatStr.getText().toString());
        assertTrue(top.ip.getText().toString().startsWith("IP:"));
        assertEquals(View.GONE, icon.getVisibility());

        WifiState.setNetworks(false, false);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("无网络连接", top.wifiStatStr.getText().toString());
        assertEquals("IP: 未获取", top.ip.getText().toString());
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void addressFromLocationReachesTheScreenAndUnresolvedShowsUnableToLocate() throws Exception {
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

        TopFragment top = start();
        // nothing resolves yet: the geocoder has no address for the fix
        waitForAddress(top, "无法定位");
        assertEquals("30.27", top.getLat());

        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "浙江省杭州市西湖区");
        // ShadowGeocoder takes results per Geocoder (no global setter): the stand-in's own one
        Field f = GeoCoder.class.getDeclaredField("geocoder");
        f.setAccessible(true);
        shadowOf((Geocoder) f.get(top.mSearch)).setFromLocation(Collections.singletonList(address));
        waitForAddress(top, "浙江省杭州市西湖区");
    }

    /**
     * Lets the location client tick and the geocoder's worker thread answer until the text shows,
     * for up to 30 s of real time.
     */
    private void waitForAddress(TopFragment top, String expected) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!expected.equals(top.cur_address.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(expected, top.cur_address.getText().toString());
    }
}
