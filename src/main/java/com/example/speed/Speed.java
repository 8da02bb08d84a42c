/*
 * Drives one speed test. start_speed brings up the wired link for the chosen mode, DHCP for route,
 * PPPoE for bridge, then speedinit starts ServiceInitThread, waits for loadState 0 and launches
 * the probes. SpeedHandler calls sample for each message 3; after totalN samples, sample sets the
 * done flag that ends the probe reads, resets loadState and urlList, and starts the report thread.
 * exit_speed undoes the link setup and stops the status timer.
 */
package com.example.speed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;

public class Speed extends Activity {

	SpeedApp speedState;
	private String bridgeModeTag = "桥接";
	private String routeModeTag = "路由";
	public Context context;

	public static String status = "success";
	private int[] speedList;

	private static String speed = "0";

	public static String cityCode = "3301";// 默认城市编码
	public static ArrayList urlList = new ArrayList();
	public static String serviceUrl = "";
	public static String provinceCode = "";
	public static String carrierCode = "";
	public static String ipAddress = "";
	public static String networkMessage = "";
	public static String TestResults = "0";
	public static String dataInfo = "";
	public static String lastSpeed = "0";// 签约带宽(M)

	/**
	 * totalN is the samples per run; n counts samples taken in the current run.
	 */
	private int totalN = 0;
	private int n = 0;
	// 速度临时变量
	private double tmp = 0;
	private long endTime = 0;

	public void start_speed(String rsrv2, int totalN, String account,
			String passwd) {
		this.totalN = totalN;
		// Route and bridge modes block the calling thread, polling once a second until link setup
		// reports a result.
		if (routeModeTag.equals(rsrv2)) {
			// 路由
			try {
				new NetUtils(context).disableWifi();
				// 先启动网卡，然后请求DHCP
				if (!PPPOE.isConnected()) {
					PPPOE.startNetCard();
				}
				if (NotifyChecker.dhcpState != 0) {
					PPPOE.startDhcp();

					// Ends once onResult records 0 or 1; the test proceeds only on 0.
					while (NotifyChecker.dhcpState == -1) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (NotifyChecker.dhcpState == 1) {
							break;
						}
					}
				}
				if (NotifyChecker.dhcpState == 0) {
					speedinit();
				}
			} catch (Exception e) {
				NotifyChecker.dhcpState = NotifyChecker.dhcpFailedState;
				System.out.println("--->" + NotifyChecker.getDHCPState());
			}

		} else if (bridgeModeTag.equals(rsrv2)) {
			// 桥接
			
			try {
				new NetUtils(context).disableWifi();
				if (!PPPOE.isConnected()) {
					PPPOE.startNetCard();
				}
				// Dials only when the net state is not already 1, waits for pppoeState 0, 1 or 2,
				// then proceeds only if the net state reads 1.
				if (PPPOE.getPppoestate() != 1) {
					PPPOE.dial(account, passwd);

					while (NotifyChecker.pppoeState != 0 && NotifyChecker.pppoeState != 1
							&& NotifyChecker.pppoeState != 2) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (PPPOE.getPppoestate() == 1) {
					speedinit();
				}
			} catch (Exception e) {
				NotifyChecker.pppoeState = NotifyChecker.dialExceptionState;

			}

		} else {
			// 三层测速
			speedinit();

		}
	}

	public void stop_speed() {
		// Resetting n makes the next sample begin a new round.
		n = 0;
		// 设置测速完毕的标志

		speedState.done = true;

		// 清空URL列表以重新获取
		urlList.clear();
		loadState = -1;
	}

