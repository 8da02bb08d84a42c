package wifi.soft.com.wifiassistant.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.ServerStandIn;

/**
 * The speed tab runs WiftSpeedTaskNew and the com.example.speed engine against the
 * stand-in servers (about 20 s: the task samples once a second for 18 s).
 */
public class Speed_FragmentTest extends AppTestBase {
    @Rule
    public ServerStandIn server = new ServerStandIn();

    private static String field(String report, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(report);
        assertTrue(name + " in " + report, m.find());
        return m.group(1);
    }

    @Test
    public void speedTabMeasuresShowsAndReports() throws Exception {
        MainFragmActivity main = Robolectric.buildActivity(MainFragmActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        Speed_Fragment speed = tab(main, Speed_Fragment.class);

        // the engine's own report, after its 18 samples: the band of 127.0.0.1's account
        // (accounts.properties: 100M) goes as DOWN_BANDWIDTH, 100 << 10
        String engine = server.awaitLine("report setSpeedTermInfo ", 60000);
        assertEquals("ad57100001", field(engine, "ACC_NBR"));
        assertEquals("127.0.0.1", field(engine, "IP_ADDR"));
        assertEquals("102400", field(engine, "DOWN_BANDWIDTH"));
        assertEquals("FTTH", field(engine, "NET_TYPE"));
        assertTrue(Long.parseLong(field(engine, "DOWN_FILEVOLUME")) > 0);

        String report = server.awaitLine("report 023 ", 30000);
        long average = Long.parseLong(field(report, "Res"));
        assertTrue(average > 1000);
        assertEquals(new DecimalFormat("##.##").format(average / 1000.0) + "MB/S", speed.down_str.getText().toString());

        // the stand-in paces its downloads to the band, 100 Mbit/s = 12207 KB/s, which the engine
        // scales by 1.03
        Matcher peak = Pattern.compile("([\\d.]+)MB/S").matcher(speed.asd_str.getText());
        assertTrue(speed.asd_str.getText().toString(), peak.matches());
        double peakKb = Double.parseDouble(peak.group(1)) * 1000;
        assertTrue("peak " + peakKb, peakKb > 1000 && peakKb < 12207 * 1.03 * 1.1);
        // the average is over the samples taken, so it never exceeds the peak
        assertTrue("average " + average + " peak " + peakKb, average <= peakKb + 10);

        // the test runs' ping (stubs/device/ping) knows no host but 127.0.0.1: www.baidu.com gets no answer
        assertEquals("超时", speed.delay_str.getText().toString());
        assertEquals("网速等级：极速，适合观看超清视频、下载大文件", speed.msg_str.getText().toString());
        assertTrue(speed.getView().findViewById(R.id.resuleBtn).isEnabled());
    }
}
