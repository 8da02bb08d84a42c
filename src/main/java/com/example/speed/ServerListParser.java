/*
 * Splits server URLs into host and port lists, using at most the first three URLs so both lists
 * stay index-aligned.
 */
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

		int i, slash, colon;
		ArrayList hosts = new ArrayList();
		for (i = 0; i < maxServers && i < urlist.size(); i++) {
			slash = ((String) urlist.get(i)).indexOf("/");
			colon = ((String) urlist.get(i)).indexOf(":", slash + 1);
			String host = ((String) urlist.get(i)).substring(slash + 2, colon);
			System.out.println("SpeedList = " + host);
			hosts.add(host);
		}

		return hosts;
	}

	public static ArrayList extractPorts(ArrayList urllist) {

		int i;
		ArrayList ports = new ArrayList();
		for (i = 0; i < maxServers && i < urllist.size(); i++) {
			String url = ((String) urllist.get(i)).replace(" ", "");

			String lastChar = url.substring(url.length() - 1);
			if (lastChar.equals("/")) {

				ports.add(url.substring(
						url.lastIndexOf(":") + 1,
						url.length() - 1));
			} else {
				ports.add(url.substring(
						url.lastIndexOf(":") + 1,
						url.length()));
			}
		}
		return ports;

	}

}
