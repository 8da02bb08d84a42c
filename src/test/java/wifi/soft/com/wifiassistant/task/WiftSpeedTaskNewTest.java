/*
 * Builds the speed tasks directly on a BaseActiviy host, passing plain views and null for the
 * views each check does not touch, then calls delay() or onPostExecute(0) on the test thread and
 * reads the text the task set. No measurement runs; onPostExecute(0) stands for a test that ended
 * before its first sample.
 */
package wifi.soft.com.wifiassistant.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.robolectric.Robolectric;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.view.DashBoardView;
import wifi.soft.com.wifiassistant.view.LevelProgressBar;

/** The latency rule of the speed test: delay() reads ping's average. */
public class WiftSpeedTaskNewTest extends AppTestBase {

    @Test
    public void delayShowsWholeMillisecondsOfPingAverage() throws Exception {
        BaseActiviy host = Robolectric.buildActivity(BaseActiviy.class).setup().get();
        TextView delay = new TextView(host);
        // Only the delay view is given; the delay path must not touch the other views.
        WiftSpeedTaskNew task = new WiftSpeedTaskNew(host, null, delay, null, true, 0, null, null, null, null);

        // "rtt min/avg/max/mdev = 0.040/0.061/0.090/0.020 ms": the whole part of avg
        task.delay("127.0.0.1");
        // The result text is set through the main looper, so it is idled before reading.
        shadowOf(Looper.getMainLooper()).idle();
        // Any whole number of milliseconds passes, since ping's timing varies from run to run.
        assertTrue(delay.getText().toString(), delay.getText().toString().matches("\\d+ms"));
    }

    /** A test stopped before its first sample (tick 3) ends with no speed in each speed task. */
    @Test
    public void aTestStoppedBeforeItsFirstSampleShowsNoSpeed() throws Exception {
        BaseActiviy host = Robolectric.buildActivity(BaseActiviy.class).setup().get();
        TextView average = new TextView(host);
        TextView msg = new TextView(host);
        // With zero, the average shows 0KB/S and the message shows the network-error text.
        new WiftSpeedTaskNew(host, new TextView(host), null, average, true, 0, null, null, msg, new Button(host)).onPostExecute(0);
        assertEquals("0KB/S", average.getText().toString());
        assertEquals("网络异常", msg.getText().toString());

        TextView peak = new TextView(host);
        // WiftSpeedTask takes a different set of views; the peak view is the one checked, and msg
        // is reused from above.
        new WiftSpeedTask(host, peak, null, new LineChart(host), true, 0, new DashBoardView(host),
                new LevelProgressBar(host), msg).onPostExecute(0);
        assertEquals("0KB/S", peak.getText().toString());

        TextView sum = new TextView(host);
        // TestWiftSpeedTask writes its result into the fourth argument.
        new TestWiftSpeedTask(host, null, null, sum, true).onPostExecute(0);
        assertEquals("0KB/S", sum.getText().toString());
    }
}
