package com.net;

import com.example.speed.NetUtils;

final class PppoeConnectTask extends PppoeTaskBase {
	private int lastError = 0;

	public boolean connect() {
		// 尝试打开eth0
		try {
			NetUtil.prepareNet(true);
		} catch (InterruptedException e) {
			e.printStackTrace();
			this.lastError = 512;// 网卡不可用
			return false;
		}

		// 检查网卡是否可用
		if (!SystemControl.getInstance().isEth0Up()) {
			this.lastError = 512;// 网卡不可用
			return false;
		}

		// 清除DNS
		NetUtils.setSysProp("net.eth0.dns1", "");
		// DNS properties are cleared first, so any values seen below come from this DHCP run.
		NetUtils.setSysProp("net.eth0.dns2", "");
		// 启动DHCP客户端
		SystemControl.getInstance().startDhcp();
		// 重置默认路由
		SystemControl.getInstance().closeDefaultRoute();

		// 等待DHCP获取到有效IP和DNS
		int cnt = 0;
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
			String dns1 = NetUtils.getSysProp("net.eth0.dns1");
			String dns2 = NetUtils.getSysProp("net.eth0.dns2");
			String ip = NetUtil.getIpAddress();

			if (ip != null && NetUtils.isValidIp(ip)) {
				// Any DNS value of 5 characters or fewer is treated as not yet set, since the
				// shortest dotted IPv4 address has 7. Waiting for DNS advances cnt too, and ends
				// at the same limit with the address alone.
				if (dns1.length() <= 5 && dns2.length() <= 5 && cnt++ <= 5) {
					continue;
				}
				// A valid IP with no valid DNS still counts as success, and the system DNS is left
				// unchanged.
				if (!NetUtils.isValidIp(dns1) && !NetUtils.isValidIp(dns2)) {
					return true;
				}
				// 设置系统DNS为获取到的DNS
				NetUtils.setSysProp("net.dns1", dns1);
				NetUtils.setSysProp("net.dns2", dns2);
				return true;
			}
			// cnt++ > 5 fails on the 7th poll without a valid IP, about 7 s.
			if (cnt++ > 5) {
				this.lastError = 272;// 获取IP失败
				return false;
			}
		}

	}

}
