/*
 * Shows the device's traffic use in three parts: a horizontal bar chart of this month's cellular
 * and WiFi totals read from the database, a horizontal list of apps taken from the application's
 * shared traffic map, and a network speed sampled every 3 seconds. onAttach hands the activity
 * this fragment's handler, and onCreateView builds the helpers and calls initView. initView
 * configures the charts and posts three runnables: the app list after 30 s, the speed sample every
 * 3 s, and the bar chart once after 3 s. onDestroyView removes all three, and each speed sample
 * goes to a MyMointingHandler as a CHANGEDSPEED message.
 */
package wifi.soft.com.wifiassistant.frame;

import android.app.Activity;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.adpter.GalleryAdapter;
import wifi.soft.com.wifiassistant.bean.TrafficInfo;
import wifi.soft.com.wifiassistant.cmmon.TaskConstant;
import wifi.soft.com.wifiassistant.handler.MyMointingHandler;
import wifi.soft.com.wifiassistant.utils.DateUtil;
import wifi.soft.com.wifiassistant.utils.WifiUtils;

public class Flow_Fragment extends Fragment {

    private MainFragmActivity mActivity;
    private WifiUtils wifiUtils;

    protected long exitTime = 0;
    /**
     * Counter readings in KB and the elapsedRealtime stamp from the previous speed sample.
     * showNetSpeed reads them and then replaces them, so they are 0 until the first sample.
     */
    protected long lastTotalRxBytes = 0;
    protected long lastTotalTxBytes = 0;
    protected long lastTimeStamp = 0;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    public TextView curFlow;

    boolean isFuill = true;

    public int mesureSpeed = 0;
    /**
     * Each handler drives one schedule: handler the app list, getSpeedH the speed sample and dateH
     * the bar chart.
     */
    private Handler handler = new Handler();
    private Handler getSpeedH = new Handler();
    private Handler dateH = new Handler();
    private BaseActiviy act;

    protected List<String> mMonths = new ArrayList<String>();
    private MyMointingHandler mHandler;
    private GalleryAdapter mAdapter;
    private RecyclerView app_list;
    private HorizontalBarChart cChart;