	public void speedinit() {
		int count = 0;
		// 启动线程，获取服务器配置
		new ServiceInitThread(Speed.this).start();

		// 初始化文件下载流量变量
		speedState.fileVolume = 0;
		// done must be false before probes start, or their read loops end at once.
		speedState.done = false;
		// 等待下载初始服务器完成，最多等待20次

		while (loadState == -1) {

			if (loadState == 0) {
				break;
			}

			if (count == 20) {
				break;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			count++;
		}
		System.out.println("-->soap1");
		// 启动下载测速线程
		new SpeedLauncherThread(speedState.hostList,
				speedState.portList, speedState.pendingList, speedState)
				.start();

		// 启动消息循环线程
		new MessageLoopThread(Speed.this).start();
	}

	private Timer timer = new Timer();

	public Speed(Context context) {
		this.context = context;
		speedState = new SpeedApp();
		// Runs at once, then every 3 s until exit_speed cancels the timer, after which it cannot
		// resume on this instance.
		timer.schedule(new StatusTimerTask(Speed.this), 0, 3000);
	}

	public void exit_speed() {
		// 初始化拨号和DHCP的状态
		NotifyChecker.pppoeState = -1;
		// -1 makes the next start_speed request DHCP or wait for a fresh dial result instead of
		// reusing the old one.
		NotifyChecker.dhcpState = -1;
		timer.cancel();
		
		if (PPPOE.getPppoestate() == 1) {
			PPPOE.hangUp();
		}
		if (PPPOE.isConnected()) {
			PPPOE.stopDhcp();
		}

	}

	public static String ping() {
		int status = -1;
		try {
			Process p = Runtime.getRuntime().exec(
					"ping -c 3 -w 0.02 www.baidu.com");
			status = p.waitFor();
		} catch (Exception e) {
			Log.i("ping", " ping----");
			e.printStackTrace();
		}

		if (status == 0) {
			return "success";
		} else {
			return "failed";
		}

	}

	// 获取本次测试最大速度值
	private int maxSample() {
		int maxTemp = 0;
		for (int i = 0; i < totalN; i++) {
			if (speedList[i] > speedList[maxTemp]) {
				maxTemp = i;
			}
		}
		return speedList[maxTemp];
	}

	// 获取本次测试最小速度值
	private int minSample() {
		int minTemp = 0;
		for (int i = 1; i < totalN; i++) {
			if (speedList[i] < speedList[minTemp]) {
				minTemp = i;
			}
		}
		return speedList[minTemp];
	}

	public static long speed() {
		return Long.parseLong(speed);
	}

	Handler handler = new SpeedHandler(Speed.this);

	public final void sample() {
		if (!speedState.done && !Thread.currentThread().isInterrupted()) {
			endTime = System.currentTimeMillis();// 本次采样时间为结束时间

			long spendTime = endTime - speedState.startTime;
			// Average since the launcher's startTime, because fileVolume is cumulative: 5242880
			// read over 2000 ms gives 2560, times 1.03 is 2636.8, rounded half up to 2637.
			tmp = (((speedState.fileVolume * 1000) / spendTime) / 1024);
			tmp = tmp * 1.03;
			if (tmp < 0) {
				tmp = 0;
			}

			// 每轮采样开始时分配采样数组
			if (n == 0 || speedList == null || speedList.length != totalN) {
				speedList = new int[totalN];
			}

			BigDecimal bg = new BigDecimal(tmp);
			speed = String.valueOf(bg.setScale(0, BigDecimal.ROUND_HALF_UP));

			if (speed.equals("") || speed == null) {
				speedList[n] = 0;
			} else {
				speedList[n] = Integer.parseInt(speed);
			}

			n++;

			// 总共采样totalN次
			if (n >= totalN) {

				// 采样已经完毕
				speedState.endTime = NetUtils.formatDate(NetUtils.formatDate("yyyy-MM-dd HH:mm:ss"));
				// The last sample, not the maximum, becomes speedState.speed; the maximum is
				// stored separately.
				speedState.speed = speed + "";
				speedState.maxSpeed = maxSample() + "";
				minSample();

				// 设置测速完毕的标志
				speedState.done = true;

				// 清空URL列表以重新获取
				urlList.clear();
				loadState = -1;
				n = 0;
				// 上报测速结果
				new SpeedReportThread(Speed.this).start();

			}
		}
	}

	
	/**
	 * -1 until NetUtils.loadSpeedConfig sets 0; reset after each run.
	 */
	public static int loadState = -1;

}
