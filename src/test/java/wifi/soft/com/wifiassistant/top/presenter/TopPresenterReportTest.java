package wifi.soft.com.wifiassistant.top.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.ServerStandIn;

/**
 * Job 5's report: when the smart connect started by the main screen's switch has joined an AP and
 * got an address, TopPresenter reports the join to extranet.url (CmdType 903-1, SubCmd 021).
 */
public class TopPresenterReportTest extends AppTestBase {
    @Rule
    public ServerStandIn server = new ServerStandIn();

    @Test
    public void joinedApIsReportedToExtranet() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult ap = new ScanResult();
        ap.SSID = "HomeNet";
        ap.BSSID = "02:11:22:33:44:55";
        ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
        ap.level = -50;
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        shadowOf(wifi).setStartScanSucceeds(true);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"HomeNet\"";
        saved.BSSID = ap.BSSID;
        saved.preSharedKey = "\"secret88\"";
        saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifi.addNetwork(saved);
        // the address the AP's DHCP will have given when the app looks (Robolectric's join keeps it)
        WifiInfo link = ShadowWifiInfo.newInstance();
        shadowOf(link).setRssi(-50);
        shadowOf(link).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(wifi).setConnectionInfo(link);

        MainFragmActivity main = Robolectric.buildActivity(MainFragmActivity.class).setup().get();
        main.switchCompat.setChecked(true);
        for (int i = 0; i < 20 && server.linesStartingWith("report 021 ").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        String line = server.awaitLine("report 021 ", 10000);
        JSONObject report = new JSONObject(line.substring("report 021 ".length()));
        assertEquals("903-1", report.getString("CmdType"));
        JSONObject body = report.getJSONObject("Body");
        assertEquals("\"HomeNet\"", body.getString("ssid"));
        assertEquals(ap.BSSID, body.getString("mac"));
        assertEquals("192.168.1.5", body.getString("dhcpIp"));
        assertEquals("-50", body.getString("signalLevel"));
        assertEquals("2", body.getString("secretType"));
        assertEquals("1", body.getString("authentiRes"));
    }
}
