package com.example.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.net.DeviceStandIn;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.ServerStandIn;

/**
 * The speed engine's bridge and route modes, which reach the LAN through PPPOE and
 * NotifyChecker (com.net on the device stand-in, stubs/device), then stop_speed and exit_speed.
 * The third mode (start_speed(null, ...)) is the one the app's speed tab drives: see
 * Speed_FragmentTest. The stand-in server keeps every SOAP call on 127.0.0.1.
 */
public class SpeedModesTest extends AppTestBase {
    @Rule
    public ServerStandIn server = new ServerStandIn();

    private Speed speed;

    @After
    public void endSpeedTest() {
        speed.stop_speed();
        speed.exit_speed();
    }

    private Speed newSpeed() {
        assertTrue(wifiEnabled());
        speed = new Speed(RuntimeEnvironment.getApplication());
        return speed;
    }

    private static boolean wifiEnabled() {
        return ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .isWifiEnabled();
    }

    @Test
    public void bridgeModeDialsPppoeAndStopsWhenTheDialFails() throws Exception {
        DeviceStandIn.init();
        newSpeed().start_speed("桥接", 16, "user", "secret");

        assertFalse(wifiEnabled());
        assertTrue(DeviceStandIn.read("commands.log").contains("start 'pppd_aim_pppoe'\n"));
        // NotifyChecker heard 162 with -1: the dial failed, so no speed test was started
        assertEquals(1, NotifyChecker.pppoeState);
        assertTrue(speed.speedState.done);
        assertEquals(-1, Speed.loadState);
    }

    @Test
    public void routeModeTakesDhcpThenStartsTheSpeedTestAndExitClosesTheLan() throws Exception {
        DeviceStandIn.init();
        newSpeed().start_speed("路由", 16, null, null);

        assertFalse(wifiEnabled());
        assertEquals(0, NotifyChecker.dhcpState);
        assertEquals("192.168.1.100", com.net.NetUtil.getIpAddress());
        // the speed test runs: its probes read from the servers the service list names
        assertEquals(0, Speed.loadState);
        assertFalse(speed.speedState.done);
        assertFalse(Speed.urlList.isEmpty());
        for (Object url : Speed.urlList) {
            assertTrue((String) url, ((String) url).startsWith("http://127.0.0.1:" + server.port() + "/"));
        }
        DeviceStandIn.waitFor("downloads", 10, () -> speed.speedState.fileVolume > 0);

        speed.stop_speed();
        assertTrue(speed.speedState.done);
        assertEquals(-1, Speed.loadState);
        assertTrue(Speed.urlList.isEmpty());

        speed.exit_speed();
        assertEquals(-1, NotifyChecker.dhcpState);
        assertEquals(-1, NotifyChecker.pppoeState);
        assertFalse(PPPOE.isConnected());
        assertTrue(DeviceStandIn.read("commands.log").contains("start 'closelan'\n"));
    }

    @Test
    public void modeReadFromASettingIsTheTagItEquals() throws Exception {
        DeviceStandIn.init();
        // equal to "桥接" but another object, as a mode read from a setting or an intent is
        newSpeed().start_speed(new String("桥接"), 16, "user", "secret");

        assertFalse(wifiEnabled());
        assertTrue(DeviceStandIn.read("commands.log").contains("start 'pppd_aim_pppoe'\n"));
    }

    @Test
    public void probeClosesItsConnectionWhenTheDownloadEnds() throws Exception {
        SpeedApp state = newSpeed().speedState;
        state.done = false;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new SpeedProbeThread("127.0.0.1", server.getLocalPort(), state).start();
            try (Socket conn = server.accept()) {
                conn.getOutputStream().write(new byte[1000]);
                conn.shutdownOutput();
                conn.setSoTimeout(5000);
                InputStream in = conn.getInputStream();
                while (in.read() != -1) { // the probe's request, then the end of its connection
                }
            }
        }
    }
}
