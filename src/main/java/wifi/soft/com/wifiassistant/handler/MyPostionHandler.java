/*
 * Handler that starts a location client, turns each position fix into a street address by reverse
 * geocoding, and shows speed messages as labels and as a rolling line chart on the MainActivity.
 * Each fix goes to MyLocationListenner, which asks the GeoCoder for an address. The geocoder
 * callback posts a CHANGEDADR message back to this handler, and handleMessage writes that address
 * into the activity. CHANGEDSPEED messages update the running total, the current-speed label and
 * the total-flow label, then feed the sample window in lists to getLineData and showChart.
 */
package wifi.soft.com.wifiassistant.handler;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import wifi.soft.com.wifiassistant.MainActivity;
import wifi.soft.com.wifiassistant.cmmon.TaskConstant;

public class MyPostionHandler extends Handler
{
    private Context cxt;
    private Object obj;
    /**
     * Sample window for the chart. It starts with 25 zeros and settles at 26 entries once messages
     * arrive.
     */
    List<Integer> lists = new ArrayList<Integer>();
    public LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    boolean isFirstLoc = true;// 是否首次定位
    GeoCoder mSearch = null;
    public MyPostionHandler(Context cxt)
    {
        // The handler binds to the current thread's Looper. Construct it on a thread that has one,
        // normally the UI thread, because handleMessage updates views.
        super();
        this.cxt = cxt;
        int i;
        for(i = 0; i < 25; i++)
        {
            lists.add(0);
        }
        // Fixes are delivered to myListener. GPS stays off, coordinates are requested as bd09ll,
        // and the scan span of 1000 sets the spacing between repeated fixes.
        mLocClient = new LocationClient(cxt);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);// 不打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mSearch = GeoCoder.newInstance();
        // Only the reverse-geocode callback does any work. The forward-geocode result is dropped
        // after its error check.
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // 详情请查看类参考
                    return;
                }

            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                Log.i("posti","-----------");
                // The message is taken from this handler's pool and sent back to it, so the
                // address reaches handleMessage on the handler's thread no matter which thread
                // runs this callback.
                Message msg = MyPostionHandler.this.obtainMessage();
                msg.what = TaskConstant.CHANGEDADR;
                Bundle bundle = new Bundle();
                if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
                    bundle.putString("address",result.getAddress());
                    msg.setData(bundle);
                    MyPostionHandler.this.sendMessage(msg);
                    // After the first successful address the location client stops, so no further
                    // fixes or address updates follow. On failure the client keeps running, and
                    // the next fix tries again.
                    mLocClient.stop();
                }else{
                    // A failure, including a null result, still posts a message, so the address
                    // field shows the fallback text.
                    bundle.putString("address","无法定位");
                    msg.setData(bundle);
                    MyPostionHandler.this.sendMessage(msg);
                }
            }
        };
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    // 子类必须重写此方法,接受数据
    @Override
    public void handleMessage( Message msg )
    {
        // 此处可以更新UI
        super.handleMessage(msg);
        if(msg.what == TaskConstant.CHANGEDSPEED)
        {
            // cxt must be a MainActivity, as in the address branch, or this cast throws
            // ClassCastException.
            MainActivity m = (MainActivity)cxt;
            Bundle bundle = msg.getData();
            int speed = bundle.getInt("speed");
            bundle.getInt("txSpeed");
            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            m.mesureSpeed += speed;
            long all = m.getFlow(null);
            // Current speed: 1536 shows "1.5Mbps" and 512 shows "512kbps".
            if(speed >= 1024)
            {
                m.curFlow.setText(decimalFormat.format(speed / 1024.0) + "Mbps");
            }
            else
            {
                m.curFlow.setText(decimalFormat.format(speed) + "kbps");
            }
            // Integer division here only chooses the unit, and the shown value uses floating
            // division. Example: all = 3,145,728 gives asKbps 3072, which is at least 1024, so the
            // label shows "3MB". all = 2048 gives asKbps 2, so it shows "2KB".
            long asKbps = all / 1024;
            if(asKbps >= 1024)
            {
                m.allFlow.setText(decimalFormat.format(all / 1024.0 / 1024.0) + "MB");
            }
            else
            {
                m.allFlow.setText(decimalFormat.format(all / 1024.0) + "KB");
            }

            // Zero is plotted as 1, after the labels have already shown the real value.
            if(speed == 0)
            {
                speed = 1;
            }


            // Once the window passes 25 entries, the oldest sample is dropped before each append,
            // so the window stays at 26 samples.
            if (lists.size() > 25)
            {
                lists.remove(0);
            }
            lists.add(speed);
            LineData mLineData = getLineData(lists,m.lineClor,m.filuClor);
            showChart(m.mChart, mLineData, Color.rgb(114,188,223));
        }
        else if(msg.what == TaskConstant.CHANGEDADR)
        {
            MainActivity m = (MainActivity)cxt;
            Bundle bundle = msg.getData();
            m.cur_address.setText(bundle.getString("address"));
        }

    }

    /**
     * Turns each sample into an Entry at its index with an empty x label, then styles a single
     * filled line drawn as a smooth cubic curve, with no point circles and no value text.
     */
    private LineData getLineData(List<Integer> list,int lineClor,int filuClor){

        ArrayList<String> xValues = new ArrayList<String>();
        int i;
        for (i = 0; i < list.size(); i++) {
            // x轴显示的数据
            xValues.add("");
        }

        // y轴的数据
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        for (i = 0; i < list.size(); i++) {
            Entry entry = new Entry(list.get(i), i);
            yValues.add(entry);
        }

        // create a dataset and give it a type
        // y轴的数据集合
        LineDataSet lineDataSet = new LineDataSet(yValues, "流量折线图"/* 显示在比例图上 */);
        lineDataSet.setLabel("xxx");
        // 用y轴的集合来设置参数
        lineDataSet.setLineWidth(1.75f); // 线宽
        lineDataSet.setColor(lineClor);// 显示颜色
        lineDataSet.setDrawCircles(false); // 不显示点圆
        lineDataSet.setDrawCubic(true); // 不显示折线
        lineDataSet.setDrawFilled(true); // 填充
        lineDataSet.setFillColor(filuClor); // 填充颜色
        lineDataSet.setVisible(true);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        lineDataSets.add(lineDataSet); // add the datasets
        // X轴的数据和Y轴的数据加入到LineData中
        lineDataSet.setDrawValues(false);
        LineData lineData = new LineData(xValues, lineDataSets);
        return lineData;
    }
    /**
     * 初始化图表
     */
    private void showChart(LineChart lineChart, LineData lineData, int color) {
        // The left offset is only 20 because the left axis is disabled below, so no axis labels
        // need room.
        lineChart.setViewPortOffsets(20, 100, 0, 50);
        lineChart.setDescription("");
        lineChart.setTouchEnabled(false); // 设置是否可以触摸
        lineChart.setDragEnabled(false);// 是否可以拖拽
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawLabels(false);
        xAxis.setEnabled(false);

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setLabelCount(5, false);
        yAxis.setStartAtZero(true);
        yAxis.setTextColor(Color.BLACK);
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setDrawGridLines(false);
        yAxis.setAxisLineColor(Color.WHITE);
        // Both y axes are hidden, so the chart shows only the filled curve.
        yAxis.setEnabled(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false); // 设置右边不显示表格线

        // add data
        lineChart.setData(lineData); // 设置数据

        // 图例的样子
        Legend mLegend = lineChart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE); // 设置维基的样子
        mLegend.setFormSize(6f); // 设置维基中的大小
        mLegend.setTextColor(Color.BLACK); // 设置颜色

        // do not forget to refresh the chart
        lineChart.invalidate();
    }
    /**
     * Receives each fix from the location client and starts an asynchronous reverse geocode of its
     * latitude and longitude. The result arrives in the GeoCoder listener set in the constructor.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("posti","------dddd-----" + isFirstLoc);
            // A null fix is logged and skipped, leaving the address unchanged until a later fix
            // arrives.
            if (location == null)
            {
                Log.i("posti","------aaa-----" + isFirstLoc);
                return;
            }
            else{
                LatLng ptCenter = new LatLng( location.getLatitude(),location.getLongitude() );
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));
            }
        }

        /**
         * Only logs the call.
         */
        public void onReceivePoi(BDLocation poiLocation) {
            Log.i("posti","------ddddssss-----" + isFirstLoc);
        }
    }
}
