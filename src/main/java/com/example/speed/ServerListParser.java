package com.example.speed;

import java.util.ArrayList;

public final class ServerListParser {

	private static int maxServers = 3;

	/**
	 * 从url提取服务器的ip地址list
	 *
	 * @param urlist
	 */
	public static ArrayList extractHosts(ArrayList urlist) {

		int i, m, n;
		ArrayList serveralist = new ArrayList();
		for (i = 0; i < maxServers && i < urlist.size(); i++) {
			m = ((String) urlist.get(i)).indexOf("/");
			n = ((String) urlist.get(i)).indexOf(":", m + 1);
			String host = ((String) urlist.get(i)).substring(m + 2, n);
			System.out.println("SpeedList = " + host);
			serveralist.add(host);
		}

		return serveralist;
	}

	public static ArrayList extractPorts(ArrayList urllist) {

		int i;
		ArrayList port = new ArrayList();
		for (i = 0; i < maxServers && i < urllist.size(); i++) {
			String url = ((String) urllist.get(i)).replace(" ", "");

			String lastChar = url.substring(url.length() - 1);
			if (lastChar.equals("/")) {

				port.add(url.substring(
						url.lastIndexOf(":") + 1,
						url.length() - 1));
			} else {
				port.add(url.substring(
						url.lastIndexOf(":") + 1,
						url.length()));
			}
		}
		return port;

	}

}
