/*
 * Endless loop that pings a fixed host and posts message what=1 to the Handler after each ping;
 * ping returns "success" only when the process exits with 0, and an exception leaves -1, giving
 * "failed".
 */
package com.example.speed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class NetWorkStatusThread extends BaseThread {

	private Handler handler;

	public NetWorkStatusThread(Handler handler) {
		this.handler = handler;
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

	@Override
	public void run() {
		while (true) {
			ping();
			Message msg = new Message();
			msg.what = 1;

			handler.sendMessage(msg);
			try {
				// sleep(0) adds no delay, so pings run back to back.
				sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