    /**
     * Given to the activity in onAttach so that it can post to this fragment; message 101 carries
     * an "ip" string in its data Bundle.
     */
    public Handler fHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Bundle data = msg.getData();
                    String ip = data.getString("ip");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainFragmActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (MainFragmActivity) activity;
        mActivity.setFlowH(fHandler);
    }

    public LineChart mChart;
    public int filuClor;
    public TextView curspeed;
    public int lineClor;
    private PieChart mPieChart;
    public TextView empty;
    private Resources res;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_flow_, container, false);

        act = (BaseActiviy) getActivity();
        // Created before initView, which calls getConnectedWifiInfo on it.
        wifiUtils = new WifiUtils(getActivity());


        // Receives the speed messages built in showNetSpeed, and is given this fragment as well as
        // the activity.
        mHandler = new MyMointingHandler(getActivity(), this);
        initView(view);
        return view;
    }

    private void initView(View v) {
        mChart = (LineChart) v.findViewById(R.id.chart1);
        cChart = (HorizontalBarChart) v.findViewById(R.id.cchart);
        app_list = (RecyclerView) v.findViewById(R.id.app_list);
        curFlow = (TextView) v.findViewById(R.id.curFlow);
        empty = (TextView) v.findViewById(R.id.empty);
        res = getActivity().getResources();
        lineClor = res.getColor(R.color.lineColor);
        filuClor = res.getColor(R.color.filuClor);
        wifiUtils.getConnectedWifiInfo();
        cChart.setTouchEnabled(false);
        cChart.setDragEnabled(false);
        cChart.setScaleEnabled(false);
        cChart.setPinchZoom(false);

        // The description gives the unit as MB, matching the conversion done in setData.
        cChart.setDescription("流量统计(MB)");

        YAxis rightAxis_yl = cChart.getAxisRight();
        rightAxis_yl.setDrawGridLines(false);
        rightAxis_yl.setAxisMinValue(0f);// 让y轴不显示负的部分
        YAxis leftAxis_yl = cChart.getAxisLeft();
        leftAxis_yl.setDrawGridLines(false);
        leftAxis_yl.setAxisMinValue(0f);// 让y轴不显示负的部分
        XAxis xAxis = cChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(1); // 坐标间隔数设置为1
        // Only one label in every seven is drawn.
        xAxis.setLabelsToSkip(6);
        // Values are read along the right axis only, and both axes start at 0.
        cChart.getAxisRight().setEnabled(true);
        cChart.getAxisLeft().setEnabled(false);
        cChart.animateY(1000);

        mChart.setDescription("");
        mChart.setNoDataText("初始化...");
        cChart.setNoDataText("初始化...");
        mChart.setNoDataTextDescription("");
        mChart.invalidate();
        cChart.invalidate();

        // The text matches the 30 s delay before getTaskFlow first runs.
        empty.setText("正在获取流量使用情况，大概需30秒。");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        app_list.setLayoutManager(linearLayoutManager);
        app_list.setHasFixedSize(true);

        mAdapter = new GalleryAdapter(getActivity(), new ArrayList<TrafficInfo>());
        app_list.setAdapter(mAdapter);

        // Only taskRunnable and speedRunnable post themselves again, so the bar chart is filled
        // once per view.
        handler.postDelayed(taskRunnable, 30000);
        getSpeedH.postDelayed(speedRunnable, 3000);
        dateH.postDelayed(dataRunnable, 3000);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The three schedules started in initView end with the view; they need the activity.
        handler.removeCallbacks(taskRunnable);
        getSpeedH.removeCallbacks(speedRunnable);
        dateH.removeCallbacks(dataRunnable);
    }

    /**
     * Builds a cellular data set and a WiFi data set from getMonthGprs and getMonthWifi. Both
     * queries keep only the current month and group by month, so each returns at most one row, and
     * its bar sits at x index 0. An empty result still gets a single bar of 0 at index 0, so the
     * chart always has an entry.
     */
    private void setData() {

        List<DbModel> gprsRows = getMonthGprs();
        List<DbModel> wifiRows = getMonthWifi();

        ArrayList<BarEntry> valueSet1 = new ArrayList<BarEntry>();

        if (gprsRows.size() == 0) {
            BarEntry v1e1 = new BarEntry(0, 0);
            valueSet1.add(v1e1);
        }

        for (int i = 0; i < gprsRows.size(); i++) {
            // The division is done in float, so 1,572,864 bytes gives 1.5 MB.
            float x = gprsRows.get(i).getLong("traffic") / 1024f / 1024;
            // Keeps four decimals: 1.23456 MB scales to 12345.6, rounds to 12346 and divides back
            // to 1.2346.
            x = Math.round(x * 10000);
            float y = x / 10000;
            BarEntry v1e1 = new BarEntry(y, i);
            valueSet1.add(v1e1);
        }

        ArrayList<BarEntry> valueSet2 = new ArrayList<BarEntry>();

        if (wifiRows.size() == 0) {
            BarEntry v1e1 = new BarEntry(0, 0);
            valueSet2.add(v1e1);
        }
        // Uses the same MB conversion and rounding as the cellular loop.
        for (int i = 0; i < wifiRows.size(); i++) {
            float x = wifiRows.get(i).getLong("traffic") / 1024f / 1024;
            x = Math.round(x * 10000);
            float y = x / 10000;
            BarEntry v1e2 = new BarEntry(y, i); // 月份的流量总计
            valueSet2.add(v1e2);
        }
        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "蜂窝数据");
        barDataSet1.setColor(res.getColor(R.color.blue_semi_transparent));
        BarDataSet barDataSet2 = new BarDataSet(valueSet2, "WiFi");
        barDataSet2.setColor(res.getColor(R.color.filuClor));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1); // 添加第一个柱形图
        dataSets.add(barDataSet2);

        // X labels come only from the cellular rows. With none, the current month as two digits is
        // used, so a WiFi bar at index 0 still gets a label.
        ArrayList<String> xAxis = new ArrayList<>(); // x轴显示内容
        for (int i = 0; i < gprsRows.size(); i++) {
            xAxis.add(gprsRows.get(i).getString("a"));
        }
        if (gprsRows.size() == 0) {
            String curMonth = DateUtil.getformatDate(new Date(), "MM");
            xAxis.add(curMonth);
        }
        BarData data = new BarData(xAxis, dataSets);
        cChart.setData(data);
        cChart.invalidate();

    }

    /**
     * Loads the app list once per run; getTaskFlow decides whether to post it again.
     */
    private Runnable taskRunnable = new Runnable() {
        @Override
        public void run() {
            getTaskFlow();
        }
    };
    private Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            setData();
        }
    };

    /**
     * Copies the values of BaseMyApplication.appInfoMap into a new list for the adapter. With an
     * empty map it shows a message and does not post again, so polling stops. Otherwise it
     * refreshes the adapter and posts itself again after 60 * 1000 * 6 = 360,000 ms, which is six
     * minutes.
     */
    private void getTaskFlow() {

        ArrayList<TrafficInfo> list = new ArrayList<>();
        Map<String, TrafficInfo> appInfoMap = BaseMyApplication.appInfoMap;
        for (Map.Entry<String, TrafficInfo> m : appInfoMap.entrySet()) {

            list.add(m.getValue());
        }
        if (list.size() == 0) {
            empty.setText("未发现可疑吸流量APP");
        } else {
            empty.setText("");
            mAdapter.setAppList(list);
            mAdapter.notifyDataSetChanged();
            handler.postDelayed(taskRunnable, 60 * 1000 * 6);
        }

    }

    /**
     * Samples first and then posts itself again 3 s later, so sampling goes on until onDestroyView
     * removes it.
     */
    private Runnable speedRunnable = new Runnable() {
        @Override
        public void run() {
            showNetSpeed();
            getSpeedH.postDelayed(speedRunnable, 3000);
        }
    };

    private void showNetSpeed() {

        long nowTotalRxBytes = getTotalRxBytes();
        long nowTotalTxBytes = getTotalTxBytes();
        // The interval is read on the clock the 3 s posts run on, which a change of the wall
        // clock does not move.
        long nowTimeStamp = SystemClock.elapsedRealtime();
        // Counters are in KB, so the delta times 1000 over elapsed ms gives KB/s. For example, 300
        // KB over 3000 ms gives 100. On the first run the last values are 0, so the device total
        // is spread over the time since boot.
        long rtSpeed = (nowTotalRxBytes - lastTotalRxBytes) * 1000
                / (nowTimeStamp - lastTimeStamp);
        // The transmit speed uses the same interval as the receive speed.
        long txSpeed = (nowTotalTxBytes - lastTotalTxBytes) * 1000
                / (nowTimeStamp - lastTimeStamp);

        // Stored only after both speeds are computed, so the next sample measures the interval
        // since this one.
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        lastTotalTxBytes = nowTotalTxBytes;

        // The CHANGEDSPEED message carries the receive speed both as a String in obj and under
        // "textspeed", and both speeds as ints.
        Message msg = mHandler.obtainMessage();
        msg.what = TaskConstant.CHANGEDSPEED;
        msg.obj = String.valueOf(rtSpeed);

        Bundle bundle = new Bundle();
        bundle.putInt("speed", new Integer(String.valueOf(rtSpeed)));
        bundle.putInt("txSpeed", new Integer(String.valueOf(txSpeed)));
        bundle.putString("textspeed", String.valueOf(rtSpeed));

        msg.setData(bundle);

        mHandler.sendMessage(msg);

    }

    /**
     * Returns 0 when per-UID counting for this app reports UNSUPPORTED. Otherwise it returns the
     * device's total received bytes, not this app's, divided by 1024 with truncation, so 1,500
     * bytes reads as 1 KB.
     */
    private long getTotalRxBytes() {
        // 转为KB
        return TrafficStats.getUidRxBytes(getActivity().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024);
    }

    /**
     * Follows the same rule for transmitted bytes.
     */
    private long getTotalTxBytes() {
        // 转为KB
        return TrafficStats.getUidTxBytes(getActivity().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalTxBytes() / 1024);
    }

    /**
     * Sums WiFi traffic (type 'W') for rows whose myDate falls in the current local year and
     * month. The rows are grouped by a label in column a: the two-digit month followed by 月. Any
     * exception is printed and turned into an empty list, which setData treats as no data.
     */
    public List<DbModel> getMonthWifi() {
        DbManager db = BaseMyApplication.db;

        StringBuffer sql = new StringBuffer();
        sql.append(" select strftime('%m月',datetime(myDate)) a,sum(traffic) traffic from TrafficInfo where  type='W' ");
        sql.append("   and  strftime('%Y-%m',datetime(myDate))= strftime('%Y-%m',date('now','localtime'))  ");
        sql.append("  group by strftime('%m月',datetime(myDate))  ");

        SqlInfo info1 = new SqlInfo(sql.toString());
        List<DbModel> list;
        try {
            list = db.findDbModelAll(info1);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<DbModel>();
        }

        return list;
    }

    /**
     * Runs the same query for cellular rows (type 'G'); its labels also become the chart's x axis.
     */
    private List<DbModel> getMonthGprs() {
        DbManager db = BaseMyApplication.db;

        StringBuffer sql = new StringBuffer();
        sql.append(" select strftime('%m月',datetime(myDate)) a, sum(traffic) traffic from TrafficInfo where  type='G' ");
        sql.append("   and  strftime('%Y-%m',datetime(myDate))= strftime('%Y-%m',date('now','localtime'))  ");
        sql.append("  group by strftime('%m月',datetime(myDate))  ");

        SqlInfo info1 = new SqlInfo(sql.toString());
        List<DbModel> list;
        try {
            list = db.findDbModelAll(info1);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<DbModel>();
        }

        return list;
    }

    /**
     * Formats a byte count with one decimal: above 1024 * 1024 as M, above 1024 as K, and
     * otherwise as plain bytes. The tests are strict, so 1536 gives "1.5K" while exactly 1,048,576
     * gives "1024.0K".
     */
    private String size2string(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        String mysize = "";
        if (size > 1024 * 1024) {
            mysize = df.format((float) size / 1024 / 1024) + "M";
        } else if (size > 1024) {
            mysize = df.format((float) size / 1024) + "K";
        } else {
            mysize = size + "B";
        }
        return mysize;
    }

    /**
     * Returns null until initView has run.
     */
    public RecyclerView getApp_list() {
        return app_list;
    }

}
