package wifi.soft.com.wifiassistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What Android's WiFi and connectivity services report, set through Robolectric's shadows: the
 * tests of the connection status, smart connect, WiFi list and priority screens share it.
 */
public final class WifiState {
    public static final String WPA = "[WPA2-PSK-CCMP][ESS]";

    private WifiState() {
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The connected states of WiFi and mobile, the connected one (WiFi first) active. */
    public static void setNetworks(boolean wifiUp, boolean mobileUp) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo w = info(ConnectivityManager.TYPE_WIFI, wifiUp);
        NetworkInfo m = info(ConnectivityManager.TYPE_MOBILE, mobileUp);
        // the shadow forgets every network when the active one is set to none, so it goes first
        shadowOf(cm).setActiveNetworkInfo(wifiUp ? w : mobileUp ? m : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
    }

    private static NetworkInfo info(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The joined network as WifiManager reports it; ip null for none assigned yet. */
    public static void setConnection(String ssid, String ip, int rssi, int networkId) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setNetworkId(networkId);
        if (ip != null) {
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        }
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** What DHCP and the supplicant do once a join of a saved network succeeds. */
    public static void joinWithAddress(int networkId) throws Exception {
        WifiConfiguration c = shadowOf(wifi()).getWifiConfiguration(networkId);
        setConnection(c.SSID.replace("\"", ""), "192.168.1.23", -55, networkId);
    }

    public static ScanResult scan(String ssid, String capabilities, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = String.format("02:00:00:00:%02x:%02x", ssid.length(), Math.abs(level));
        r.capabilities = capabilities;
        r.level = level;
        r.frequency = 2437;
        return r;
    }

    public static void setScanResults(ScanResult... results) {
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
    }

    /** Saves a WPA network as the system's WiFi settings would; returns its network id. */
    public static int saveNetwork(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"" + ssid + "\"";
        c.preSharedKey = "\"secret-" + ssid + "\"";
        c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return wifi().addNetwork(c);
    }

    /** Id of the network last asked to be joined, or -1. */
    public static int lastJoined() {
        android.util.Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
        return last == null ? -1 : last.first;
    }
}
