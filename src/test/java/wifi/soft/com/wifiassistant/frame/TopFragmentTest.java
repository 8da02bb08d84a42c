/*
 * Opens MainFragmActivity, sets network, location and scan state through the WifiState and
 * AppTestBase helpers, delivers broadcasts and runs the main looper, then reads the text, address
 * and level icon that TopFragment shows. start() must run first in each test because it sets the
 * main field, which broadcast() and untilSwitchFree() both use. Two tests advance the looper past
 * the fragment's scheduled signal checks, after the tab is paged away or after a failed smart
 * connect, and fail only if one of those callbacks throws.
 */
package wifi.soft.com.wifiassistant.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.WifiState;
import wifi.soft.com.wifiassistant.app.WiFiListActivity;

/** The connection status the main screen's first tab shows, and the address under it. */
public class TopFragmentTest extends AppTestBase {

    /**
     * Set by start(); null until then.
     */
    private MainFragmActivity main;

    /** The main screen as the app opens it. */
    private TopFragment start() {
        main = Robolectric.buildActivity(MainFragmActivity.class).setup().get();
        return tab(main, TopFragment.class);
    }

    /**
     * Sends the intent through the activity, then runs the main looper so the fragment's receivers
     * have handled it before the next assertion.
     */
    private void broadcast(String action) {
        main.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiConnectedShowsSsidIpAndLevelIconAndTapOpensList() throws Exception {
        TopFragment top = start();
        // WiFi up and mobile down, with the connection's SSID, address and signal set before the
        // broadcasts read them.
        WifiState.setNetworks(true, false);
        WifiState.setConnection("Home", "192.168.1.23", -65, 0);

        // Both actions are sent so that the receiver for each one has run; the status and IP lines
        // and the signal reading are all asserted afterwards.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        broadcast(WifiManager.RSSI_CHANGED_ACTION);

        assertEquals("成功连接：Home", top.wifiStatStr.getText().toString());
        assertEquals("IP:192.168.1.23", top.ip.getText().toString());
        View root = top.getView();
        assertEquals("-65dBm", ((TextView) root.findViewById(R.id.ris_value)).getText().toString());
        ImageView icon = (ImageView) root.findViewById(R.id.wifi_img);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // A -65 dBm signal maps to the w4 level icon.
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
        // Only the prefix is checked, since this test sets no mobile address.
        assertTrue(top.ip.getText().toString().startsWith("IP:"));
        assertEquals(View.GONE, icon.getVisibility());

        WifiState.setNetworks(false, false);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("无网络连接", top.wifiStatStr.getText().toString());
        // With no network the label has a space after the colon, unlike the connected form.
        assertEquals("IP: 未获取", top.ip.getText().toString());
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void addressFromLocationReachesTheScreenAndUnresolvedShowsUnableToLocate() throws Exception {
        // Sets the last known location fix before the screen opens, so the fragment finds it at
        // start.
        lastFix();

        TopFragment top = start();
        // nothing resolves yet: the geocoder has no address for the fix
        waitForAddress(top.cur_address, "无法定位");
        assertEquals("30.27", top.getLat());

        // From here the geocoder the fragment holds answers with this address.
        resolvesTo(top.mSearch, "浙江省杭州市西湖区");
        waitForAddress(top.cur_address, "浙江省杭州市西湖区");
    }

    @Test
    public void pagingToTheSpeedTestEndsTheSignalChecksOfTheRemovedTab() {
        TopFragment top = start();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2, false);
        // Lets the pager finish the page change, which removes the first tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top.isAdded());
        // the first check was due 5 s after the tab opened, then every 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
    }

    /** Runs the smart connect that the switch started until it ends and frees the switch. */
    private void untilSwitchFree() {
        // Up to 600 steps of 50 ms, 30 s of looper time; the switch stays disabled while the chain
        // runs.
        for (int i = 0; i < 600 && !main.switchCompat.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void switchOnAgainAfterAFailedConnectResumesTheSignalChecks() {
        TopFragment top = start();
        main.switchCompat.setChecked(true);
        untilSwitchFree();
        // no AP in range: the switch is off and the checks stopped
        assertFalse(main.switchCompat.isChecked());

        // Turning the switch on again must post switchApTask to switcHandler again.
        main.switchCompat.setChecked(true);
        assertTrue(top.switcHandler.hasCallbacks(top.switchApTask));
        // Runs the second attempt to its end so no chain work is left pending.
        untilSwitchFree();
    }
}
