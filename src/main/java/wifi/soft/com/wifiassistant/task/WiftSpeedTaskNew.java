/*
 * Runs a timed speed test on an AsyncTask and reports the result to a server. doInBackground pings
 * a host for latency, starts a Speed session and publishes one tick per second for up to 19 ticks,
 * stopping early when the static TaskConstant.SPEEDTEST flag is set. onProgressUpdate keeps the
 * readings of ticks 3 to 18 and drives the dial through the handler, showing a wait message on
 * other ticks. onPostExecute shows the peak and the average, re-enables the result button, records
 * the connection's name, BSSID and mode, and sets a level. When the average is non-zero it then
 * calls upSpeed, which posts the average as JSON from a new thread.
 */
package wifi.soft.com.wifiassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.example.speed.Speed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.cmmon.TaskConstant;
import wifi.soft.com.wifiassistant.utils.DateUtil;
import wifi.soft.com.wifiassistant.utils.NetWorkSpeedInfo;
import wifi.soft.com.wifiassistant.utils.NetworkUtil;
import wifi.soft.com.wifiassistant.utils.PropertiesUtil;
import wifi.soft.com.wifiassistant.utils.WifiUtils;
import wifi.soft.com.wifiassistant.view.BoardView;
import wifi.soft.com.wifiassistant.view.LevelProgressBar;
import wifi.soft.com.wifiassistant.view.LoadingDialog;

@SuppressLint("NewApi")
public class WiftSpeedTaskNew extends AsyncTask<Integer,Integer,Integer>{
	private NetWorkSpeedInfo netWorkSpeedInfo = null;
	private Button resuleBtn = null;
	private int runCount = 0;
	private LoadingDialog dialog;
	private long begin = 0;
	long tem = 0;
	long average = 0;
	long numberTotal = 0;
	List<Long> list = new ArrayList<>();
	ArrayList<Double> yList = new ArrayList<>();
	private boolean running = false;
	private Context context;
	private BaseActiviy act;
	private Speed speed;
	private int time = 18;
	private TextView down_str;
	private TextView sumFlow_str;
	private TextView delay_str;
	private TextView asd_str;
	private boolean isFuill;
	private BoardView dashBoardView;
	private LevelProgressBar levelProgressBar;
	private int lineClor;
	private TextView msg_str;
	private boolean test = false;
	BaseMyApplication application;
	private NetworkUtil networkUtil;
	private WifiUtils localWifiUtils;
	private String ssid;
	private String ConnMode;
	private String mac;

	/**
	 * Read from the properties key when the task is constructed; upSpeed posts to it.
	 */
	String url = PropertiesUtil.getHttpProperties("extranet.url");


