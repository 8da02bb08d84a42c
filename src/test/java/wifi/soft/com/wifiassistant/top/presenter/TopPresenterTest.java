package wifi.soft.com.wifiassistant.top.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.ServerStandIn;
import wifi.soft.com.wifiassistant.WifiState;
import wifi.soft.com.wifiassistant.bean.WifiSeq;
import wifi.soft.com.wifiassistant.frame.TopFragment;
import wifi.soft.com.wifiassistant.task.ConnectionWiftTask;

/**
 * Smart connect, from the switch in the main screen's toolbar through TopPresenter's chain,
 * and its report of the join to extranet.url (CmdType 903-1, SubCmd 021). The test plays
 * Android's part in a join: when the app asks to join the network giveIpTo, the connection gets an
 * address; other joins get none.
 */
public class TopPresenterTest extends AppTestBase {
    @Rule
    public ServerStandIn server = new ServerStandIn();

    private MainFragmActivity main;
    private TopFragment top;
    /** Status lines in the order they were shown. */
    private final List<String> statuses = new ArrayList<String>();
    /** Network ids in the order the app asked to join them. */
    private final List<Integer> joined = new ArrayList<Integer>();

    private void startMain() {
        main = Robolectric.buildActivity(MainFragmActivity.class).setup().get();
        top = tab(main, TopFragment.class);
    }

    private static void saveSeq(String ssid, int seq) throws Exception {
        WifiSeq row = new WifiSeq();
        row.setSsid(ssid);
        row.setPwd_type("2");
        row.setSeq(seq);
        BaseMyApplication.db.save(row);
    }

