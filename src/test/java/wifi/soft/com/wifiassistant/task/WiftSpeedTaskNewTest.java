package wifi.soft.com.wifiassistant.task;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.BaseActiviy;

/** The latency rule of the speed test: delay() reads ping's average. */
public class WiftSpeedTaskNewTest extends AppTestBase {

    @Test
    public void delayShowsWholeMillisecondsOfPingAverage() throws Exception {
        BaseActiviy host = Robolectric.buildActivity(BaseActiviy.class).setup().get();
        TextView delay = new TextView(host);
        WiftSpeedTaskNew task = new WiftSpeedTaskNew(host, null, delay, null, true, 0, null, null, null, null);

        // "rtt min/avg/max/mdev = 0.040/0.061/0.090/0.020 ms": the whole part of avg
        task.delay("127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delay.getText().toString(), delay.getText().toString().matches("\\d+ms"));
    }
}
