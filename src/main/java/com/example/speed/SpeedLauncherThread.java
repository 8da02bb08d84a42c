/*
 * Starts the download probes, then stamps the start time. For host i it starts pending[i]
 * SpeedProbeThread instances on port[i], all sharing one SpeedApp whose fileVolume they add to.
 */
package com.example.speed;

import android.app.Application;

import java.util.ArrayList;

public final class SpeedLauncherThread extends BaseThread {

	private ArrayList host = new ArrayList();
	private ArrayList port = new ArrayList();
	private ArrayList pending = new ArrayList();
	private SpeedApp state;

	public SpeedLauncherThread(final ArrayList host, final ArrayList port, final ArrayList pending,
			final Application state) {
		this.host = host;
		this.port = port;
		this.pending = pending;
		// state must be a SpeedApp, or the cast throws.
		this.state = (SpeedApp) state;
	}

	@Override
	public final void run() {

		int i, j;
		int n = host.size();
		// 对默认测速地址列表进行赋值
		int[] pending_loc = {3, 1, 1};
		int[] port_loc = {16039, 16039, 16039};
		String[] host_loc = {"203.0.113.254", "203.0.113.146",
				"203.0.113.26"};
		System.out.println(host.size() + "speedlist");
		if (host.size() != 0) {
			for (i = 0; i < n; i++) {
				// pending and port need numeric strings for at least as many entries as host.
				for (j = 0; j < Integer.parseInt((String) pending.get(i)); j++) {
					System.out.println(i + "----" + j);
					new SpeedProbeThread((String) host.get(i),
							Integer.parseInt((String) port.get(i)), state).start();
				}
			}

		} else {
			for (i = 0; i < 3; i++) {
				for (j = 0; j < pending_loc[i]; j++) {
					new SpeedProbeThread(host_loc[i], port_loc[i], state).start();

				}
			}

		}
		// Set only after all probes start; sample measures elapsed time from here.
		state.startTime = System.currentTimeMillis();// 测速开始时间
		state.beginTime = NetUtils.formatDate("yyyy-MM-dd HH:mm:ss");
		// host is the list object given to the constructor, so this also empties
		// speedState.hostList.
		host.clear();

	}
}
