/*
 * Tests Wifi_cgf_Activity, which lists the saved networks in the order kept by their WifiSeq rows.
 * Each open copies any saved network not stored yet, appending it after the others with the next
 * seq, and lists rows sorted by seq. A long press and drag swaps two rows and stores their
 * exchanged seq values. stored() reads the database back so each test can compare the list with
 * what was persisted.
 */
package wifi.soft.com.wifiassistant.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.WifiState;
import wifi.soft.com.wifiassistant.bean.WifiSeq;

/** The WiFi priority screen keeps the saved networks' order in WifiSeq. */
public class Wifi_cgf_ActivityTest extends AppTestBase {

    /**
     * Idling after setup lets the list fill before its children are read.
     */
    private RecyclerView open() {
        Wifi_cgf_Activity screen = Robolectric.buildActivity(Wifi_cgf_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) screen.findViewById(R.id.cfg_list);
    }

    private static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_wifi_name)).getText().toString());
        }
        return names;
    }

    /** "ssid=v_seq" of every stored network, by id (the app's start adds a blank row too). */
    private static List<String> stored() throws Exception {
        List<String> seqs = new ArrayList<String>();
        for (WifiSeq row : BaseMyApplication.db.findAll(WifiSeq.class)) {
            // Rows with no SSID are skipped; the app's start stores one such row, as the javadoc
            // notes.
            if (row.getSsid() != null) {
                seqs.add(row.getSsid() + "=" + row.getSeq());
            }
        }
        return seqs;
    }

    @Test
    public void savedNetworksAreCopiedOnceInOrderAndListedBySeq() throws Exception {
        WifiState.saveNetwork("Alpha");
        WifiState.saveNetwork("Beta");
        WifiState.saveNetwork("Gamma");

        assertEquals("[Alpha, Beta, Gamma]", rows(open()).toString());
        assertEquals("[Alpha=1, Beta=2, Gamma=3]", stored().toString());

        // opened again with one more saved: only the new one is copied, after the others
        WifiState.saveNetwork("Delta");
        // Delta is copied with seq 4, and the first three keep their values instead of being
        // copied again.
        assertEquals("[Alpha, Beta, Gamma, Delta]", rows(open()).toString());
        assertEquals("[Alpha=1, Beta=2, Gamma=3, Delta=4]", stored().toString());
    }

    @Test
    public void dragSwapsTwoRowsAndStoresTheirSeqValues() throws Exception {
        WifiState.saveNetwork("Alpha");
        WifiState.saveNetwork("Beta");
        WifiState.saveNetwork("Gamma");
        RecyclerView list = open();
        // The touch point is the middle of the first row, Alpha.
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getHeight() / 2f;

        // long press on Alpha, then drag it down past Beta
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down past the long-press and tap timeouts, plus 100 ms of margin, so
        // the long press starts a drag before any move.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
        float to = y;
        // Six moves of a quarter row each take the finger 1.5 rows down, past Beta's middle, which
        // is what makes the two rows swap.
        for (int i = 1; i <= 6; i++) {
            to = y + first.getHeight() * 0.25f * i;
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        // 500 ms lets the drop animation and the store of the new order finish before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("[Beta, Alpha, Gamma]", rows(list).toString());
        // Only the two dragged rows swap their seq values, 1 and 2; Gamma keeps 3.
        assertEquals("[Alpha=2, Beta=1, Gamma=3]", stored().toString());
    }
}
