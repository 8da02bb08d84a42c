/*
 * Handler that turns speed messages into a speed label and a live rolling line chart on a
 * Flow_Fragment, and writes address messages into the activity's address field. A sender posts a
 * CHANGEDSPEED message carrying an int "speed". handleMessage adds that reading to the fragment's
 * running total, formats the label and appends the sample to the window kept in lists. It then
 * rebuilds the chart data with getLineData and restyles and redraws the chart with showChart. The
 * window in lists lives across messages, and within this class it is changed only by the
 * constructor and by handleMessage on this handler's looper thread.
 */
package wifi.soft.com.wifiassistant.handler;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.MainActivity;
import wifi.soft.com.wifiassistant.cmmon.TaskConstant;
import wifi.soft.com.wifiassistant.frame.Flow_Fragment;

public class MyMointingHandler extends Handler
{
    private Context cxt;
    Flow_Fragment flowFragment;
    private Object obj;
    /**
     * Sliding window of plotted samples. The constructor fills it with 25 zeros so the chart
     * starts as a flat line of full width.
     */
    List<Integer> lists = new ArrayList<Integer>();

    public MyMointingHandler(Context cxt, Flow_Fragment flowFragment)
    {
        // The no-argument Handler constructor binds to the current thread's Looper, so this object
        // must be built on a thread that has one, such as the UI thread, for handleMessage to be
        // able to touch views.
        super();
        this.cxt = cxt;
        this.flowFragment = flowFragment;
        int i;
        for(i = 0; i < 25; i++)
        {
            lists.add(0);
        }
    }

    // 子类必须重写此方法,接受数据
    @Override
    public void handleMessage( Message msg )
    {
        // 此处可以更新UI
        super.handleMessage(msg);
        if(msg.what == TaskConstant.CHANGEDSPEED)
        {
            Bundle bundle = msg.getData();
            int speed = bundle.getInt("speed");
            bundle.getInt("txSpeed");
            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            // The raw reading is added to the fragment's running total, not the zero-adjusted
            // value used further down.
            flowFragment.mesureSpeed += speed;
            ((BaseActiviy)cxt).getFlow(null);
            // Example: a speed of 1536 shows "1.5Mbps" (1536 / 1024.0, with at most two decimals),
            // and a speed of 512 shows "512kbps". The chart description switches to the same unit,
            // but the plotted values are never scaled.
            if(speed >= 1024)
            {
                flowFragment.curFlow.setText(decimalFormat.format(speed / 1024.0) + "Mbps");
                flowFragment.mChart.setDescription("单位 Mbps");
            }
            else
            {
                flowFragment.curFlow.setText(decimalFormat.format(speed) + "kbps");
                flowFragment.mChart.setDescription("单位 kbps");
            }
            // A zero reading is plotted as 1, while the label above has already shown the real 0.
            if(speed == 0)
            {
                speed = 1;
            }
            // The window starts at 25 entries and the first message grows it to 26. After that,
            // each message drops the oldest sample and appends one, so it stays at 26.
            if (lists.size() > 25)
            {
                lists.remove(0);
            }
            lists.add(speed);
            // The whole chart data set is rebuilt from the window on every message rather than
            // appended to.
            LineData mLineData = getLineData(lists,flowFragment.lineClor,flowFragment.filuClor);
            showChart(flowFragment.mChart, mLineData, Color.rgb(114,188,223));
        }
        else if(msg.what == TaskConstant.CHANGEDADR)
        {
            // The Context passed in must be a MainActivity here and a BaseActiviy in the speed
            // branch, or the cast throws ClassCastException.
            MainActivity activity = (MainActivity)cxt;
            Bundle bundle = msg.getData();
            activity.cur_address.setText(bundle.getString("address"));
        }

    }

    /**
     * Builds a single line data set: each value becomes an Entry at its list index, and each index
     * gets an empty x label, so points are spaced evenly without any text.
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
        lineDataSet.setDrawCubic(false); // 显示折线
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
        // The offsets are left, top, right and bottom. The 65 on the left leaves room for the
        // y-axis labels drawn outside the chart.
        lineChart.setViewPortOffsets(65, 100, 0, 50);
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
        // Forces exactly five evenly spaced labels on the left axis, which starts at zero.
        yAxis.setLabelCount(5, true);
        yAxis.setStartAtZero(true);
        yAxis.setTextColor(Color.BLACK);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawGridLines(true);
        yAxis.setAxisLineColor(Color.WHITE);
        yAxis.setEnabled(true);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false); // 设置右边不显示表格线

        // add data
        lineChart.setData(lineData); // 设置数据

        // 图例的样子
        Legend mLegend = lineChart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE); // 设置维基的样子
        mLegend.setFormSize(3f); // 设置维基中的大小
        mLegend.setTextColor(Color.BLACK); // 设置颜色

        // do not forget to refresh the chart
        lineChart.invalidate();
    }
}
