/*
 * Tests WiFiListActivity and WiFiRecyclerListActivity against scan results and connections faked
 * through WifiState. Each test sets the scan first, opens the screen and idles three seconds for
 * the delayed scan read, then reads rows by SSID. Tapping a row opens WifiConnDialog or
 * WifiStatusDialog, and joinUntilToast plays the system's part by giving each newly joined network
 * an address until the join toast shows. The cases cover merged duplicates, pull to refresh,
 * password rules, saved, connected and open networks, the ChinaNet portal, and a pull before the
 * first scan read.
 */
package wifi.soft.com.wifiassistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.WifiState;
import wifi.soft.com.wifiassistant.view.WifiConnDialog;
import wifi.soft.com.wifiassistant.view.WifiStatusDialog;

/** The WiFi list, its pull to refresh, and its connect and status dialogs. */
public class WiFiListActivityTest extends AppTestBase {

    private WiFiListActivity screen;
    private ListView list;

    /** Opens the list as the main screen does; the scan is read 3 s later. */
    private void open() {
        screen = Robolectric.buildActivity(WiFiListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The list view is fetched after the scan is read; tests that open the screen some other
        // way set this field themselves.
        list = (ListView) screen.findViewById(R.id.wifi_list);
    }

    /** Names the list shows, row by row. */
    private List<String> rows() {
        // Adapter changes lay out only when the looper runs, so pending work is flushed before the
        // visible rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_wifi_name)).getText().toString());
        }
        return names;
    }

