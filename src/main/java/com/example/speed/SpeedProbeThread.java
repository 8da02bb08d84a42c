/*
 * One download probe: connects to host:port with a 5-second timeout, sends a fixed HTTP GET, and
 * reads until the shared SpeedApp's done flag is set or the stream ends. Each read's length is
 * added to state.fileVolume while holding the lock on state, since several probes add at once.
 * Afterwards the socket is closed.
 */
package com.example.speed;

import android.app.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public final class SpeedProbeThread extends BaseThread {
	int LENGTH = 8192;
	/**
	 * Counts are characters decoded by the default charset, not raw bytes.
	 */
	char temp[] = new char[LENGTH];
	private int port;
	private String host;
	SpeedApp state;

	public SpeedProbeThread(final String host, final int port, final Application state) {
		this.host = host;
		this.port = port;
		this.state = (SpeedApp) state;
	}

	// inital path
	private String path = "/?<_METHOD_NAME_>GetVirtualData</_METHOD_NAME_>";

	// head
	private String head = "GET "
			+ path
			+ " HTTP/1.1\r\n"
			+ "Accept: */*\r\n"
			+ "Accept-Language: zh-cn\r\n"
			+ "Accept-Encoding: gzip, deflate\r\n"
			+ "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; "
			+ ".NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022)\r\n"
			+ "Host: 203.0.113.21\r\n" + "Connection: Keep-Alive\r\n\r\n";

	@Override
	public final void run() {

		int count = 1;
		Socket sock = new Socket();
		SocketAddress address = new InetSocketAddress(host, port);
		BufferedWriter writer;
		try {

			// If connecting fails, getInputStream below throws and the read block's catch ends the
			// probe.
			sock.connect(address, 5000);
			writer = new BufferedWriter(new OutputStreamWriter(sock
					.getOutputStream()));
			writer.write(head);
			writer.flush();
		} catch (IOException e) {
			System.out.println(host + "socket connect异常");
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()),
					8192);

			// 持续读取数据并累加下载量，直到测速结束或连接关闭
			while (!state.done && count > 0) {
				count = in.read(temp);
				if (count > 0) {
					synchronized (state) {
						state.fileVolume = state.fileVolume + count;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(host + "buffer read data 异常");
		}
		try {
			sock.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
