/*
 * Runs a timed network speed test on an AsyncTask. doInBackground first pings a host to get the
 * latency, then starts a Speed session and polls Speed.speed() once a second for up to 19 ticks,
 * publishing each tick. On the UI thread, onProgressUpdate records the readings of ticks 3 to 18
 * in list and numberTotal and moves the dial through the handler. onPostExecute stops the session,
 * shows the peak, sets the level bar from the average and draws the samples as a filled line
 * chart. Setting the static TaskConstant.SPEEDTEST flag ends the loop early, and the loop clears
 * the flag on the way out.
 */
package wifi.soft.com.wifiassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.example.speed.Speed;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.cmmon.TaskConstant;
import wifi.soft.com.wifiassistant.utils.NetWorkSpeedInfo;
import wifi.soft.com.wifiassistant.view.DashBoardView;
import wifi.soft.com.wifiassistant.view.LevelProgressBar;
import wifi.soft.com.wifiassistant.view.LoadingDialog;

@SuppressLint("NewApi")
public class WiftSpeedTask extends AsyncTask<Integer,Integer,Integer>{
	/**
	 * Carries the latest Speed.speed() reading from the background loop to onProgressUpdate, which
	 * reads it when the published tick arrives.
	 */
	private NetWorkSpeedInfo netWorkSpeedInfo = null;
	/**
	 * Tick index from 0 to time; onPostExecute resets it to 0.
	 */
	private int runCount = 0;
	private LoadingDialog dialog;
	private long begin = 0;
	long tem = 0;
	long average = 0;
	/**
	 * Sum of the recorded samples; with list it gives the average in onPostExecute.
	 */
	long numberTotal = 0;
	/**
	 * Holds only the readings of ticks 3 to 18, so the first three ticks are dropped and a full
	 * run keeps 16 samples.
	 */
	List<Long> list = new ArrayList<>();
	ArrayList<Double> yList = new ArrayList<>();
	private boolean running = false;
	private Context context;
	private BaseActiviy act;
	private Speed speed;
	/**
	 * Last tick index: the loop runs while runCount <= time (19 ticks), and the same value is
	 * passed to start_speed.
	 */
	private int time = 18;
	private LineChart mChart;
	private TextView sumFlow_str;
	private TextView delay_str;
	private TextView asd_str;
	private boolean isFuill;
	private DashBoardView dashBoardView;
	private LevelProgressBar levelProgressBar;
	private int lineClor;
	private TextView msg_str;
	private boolean test = false;


