package wifi.soft.com.wifiassistant;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import wifi.soft.com.wifiassistant.cmmon.TaskConstant;
import wifi.soft.com.wifiassistant.handler.MyPostionHandler;

/**
 * Live monitor: the current address, a speed line sampled every 3 s and the total recorded
 * traffic. MyPostionHandler does the locating and the drawing; this screen feeds it the samples.
 */
public class MainActivity extends BaseActiviy {
    private final static int SPEED_INTERVAL = 3000;

    public TextView cur_address;
    public TextView curFlow;
    public TextView allFlow;
    public int mesureSpeed = 0;
    public int lineClor;
    public int filuClor;
    public LineChart mChart;

    private MyPostionHandler mHandler;
    private Handler speedH = new Handler();
    private long lastTotalRxBytes;
    private long lastTotalTxBytes;
    private long lastTimeStamp;

    private Runnable speedRunnable = new Runnable() {
        @Override
        public void run() {
            showNetSpeed();
            speedH.postDelayed(speedRunnable, SPEED_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.monitor_toolbar);
        toolbar.setTitle("实时监控");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.title_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cur_address = (TextView) findViewById(R.id.monitor_address);
        curFlow = (TextView) findViewById(R.id.monitor_cur_flow);
        allFlow = (TextView) findViewById(R.id.monitor_all_flow);
        mChart = (LineChart) findViewById(R.id.monitor_chart);
        lineClor = getResources().getColor(R.color.lineColor);
        filuClor = getResources().getColor(R.color.filuClor);
        mChart.setDescription("");
        mChart.setNoDataText("初始化...");
        mChart.setNoDataTextDescription("");

        // Starts locating at once; the address comes back to the handler as CHANGEDADR.
        mHandler = new MyPostionHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first sample after a pause measures from now, not from before the pause.
        lastTotalRxBytes = getTotalRxBytes();
        lastTotalTxBytes = getTotalTxBytes();
        lastTimeStamp = SystemClock.elapsedRealtime();
        speedH.removeCallbacks(speedRunnable);
        speedH.postDelayed(speedRunnable, SPEED_INTERVAL);
    }

    @Override
    public void onPause() {
        speedH.removeCallbacks(speedRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        speedH.removeCallbacks(speedRunnable);
        mHandler.mLocClient.stop();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends the receive and send speed since the last sample, in KB/s, in the same message shape
     * Flow_Fragment sends to MyMointingHandler.
     */
    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTotalTxBytes = getTotalTxBytes();
        long nowTimeStamp = SystemClock.elapsedRealtime();
        long rxSpeed = (nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp);
        long txSpeed = (nowTotalTxBytes - lastTotalTxBytes) * 1000 / (nowTimeStamp - lastTimeStamp);
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        lastTotalTxBytes = nowTotalTxBytes;

        Message msg = mHandler.obtainMessage();
        msg.what = TaskConstant.CHANGEDSPEED;
        msg.obj = String.valueOf(rxSpeed);
        Bundle bundle = new Bundle();
        bundle.putInt("speed", (int) rxSpeed);
        bundle.putInt("txSpeed", (int) txSpeed);
        bundle.putString("textspeed", String.valueOf(rxSpeed));
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Device-wide received bytes in KB; 0 when the device does not count traffic.
     */
    private long getTotalRxBytes() {
        long rx = TrafficStats.getTotalRxBytes();
        return rx == TrafficStats.UNSUPPORTED ? 0 : rx / 1024;
    }

    private long getTotalTxBytes() {
        long tx = TrafficStats.getTotalTxBytes();
        return tx == TrafficStats.UNSUPPORTED ? 0 : tx / 1024;
    }
}