	/**
	 * Bound to the constructing thread's looper; what 1 sets the latency text and any other what
	 * moves the dial.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (msg.what == 1) {
				String delay = bundle.getString("delay");
				delay_str.setText(delay);
			}else{
				int m = bundle.getInt("tem");
				// The dial receives the value scaled by 1000.
				dashBoardView.setSpeed(m*1000);
			}
		}
	};
	public WiftSpeedTaskNew(Context context, TextView asd_str, TextView delay_str, TextView down_str,
							boolean isFuill, int lineClor, BoardView dashBoard, LevelProgressBar levelProgressBar, TextView msg_str, Button resuleBtn) {
		this.context = context;
		act = (BaseActiviy) context;
		speed = new Speed(context);
		this.down_str = down_str;
		this.delay_str = delay_str;
		this.asd_str = asd_str;
		netWorkSpeedInfo = new NetWorkSpeedInfo();
		this.isFuill = isFuill;
		this.dashBoardView = dashBoard;
		this.levelProgressBar = levelProgressBar;
		this.lineClor = lineClor;
		this.msg_str = msg_str;
		this.resuleBtn =resuleBtn;
		application = (BaseMyApplication)context.getApplicationContext();
		networkUtil = new NetworkUtil();
		localWifiUtils = new WifiUtils(context);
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
		while (runCount <= time) {
			// Checked before each tick; cleared so that the next test is not stopped at once.
			if (TaskConstant.SPEEDTEST) {
				TaskConstant.SPEEDTEST = false;
				break;
			}else{
				netWorkSpeedInfo.speed = Speed.speed();
				publishProgress(runCount);
				runCount = runCount + 1;
				try {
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
		// A stop before tick 3 leaves no sample: peak and average are then 0, shown as a network
		// failure with no upload.
		double peak = list.isEmpty() ? 0 : Collections.max(list);
		// The average is over the samples recorded: 16 in a full run (ticks 3 to 18).
		average = list.isEmpty() ? 0 : numberTotal/list.size();
		if (peak>1000){
			asd_str.setText(fnum.format(peak/1000) + "MB/S");
		}else {
			asd_str.setText(fnum.format(peak)+"KB/S");
		}
		// Dividing by 1000.0 keeps the fraction: an average of 2500 shows "2.5MB/S".
		if (average>1000){
			down_str.setText(fnum.format(average/1000.0)+"MB/S");
		}else {
			down_str.setText(fnum.format(average)+"KB/S");
		}
		// The button is only re-enabled here; a cancelled run goes to onCancelled and leaves it as
		// it was.
		resuleBtn.setEnabled(true);
		int netType = networkUtil.getNetworkType(context);
		// On WiFi the SSID is stored without quotes, together with the BSSID and mode "0"; mobile
		// types get a fixed label, an empty mac and mode "1". Any other type leaves the three
		// fields as they were, which is null on a first run.
		if (netType == NetworkUtil.NETTYPE_WIFI) {
			ssid = localWifiUtils.removeDoubleQuotes(localWifiUtils.getConnectedWifiInfo().getSSID());
			mac = (localWifiUtils.getConnectedWifiInfo().getBSSID());
			ConnMode = "0";
		}else if(netType == NetworkUtil.NETTYPE_CMWAP || netType == NetworkUtil.NETTYPE_CMNET){
			ssid = "移动网络";
			mac = "";
			ConnMode = "1";
		}
		// A zero average, including a run stopped before tick 3, shows the error text and skips
		// the upload.
		if (average == 0){
			msg_str.setText("网络异常");
		}else{
			Log.i("falg", "falg>>>>>>>>>>>" + (int) (average / 1000));
			if (average * 8 / 1000 > 0 && (int) (average * 8 / 1000) == 0) {
				levelProgressBar.setProgress(10);
			} else if (average < 100) {
				levelProgressBar.setProgress(9);
			} else {
				// Long math, average × 8 / 100: an average of 500 gives 40. Averages under 100 get a
				// fixed 9 instead.
				levelProgressBar.setProgress((int) (average * 8 / 100));
			}
			upSpeed();
		}
		isFuill = false;

	}

	@Override
	protected void onPreExecute() {
		// Resets the sample list, the level bar (to -1) and the dial before the new run's dialog.
		list.clear();
		levelProgressBar.setProgress(-1);
		dashBoardView.setSpeed(0);
	 	dialog = act.showLoadingDialog("准备测速条件...");
		act.dismissLoadingDialog(5000);
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i("xxxxx", "rng****");
		speed.stop_speed();
		running = true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Log.i("TestWiftSpeedTask","TaskConstant>>>"+TaskConstant.SPEEDTEST);
		// Ticks 0 to 2 only show the wait message and record nothing.
		if (values[0] > time || values[0] < 3) {
			msg_str.setText(R.string.wati_speed);
		}else {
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
			// At tick 15 the dial shows the running average of the samples so far (13: ticks 3 to
			// 15) instead of the latest sample. The cast applies first, so a total of 6500 shows 500.
			if (values[0] == 15) {
				bundle.putInt("tem", (int) numberTotal/list.size());
			}else {
				bundle.putInt("tem", (int) tem);
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Parses ping output in the same way as for the latency display. It also posts a timeout text
	 * when no "avg" line appears or when running ping throws IOException.
	 */
	public void delay(String ip) {
		try {
			String line = new String();
			String temp = new String();
			Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			line = new String();
			String st= "";
			while ((line = buf.readLine()) != null) {
				if (line.contains("packet loss")) {
					int i = line.indexOf("received");
					int j = line.indexOf("%");
					System.out.println("丢包率:" + line.substring(i + 10, j + 1));
					temp = line.substring(i + 10, j + 1);
				}
				if (line.contains("avg")) {
					 // Marks that an "avg" line was seen, so the timeout message below is skipped.
					 st = "suessce";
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
			// If no "avg" line was seen, for example when no reply came back, the latency view
			// shows the timeout text.
			if (st.length() == 0){
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("delay", "超时");
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("delay", "超时");
			msg.setData(bundle);
			handler.sendMessage(msg);

		}
	}
	public void upSpeed(){
		// Runs on its own thread and reads average, ssid, mac and ConnMode as onPostExecute set them
		// before the call.
		new Thread(){
			@Override
			public void run() {
				// Body carries the test values and the average as a string; root wraps it with
				// fixed command fields, the terminal id and a timestamp.
				JSONObject root=new JSONObject();
				JSONObject	body = new JSONObject();
				String terminalId = BaseMyApplication.TERMINALID;
				RequestParams params = new RequestParams(url);
				try {
					body.put("ssid",ssid);
					body.put("mac",mac);
					body.put("ConnMode", ConnMode);
					body.put("StartTime", DateUtil.getformatDate(new Date(),"yyyy-MM-dd' 'HH:mm:ss"));
					body.put("Longitude", "");
					body.put("latitude", "");
					body.put("Res", average +"");
					root.put("CmdType","903-1");
					root.put("Session","0");
					root.put("TerminalFlag", terminalId);
					root.put("TerminalType","1");
					root.put("Sequence","1");
					root.put("Timestamp",DateUtil.getformatDate(new Date(),"yyyyMMddHHmmss"));
					root.put("SubCmd","023");
					root.put("Body",body);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("json",root.toString());
				// The whole JSON text goes as a single body parameter with an empty name, not as
				// multipart.
				params.addBodyParameter("",root.toString());
				params.setMultipart(false);
				// Every callback is empty, so the response and any error are ignored and nothing
				// is retried.
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}
				});
			}
		}.start();
	}
}