	/**
	 * A Handler made with no looper argument binds to the thread that builds the task, so delay()
	 * can post to it from the background thread and update the views; what 1 carries latency text
	 * and any other what carries a speed sample.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (msg.what == 1) {
				String delay = bundle.getString("delay");
				delay_str.setText(delay);
			}else{
				int m = bundle.getInt("tem");
				// The sample is scaled by 1000 before it reaches the dial: a reading of 250 is
				// passed as 250000.
				dashBoardView.setSpeed(m*1000);
			}
		}
	};
	public WiftSpeedTask(Context context, TextView asd_str, TextView delay_str, LineChart mChart,
                         boolean isFuill, int lineClor, DashBoardView dashBoard, LevelProgressBar levelProgressBar, TextView msg_str) {
		this.context = context;
		act = (BaseActiviy) context;
		speed = new Speed(context);
		this.mChart = mChart;
		this.delay_str = delay_str;
		this.asd_str = asd_str;
		netWorkSpeedInfo = new NetWorkSpeedInfo();
		this.isFuill = isFuill;
		this.dashBoardView = dashBoard;
		this.levelProgressBar = levelProgressBar;
		this.lineClor = lineClor;
		this.msg_str = msg_str;
	}
	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	@Override
	protected Integer doInBackground(Integer... arg0) {
		delay("www.baidu.com");
		speed.start_speed(null, time, null, null);
		// The stop flag is checked before each tick, so an early stop takes effect within about
		// one second.
		while (runCount <= time) {
			if (TaskConstant.SPEEDTEST) {
				// Clearing the flag here keeps the next test from stopping at once.
				TaskConstant.SPEEDTEST = false;
				break;
			}else{
				netWorkSpeedInfo.speed = Speed.speed();
				publishProgress(runCount);
				runCount = runCount + 1;
				try {
					// The one-second sleep sets the tick rate; an interrupt is only logged and the
					// loop goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		runCount=0;
		speed.stop_speed();
		DecimalFormat fnum  =   new  DecimalFormat("##.##");
		// A stop before tick 3 leaves no sample: peak and average are then 0.
		double peak = list.isEmpty() ? 0 : Collections.max(list);
		// Integer division: 16 samples summing to 8000 give 500.
		average = list.isEmpty() ? 0 : numberTotal/list.size();
		// Values above 1000 are divided by 1000 and labelled MB/S: a peak of 2500 shows "2.5MB/S",
		// and 800 shows "800KB/S".
		if (peak>1000){
			asd_str.setText(fnum.format(peak/1000) + "MB/S");
		}else {
			asd_str.setText(fnum.format(peak)+"KB/S");
		}
		// The cast applies before the division, so an average of 2500 sets progress 2.
		levelProgressBar.setProgress((int) average / 1000);
		isFuill = false;
		// The same colour is used for the line and for its fill.
		LineData mLineData = getLineData(list, lineClor,lineClor);
		setupChart(mChart, mLineData, Color.rgb(114, 188, 223));

	}

	/**
	 * Mean of the list multiplied by 8; an empty list gives NaN because the division is 0.0 by 0.
	 */
	public double getAverage(List<Long> list) {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += list.get(i);
		}
		return sum / list.size() * 8;
	}

	@Override
	protected void onPreExecute() {
	 	dialog = act.showLoadingDialog("准备测速条件...");
		// Schedules the dismissal of the dialog just shown, passing 5000.
		act.dismissLoadingDialog(5000);
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i("xxxxx", "rng****");
		// When a task is cancelled, AsyncTask calls this instead of onPostExecute, so the session
		// is stopped here and no result is shown.
		speed.stop_speed();
		running = true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Log.i("TestWiftSpeedTask","TaskConstant>>>"+TaskConstant.SPEEDTEST);
		// Only ticks 3 to 18 are recorded.
		if (values[0] <= time && values[0] >= 3) {
			@SuppressWarnings("unused")
			int remaining = time - values[0];
			tem = netWorkSpeedInfo.speed;
			list.add(tem);
			yList.add(Double.valueOf(tem));
			Log.i("a", "tem****" + (tem));
			numberTotal += tem;
			Message msg = handler.obtainMessage();
			msg.what = 2;
			Bundle bundle = new Bundle();
			bundle.putInt("tem", (int) tem);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs the system ping and scans its output; the latency line is posted to the handler as text
	 * with "ms" appended.
	 */
	public void delay(String ip) {
		try {
			String line = new String();
			String temp = new String();
			// -c 3 sends three echo requests and -w 100 sets an overall deadline of 100 seconds;
			// the read loop blocks until ping exits.
			Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			line = new String();
			while ((line = buf.readLine()) != null) {
				if (line.contains("packet loss")) {
					// For "3 packets transmitted, 3 received, 0% packet loss", skipping 10
					// characters past "received" and cutting after "%" yields "0%".
					int i = line.indexOf("received");
					int j = line.indexOf("%");
					System.out.println("丢包率:" + line.substring(i + 10, j + 1));
					temp = line.substring(i + 10, j + 1);
				}
				if (line.contains("avg")) {
					// For "rtt min/avg/max/mdev = 10.1/20.5/30.2/1.0 ms", the first "/" at or
					// after index 20 is the one after 10.1, and the text up to the next "." is
					// "20", so "20ms" is posted.
					int i = line.indexOf("/", 20);
					int j = line.indexOf(".", i);
					System.out.println("延迟:" + line.substring(i + 1, j));
					String delay = line.substring(i + 1, j);
					delay = delay + "ms";
					Message msg = handler.obtainMessage();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("delay", delay);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			buf.close();
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one data set with an empty x label per sample, so the chart has as many points as
	 * list has entries.
	 */
	private LineData getLineData(List<Long> num, int lineClor,int filuClor) {
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < num.size(); i++) {
			xValues.add("");
		}
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < num.size(); i++) {
			// y轴的数据
			yValues.add(new Entry(num.get(i), i));
			Log.i("isCancelled", "running****" + String.valueOf(num.get(i)));
		}
		LineDataSet lineDataSet = new LineDataSet(yValues, "流量折线图");
		lineDataSet.setLabel("xxx");
		lineDataSet.setLineWidth(1.75f); // 线宽
		lineDataSet.setColor(lineClor);// 显示颜色
		lineDataSet.setDrawCircles(false);// 设置不画圆点
		lineDataSet.setDrawCubic(false);
		lineDataSet.setDrawFilled(true);// 设置范围背景填充
		lineDataSet.setFillColor(filuClor);
		lineDataSet.setVisible(true);

		ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
		lineDataSets.add(lineDataSet); // add the datasets
		lineDataSet.setDrawValues(false);// 不显示具体数据
		// create a data object with the datasets
		LineData lineData = new LineData(xValues, lineDataSets);
		return lineData;
	}

	/**
	 * Strips the chart to a bare filled line: no touch, legend, axes or grid, with 100 of top and
	 * 50 of bottom viewport offset; the data is then set and invalidate() triggers the redraw.
	 */
	void setupChart(LineChart chart, LineData data, int color) {
		chart.setViewPortOffsets(20f, 100f, 0f, 50f);
		// no description text
		chart.setDescription("");

		// disable touch gestures, dragging and scaling
		chart.setTouchEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);

		chart.setPinchZoom(false);

		chart.setDrawGridBackground(false);

		Legend l = chart.getLegend();
		l.setEnabled(false);

		XAxis x = chart.getXAxis();
		x.setDrawLabels(false);
		x.setEnabled(false);

		YAxis y = chart.getAxisLeft();
		y.setLabelCount(5, false);
		y.setStartAtZero(true);
		y.setTextColor(Color.BLACK);
		y.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

		y.setDrawGridLines(false);
		y.setAxisLineColor(Color.WHITE);
		y.setEnabled(false);

		chart.getAxisRight().setEnabled(false);

		// add data
		chart.setData(data);

		// get the legend (only possible after setting data)
		Legend mLegend = chart.getLegend();

		// modify the legend ...
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(6f);
		mLegend.setTextColor(Color.BLACK);

		// dont forget to refresh the drawing
		chart.invalidate();
	}

}