    private String descOf(String ssid) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (ssid.equals(((TextView) row.findViewById(R.id.txt_wifi_name)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.txt_wifi_desc)).getText().toString();
            }
        }
        // Failing here names the missing SSID instead of ending in a NullPointerException further
        // on.
        throw new AssertionError(ssid + " not listed");
    }

    private Dialog tap(String ssid) {
        // The row index comes from the visible children, so this assumes every row is laid out on
        // screen.
        int at = rows().indexOf(ssid);
        list.performItemClick(list.getChildAt(at), at, at);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idles in 50 ms steps until the toast shows (at most 10 s), playing Android's part: the
     * network the app asks to join gets an address.
     */
    private void joinUntilToast() throws Exception {
        // done remembers the last network id already given an address, so each join gets the
        // address once even though lastJoined keeps returning the same id. The loop gives up after
        // 200 steps of 50 ms, which is 10 s.
        int done = -1;
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            int last = WifiState.lastJoined();
            // -1 means nothing has been joined yet.
            if (last != -1 && last != done) {
                done = last;
                WifiState.joinWithAddress(last);
            }
        }
    }

    /** A pull down the list, as a finger would do it. */
    private static void pull(PullRefreshLayout layout) {
        // All events share a down time t. The finger drags from y=10 to y=400 in two moves, far
        // enough to trigger the refresh, then lifts at 400.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 400};
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    @Test
    public void listMergesDuplicatesPullRefreshesAndMenuOpensPriority() {
        // Home appears twice, at -70 and -45, and must show once; the list keeps first-seen order,
        // Home then Cafe.
        WifiState.setScanResults(WifiState.scan("Home", WifiState.WPA, -70),
                WifiState.scan("Cafe", "[ESS]", -60), WifiState.scan("Home", WifiState.WPA, -45));
        open();

        // Whatever dialog was shown last is closed once the scan has been read.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("[Home, Cafe]", rows().toString());

        // The new scan is set before the pull, so the refresh must read it: Office replaces Home.
        WifiState.setScanResults(WifiState.scan("Office", WifiState.WPA, -50),
                WifiState.scan("Cafe", "[ESS]", -60));
        PullRefreshLayout layout = (PullRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        pull(layout);
        assertEquals("[Office, Cafe]", rows().toString());
        // the refresh is over: the list is back at the top of the layout
        assertEquals(0f, list.getTranslationY(), 0f);

        // The priority menu item opens Wifi_cgf_Activity.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.nav_priority));
        assertEquals(Wifi_cgf_Activity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsavedNetworkConnectsOnlyWithAPassword() throws Exception {
        WifiState.setScanResults(WifiState.scan("Cafe", WifiState.WPA, -60));
        open();

        Dialog dialog = tap("Cafe");
        assertTrue(dialog instanceof WifiConnDialog);
        View connect = dialog.findViewById(R.id.txt_btn_connect);
        EditText password = (EditText) dialog.findViewById(R.id.edt_password);
        // A WPA network needs a password, so connect stays disabled while the field is empty and
        // follows each text change.
        assertFalse(connect.isEnabled());
        password.setText("abc12345");
        assertTrue(connect.isEnabled());
        password.setText("");
        assertFalse(connect.isEnabled());

        password.setText("abc12345");
        connect.performClick();
        assertFalse(dialog.isShowing());
        joinUntilToast();

        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        WifiConfiguration saved = shadowOf(WifiState.wifi()).getWifiConfiguration(WifiState.lastJoined());
        // WifiConfiguration stores the SSID and pre-shared key in double quotes, as the platform
        // expects for text values.
        assertEquals("\"Cafe\"", saved.SSID);
        assertEquals("\"abc12345\"", saved.preSharedKey);
    }

    @Test
    public void savedNetworkConnectsWithoutAPassword() throws Exception {
        int home = WifiState.saveNetwork("Home");
        WifiState.setScanResults(WifiState.scan("Home", WifiState.WPA, -60));
        open();

        Dialog dialog = tap("Home");
        // A network already saved needs no password, so the field is hidden and connect is enabled
        // at once.
        assertEquals(View.GONE, dialog.findViewById(R.id.edt_password).getVisibility());
        View connect = dialog.findViewById(R.id.txt_btn_connect);
        assertTrue(connect.isEnabled());
        connect.performClick();
        joinUntilToast();

        // The join reuses the saved network id rather than adding a new configuration.
        assertEquals(home, WifiState.lastJoined());
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        // the list is read again after the join: Home is the connected one now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("已连接", descOf("Home"));
    }

    @Test
    public void connectedNetworkShowsItsStatusAndDisconnectRefreshesTheList() throws Exception {
        // Home is saved, enabled and set as the current connection with an address, so tapping it
        // opens the status dialog instead.
        int home = WifiState.saveNetwork("Home");
        WifiState.wifi().enableNetwork(home, true);
        WifiState.setConnection("Home", "192.168.1.23", -50, home);
        WifiState.setScanResults(WifiState.scan("Home", WifiState.WPA, -50));
        open();

        Dialog dialog = tap("Home");
        assertTrue(dialog instanceof WifiStatusDialog);
        assertEquals("192.168.1.23", ((TextView) dialog.findViewById(R.id.txt_ip_address)).getText().toString());

        // The scan is changed before disconnecting, so the two rows that follow prove the list was
        // read again.
        WifiState.setScanResults(WifiState.scan("Home", WifiState.WPA, -50),
                WifiState.scan("Office", WifiState.WPA, -55));
        dialog.findViewById(R.id.txt_btn_disconnect).performClick();

        assertFalse(dialog.isShowing());
        // Disconnecting also disables the saved network, not just the current link.
        assertFalse(shadowOf(WifiState.wifi()).isNetworkEnabled(home));
        assertEquals("[Home, Office]", rows().toString());
    }

    @Test
    public void joiningChinaNetOpensItsPortalPage() throws Exception {
        // ChinaNet is an open network here ("[ESS]" carries no security flags).
        WifiState.setScanResults(WifiState.scan("ChinaNet", "[ESS]", -55));
        open();

        Dialog dialog = tap("ChinaNet");
        assertEquals(View.GONE, dialog.findViewById(R.id.edt_password).getVisibility());
        dialog.findViewById(R.id.txt_btn_connect).performClick();
        joinUntilToast();
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());

        // Two seconds after the join the screen opens the portal page in a browser intent and
        // finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent portal = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("portal.wifi.189.cn", portal.getData().getHost());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pullBeforeTheScanIsReadLeavesBothListsToShowIt() {
        WifiState.setScanResults(WifiState.scan("Cafe", "[ESS]", -60));
        screen = Robolectric.buildActivity(WiFiListActivity.class).setup().get();
        pull((PullRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout));
        WiFiRecyclerListActivity other = Robolectric.buildActivity(WiFiRecyclerListActivity.class).setup().get();
        pull((PullRefreshLayout) other.findViewById(R.id.swipeRefreshLayout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        list = (ListView) screen.findViewById(R.id.wifi_list);
        assertEquals("[Cafe]", rows().toString());
        // the header row and Cafe
        assertEquals(2, ((RecyclerView) other.findViewById(R.id.wifi_list)).getAdapter().getItemCount());
    }

    @Test
    public void recyclerListLeavesTheConnectedNetworkJoined() throws Exception {
        // The recycler screen opens while Home is connected, and it must not disable Home when it
        // reads the scan.
        int home = WifiState.saveNetwork("Home");
        WifiState.wifi().enableNetwork(home, true);
        WifiState.setConnection("Home", "192.168.1.23", -50, home);
        WifiState.setScanResults(WifiState.scan("Home", WifiState.WPA, -50));
        Robolectric.buildActivity(WiFiRecyclerListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(shadowOf(WifiState.wifi()).isNetworkEnabled(home));
    }

    @Test
    public void openNetworkConnectsWithoutAPassword() throws Exception {
        WifiState.setScanResults(WifiState.scan("Cafe", "[ESS]", -60));
        open();

        // An open network needs no password, so connect is enabled straight away.
        View connect = tap("Cafe").findViewById(R.id.txt_btn_connect);
        assertTrue(connect.isEnabled());
        connect.performClick();
        joinUntilToast();
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("\"Cafe\"", shadowOf(WifiState.wifi()).getWifiConfiguration(WifiState.lastJoined()).SSID);
    }

    @Test
    public void joinedNetworkStaysEnabledWhileItWaitsForItsAddress() throws Exception {
        int home = WifiState.saveNetwork("Home");
        WifiState.setScanResults(WifiState.scan("Home", WifiState.WPA, -60));
        open();

        tap("Home").findViewById(R.id.txt_btn_connect).performClick();
        // Tasks run one at a time only until the join call happens, so the connection without an
        // address can be set before anything checks it.
        for (int i = 0; i < 100 && WifiState.lastJoined() != home; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // the supplicant has associated with Home at once; DHCP has not answered yet
        WifiState.setConnection("Home", null, -60, home);
        joinUntilToast();
        assertTrue(shadowOf(WifiState.wifi()).isNetworkEnabled(home));
    }
}