    /**
     * Runs the main looper in 50 ms steps until the switch is usable again (the chain ended in
     * onSuccess or onError), recording each status line and join request. A join of giveIpTo
     * gets an address, as DHCP would give it.
     */
    private void runChain(int giveIpTo) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String status = top.wifiStatStr.getText().toString();
            if (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(status)) {
                statuses.add(status);
            }
            int last = WifiState.lastJoined();
            if (last != -1 && (joined.isEmpty() || joined.get(joined.size() - 1) != last)) {
                joined.add(last);
                if (last == giveIpTo) {
                    WifiState.joinWithAddress(last);
                }
            }
            if (main.switchCompat.isEnabled()) {
                return;
            }
        }
        throw new AssertionError("chain did not end: " + statuses);
    }

    @Test
    public void savedNetworksAreTriedInWifiSeqOrderUntilOneGetsAnIp() throws Exception {
        int alpha = WifiState.saveNetwork("Alpha");
        int beta = WifiState.saveNetwork("Beta");
        saveSeq("Beta", 1);
        saveSeq("Alpha", 2);
        // Alpha is the stronger, so only the stored order puts Beta first
        WifiState.setScanResults(WifiState.scan("Alpha", WifiState.WPA, -50),
                WifiState.scan("Beta", WifiState.WPA, -75),
                WifiState.scan("Cafe", WifiState.WPA, -40));
        startMain();

        main.switchCompat.setChecked(true);
        assertFalse(main.switchCompat.isEnabled());
        runChain(alpha);

        assertEquals(Arrays.asList(beta, alpha), joined);
        assertTrue(statuses.toString(), statuses.containsAll(Arrays.asList("正在扫描WiFi列表...",
                "智能筛选AP...", "等待连接AP...", "Beta正在分配IP...", "加入失败尝试下一个AP",
                "Alpha正在分配IP...")));
        // onSuccess: the switch stays on and may be used again
        assertTrue(main.switchCompat.isChecked());

        // the report follows the latency ping, 300 ms after the chain's end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String line = server.awaitLine("report 021 ", 10000);
        JSONObject report = new JSONObject(line.substring("report 021 ".length()));
        assertEquals("903-1", report.getString("CmdType"));
        JSONObject body = report.getJSONObject("Body");
        assertEquals("\"Alpha\"", body.getString("ssid"));
        assertEquals("02:00:00:00:00:01", body.getString("mac"));
        assertEquals("192.168.1.23", body.getString("dhcpIp"));
        assertEquals("-55", body.getString("signalLevel"));
        assertEquals("2", body.getString("secretType"));
        assertEquals("1", body.getString("authentiRes"));
    }

    @Test
    public void noSavedNetworkInRangeEndsInNoApWithTheSwitchOff() throws Exception {
        WifiState.saveNetwork("Alpha");
        saveSeq("Alpha", 1);
        WifiState.setScanResults(WifiState.scan("Cafe", WifiState.WPA, -40));
        startMain();

        main.switchCompat.setChecked(true);
        runChain(-1);

        assertTrue(joined.isEmpty());
        assertTrue(statuses.toString(), statuses.contains("无可用AP..."));
        assertEquals("连接失败", top.wifiStatStr.getText().toString());
        assertFalse(main.switchCompat.isChecked());
        // unchecked with no request pending: WiFi is closed
        assertFalse(WifiState.wifi().isWifiEnabled());
    }

    @Test
    public void chinaNetPlusJoinsThroughTheOperatorSimConfiguration() throws Exception {
        // nothing saved: ChinaNet+ is a candidate all the same
        WifiState.setScanResults(WifiState.scan("ChinaNet+", "[WPA2-EAP-CCMP][ESS]", -60));
        startMain();

        main.switchCompat.setChecked(true);
        int chinaNet = WifiState.wifi().getConfiguredNetworks().size();
        runChain(chinaNet);

        WifiConfiguration c = shadowOf(WifiState.wifi()).getWifiConfiguration(chinaNet);
        assertEquals("\"ChinaNet+\"", c.SSID);
        assertEquals(WifiEnterpriseConfig.Eap.AKA, c.enterpriseConfig.getEapMethod());
        assertEquals(Arrays.asList(chinaNet), joined);
        assertTrue(statuses.toString(), statuses.contains("ChinaNet+正在分配IP..."));
        assertTrue(main.switchCompat.isChecked());
    }

    @Test
    public void everyThirtySecondsOnlyAWeakSignalStartsASwitch() throws Exception {
        startMain();
        WifiState.setNetworks(true, false);
        WifiState.setConnection("Home", "192.168.1.23", -70, 0);

        // the first check comes 5 s after the screen opens: -70 dBm is not weak
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse("正在切换AP...".equals(top.wifiStatStr.getText().toString()));

        // weak now: the next check, at most 30 s on, switches
        WifiState.setConnection("Home", "192.168.1.23", -85, 0);
        int waited = 0;
        while (waited <= 30000 && !"正在切换AP...".equals(top.wifiStatStr.getText().toString())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            waited += 100;
        }
        assertEquals("正在切换AP...", top.wifiStatStr.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("正在扫描WiFi列表...", top.wifiStatStr.getText().toString());
    }

    @Test
    public void aCandidateThatCannotBeJoinedGivesWayToTheNext() throws Exception {
        int alpha = WifiState.saveNetwork("Alpha");
        int beta = WifiState.saveNetwork("Beta");
        // ChinaNet+ gets no configuration, and Beta is forgotten once the candidates are picked
        shadowOf(WifiState.wifi()).setAddNetworkFailure();
        WifiState.setScanResults(WifiState.scan("ChinaNet+", "[WPA2-EAP-CCMP][ESS]", -90),
                WifiState.scan("Beta", WifiState.WPA, -75), WifiState.scan("Alpha", WifiState.WPA, -50));
        startMain();

        main.switchCompat.setChecked(true);
        for (int i = 0; i < 100 && !"等待连接AP...".equals(top.wifiStatStr.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        WifiState.wifi().removeNetwork(beta);
        runChain(alpha);

        assertEquals(Arrays.asList(alpha), joined);
        assertTrue(main.switchCompat.isChecked());
    }

    /**
     * ConnectionWiftTask, the task form of smart connect: ChinaNet+ with nothing saved, no address
     * within 10 s of the first join, so WiFi is cycled and the network joined again, which gets one.
     */
    @Test
    public void connectionTaskJoinsChinaNetPlusAgainAfterNoAddress() throws Exception {
        WifiState.setScanResults(WifiState.scan("ChinaNet+", "[WPA2-EAP-CCMP][ESS]", -60));
        Context app = RuntimeEnvironment.getApplication();
        // the type name Android gives the WiFi network, which the task reads
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI), "mTypeName", "WIFI");
        // the task polls the address on its own thread; as a call to the system would, each poll
        // reads it afresh
        final AtomicInteger address = new AtomicInteger();
        shadowOf(WifiState.wifi()).setConnectionInfo(new WifiInfo() {
            @Override
            public int getIpAddress() {
                return address.get();
            }
        });
        TextView status = new TextView(app);
        ConnectionWiftTask task = new ConnectionWiftTask(app, status);
        task.execute();

        Pair<Integer, Boolean> seen = null;
        Integer result = null;
        for (int i = 0; result == null && i < 600; i++) {
            Pair<Integer, Boolean> last = shadowOf(WifiState.wifi()).getLastEnabledNetwork();
            if (seen != null && last != seen) {
                address.set(0x1701a8c0);
            }
            seen = last;
            try {
                result = task.get(50, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // still waiting
            }
        }
        assertEquals(Integer.valueOf(1), result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("成功连接：ChinaNet+", status.getText().toString());
    }
}
