/*
 * Measures latency and download rate of the current connection. doInBackground pings a host,
 * starts Speed for time seconds, then samples Speed.speed() once a second into netWorkSpeedInfo
 * and publishes each sample index. onProgressUpdate keeps samples from index 3 on, shows each as
 * the instant rate and re-sums them; onPostExecute stops Speed and shows their mean. Setting
 * TaskConstant.SPEEDTEST ends the sampling loop early, and the loop clears it again.
 */
package wifi.soft.com.wifiassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.example.speed.Speed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.cmmon.TaskConstant;
import wifi.soft.com.wifiassistant.utils.NetWorkSpeedInfo;
import wifi.soft.com.wifiassistant.view.LoadingDialog;

@SuppressLint("NewApi")
public class TestWiftSpeedTask extends AsyncTask<Integer, Integer, Integer> {
    private NetWorkSpeedInfo netWorkSpeedInfo = null;
    private int runCount = 0;
    private long begin = 0;
    private TextView readFolw_str;// 瞬间流量
    private TextView sumFlow_str;// 总流量
    private TextView yc_str;// 延迟
    private LoadingDialog dialog;
    long tem = 0;// 实时流量
    long average = 0;
    long numberTotal = 0;
    List<Long> list = new ArrayList<Long>();
    ArrayList<Double> yList = new ArrayList<Double>();

    private boolean running = false;
    /**
     * Seconds of sampling: runCount goes from 0 to 18, giving 19 samples, of which indices 3 to 18
     * (16 samples) are kept.
     */
    private int time = 18;
    private boolean test = false;
    private boolean isFuill;

    private Context context;

    private BaseActiviy act;

    private Speed speed;

    public TestWiftSpeedTask(Context context, TextView readFolw_str,
                             TextView yc_str, TextView sumFlow_str, boolean isFuill) {
        super();
        this.context = context;
        // context must be a BaseActiviy; any other Context throws ClassCastException here.
        this.act = (BaseActiviy) context;
        speed = new Speed(context);
        this.readFolw_str = readFolw_str;
        this.yc_str = yc_str;
        this.sumFlow_str = sumFlow_str;
        this.netWorkSpeedInfo = new NetWorkSpeedInfo();
        this.isFuill = isFuill;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // The ping waits (up to 100 s) here, off the UI thread; delay posts the latency to yc_str.
        delay("www.baidu.com");
        speed.start_speed(null, time, null, null);
        /* 每隔1s获取一次网络流量 */
        while (runCount <= time) {
            // The shared flag is checked once per second, so a stop takes effect within about 1 s;
            // it is reset so the next test is not stopped at once.
            if (!TaskConstant.SPEEDTEST) {
                Log.i("isCancelled", "running****" + running);
                // netWorkSpeedInfo carries the sample to onProgressUpdate; publishProgress only
                // queues the call, so the UI thread reads whatever value is stored when it runs.
                netWorkSpeedInfo.speed = Speed.speed();
                publishProgress(runCount);
                runCount++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                TaskConstant.SPEEDTEST = false;
                break;
            }

        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        runCount = 0;
        speed.stop_speed();

        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        double formatted = (double) (average * 8 / 1000);

        Log.d("formatted", "formatted=" + (formatted) / 1000);

        // 平均传输速率
        average = list.isEmpty() ? 0 : numberTotal / list.size();

        if (average > 1000) {
            sumFlow_str.setText(decimalFormat.format((double) (average) / 1000) + "MB/S");
        } else {
            sumFlow_str.setText(decimalFormat.format((double) (average)) + "KB/S");
        }

        isFuill = false;
    }


    @Override
    protected void onPreExecute() {
        dialog = act.showLoadingDialog("准备测速条件...");
        act.dismissLoadingDialog(3000);

        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();
        Log.i("xxxxx", "rng****");
        // Stops Speed when cancelled; running is only read by the log line in the loop.
        speed.stop_speed();
        running = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.i("TestWiftSpeedTask", "TaskConstant>>>" + TaskConstant.SPEEDTEST);
        // Indices 0, 1 and 2 are skipped, so only samples from the fourth second on count toward
        // the average.
        if (values[0] <= time && values[0] >= 3) {
            int runtimeCount = time - values[0];
            tem = netWorkSpeedInfo.speed;
            list.add(tem);
            yList.add(Double.valueOf(tem));

            Log.i("a", "tem****" + tem);
            // 重新累计全部采样值
            numberTotal = 0;
            for (Long n : list) {
                numberTotal += n;
            }

            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            // 瞬时传输速率

            if (tem > 1000) {
                readFolw_str.setText(decimalFormat.format((double) (tem) / 1000)
                        + "MB/S");
            } else {
                readFolw_str.setText(decimalFormat.format((double) (tem))
                        + "KB/S");
            }

        }
    }

    // "www.baidu.com"需要测网速的网址
    public void delay(String host) {
        try {
            String line = new String();
            String pingTime = new String();
            Process p = Runtime.getRuntime().exec(
                    "ping -c 3 -w 100 " + host);// ping3次
            // 读取ping的内容
            BufferedReader buf = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String str = new String();
            while ((str = buf.readLine()) != null) {
                // On a summary line such as "3 packets transmitted, 3 received, 0% packet loss", i
                // + 10 skips "received, " and the substring through "%" is "0%"; it is printed and
                // stored, but only the latency is shown.
                if (str.contains("packet loss")) {
                    int i = str.indexOf("received");
                    int j = str.indexOf("%");
                    System.out.println("丢包率:" + str.substring(i + 10, j + 1));
                    pingTime = str.substring(i + 10, j + 1);
                }
                if (str.contains("avg")) {
                    // On a line such as "rtt min/avg/max/mdev = 10.123/20.456/30.789/1.000 ms",
                    // the search from index 20 finds the slash after the min value, and the text
                    // up to the next "." is the whole-millisecond part of avg, here "20", shown as
                    // "20ms".
                    int i = str.indexOf("/", 20);
                    int j = str.indexOf(".", i);
                    System.out.println("延迟:" + str.substring(i + 1, j));
                    String temD = str.substring(i + 1, j);

                    temD = temD + "ms";
                    pingTime = temD;

                    final String latency = temD;
                    // Goes through the view's post because delay runs on the background thread and
                    // views may only be changed on the UI thread.
                    yc_str.post(new Runnable() {
                        @Override
                        public void run() {
                            yc_str.setText(latency);
                        }
                    });
                }

            }
            buf.close();
            p.destroy();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
