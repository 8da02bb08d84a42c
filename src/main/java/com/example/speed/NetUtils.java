/*
 * Talks to the speed-test web service and to the system. invokeService sends one SOAP call whose
 * "parameter" is an InputData XML string; loadSpeedConfig and loadPrereadingInfo build that XML,
 * parse the returned text as XML, and copy results into static fields of Speed and into the
 * SpeedApp passed in. loadSpeedConfig ends by setting Speed.loadState to 0, the signal
 * Speed.speedinit polls for. The other helpers format the current time, validate IPv4 text, and
 * read or write system properties through a shell.
 */
package com.example.speed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.net.PropertyCommand;
import com.net.shell.CommShell;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class NetUtils {
	Context context;
	WifiManager wifiManager;

	public NetUtils(Context context) {
		this.context = context;
		wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The argument is a SimpleDateFormat pattern, not a time: "yyyy-MM-dd HH:mm:ss" yields the
	 * current local time in that layout.
	 */
	public static String formatDate(String time) {
		Date date = new Date();// 获取当前时间

		SimpleDateFormat sdf = new SimpleDateFormat(time);

		return sdf.format(date);
	}

	/**
	 * @param serviceName
	 *            接口名
	 * @param parameter
	 *            接口参数
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String invokeService(String serviceName, String parameter)
			throws IOException, XmlPullParserException {
		String ns = "http://service.ws.example";
		// The speed.service.url system property overrides the built-in endpoint.
		String url = System.getProperty("speed.service.url", "http://203.0.113.9:16953/IWebSpeedUnify.ws");
		org.a.a.g request = new org.a.a.g(ns, serviceName);
		if (parameter != null)

			request.b("parameter", parameter);

		// SOAP 1.1
		org.a.a.i envelope = new org.a.a.i(110);
		envelope.b = request;
		org.a.b.a androidHttpTransport = new org.a.b.a(
				url);
		androidHttpTransport.d = true;
		androidHttpTransport.a(url, envelope);

		if (envelope.a() != null)
			return envelope.a().toString();
		return null;
	}

	/**
	 * 获取地址、生成定点下载线程列表
	 *
	 * @param provinceCode
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws XmlPullParserException
	 */
	public static ArrayList loadSpeedConfig(String provinceCode,
			String cityCode, SpeedApp speedState) throws IOException,
			ParserConfigurationException, SAXException, XmlPullParserException {

		int i = 0;
		int j = 0;
		String LoopNumTmp = "";

		ArrayList loopNumList = new ArrayList();
		ArrayList portList = new ArrayList();
		ArrayList hostList = new ArrayList();

		StringBuilder request = new StringBuilder();
		// CarrCd is fixed at "01", Type is sent empty, and the province and city codes are
		// inserted as given.
		request.append("<InputData><InterfaceName>getSpeedConfigList</InterfaceName><DataPart><info><Type></Type><CarrCd>")
				.append("01")
				.append("</CarrCd><PovCd>")
				.append(provinceCode)
				.append("</PovCd><CityCd>")
				.append(cityCode)
				.append("</CityCd></info></DataPart></InputData>");

		String soapResult = invokeService("invokeInterface",
				request.toString());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new ByteArrayInputStream(
				soapResult.getBytes("utf-8")));
		Document doc = builder.parse(is);
		Element root = doc.getDocumentElement();
		NodeList recordsNode = root.getElementsByTagName("SpeedConfig");
		// Url and LoopNum values are collected in document order; later code pairs the i-th host
		// with the i-th LoopNum by position.
		for (i = 0; i < recordsNode.getLength(); i++) {

			Node speedNode = recordsNode.item(i);
			NodeList speedInfoNode = speedNode.getChildNodes();

			for (j = 0; j < speedInfoNode.getLength(); j++) {
				Node speedInfo = speedInfoNode.item(j);
				String name = speedInfo.getNodeName();
				if (name.equals("Url")) {
					String url = speedInfo.getFirstChild()
							.getNodeValue().toString();

					// Appended to the static Speed.urlList, which is not cleared here; Speed
					// clears it when a run ends so the next load starts empty.
					Speed.urlList.add(url);
					System.out.println(url);
				}
				if (name.equals("LoopNum")) {
					LoopNumTmp = speedInfo.getFirstChild().getNodeValue();
					loopNumList.add(LoopNumTmp);

				}
			}
		}

		// ServerListParser keeps only the first three URLs, while every LoopNum is kept;
		// SpeedLauncherThread reads pending counts by host index.
		hostList = ServerListParser.extractHosts(Speed.urlList);

		System.out.println(hostList);
		portList = ServerListParser.extractPorts(Speed.urlList);

		speedState.hostList = hostList;

		speedState.pendingList = loopNumList;

		speedState.portList = portList;
		// 0 tells Speed.speedinit the lists are ready; Speed resets it to -1 after each run.
		Speed.loadState = 0;
		return hostList;
	}

	/**
	 * 获取预下载信息
	 *
	 * @param IpAddr
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static String loadPrereadingInfo(String IpAddr) throws IOException,
			ParserConfigurationException, SAXException, XmlPullParserException {

		int i = 0;
		int j = 0;

		StringBuilder request = new StringBuilder();
		request.append("<InputData><InterfaceName>getPrereadingInfo</InterfaceName><DataPart><IpAddr>")
				.append(IpAddr).append("</IpAddr></DataPart></InputData>");

		String soapResult = invokeService("invokeInterface", request.toString());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new ByteArrayInputStream(
				soapResult.getBytes("utf-8")));
		Document doc = builder.parse(is);
		Element root = doc.getDocumentElement();


		// Each ServiceUrl found is stored in Speed.serviceUrl, so with several Service elements
		// the last one wins.
		NodeList recordsNode = root.getElementsByTagName("Service");

		for (i = 0; i < recordsNode.getLength(); i++) {
			Node k = recordsNode.item(i);
			NodeList accountnode = k.getChildNodes();
			for (j = 0; j < accountnode.getLength(); j++) {
				Node m = accountnode.item(j);
				String name = m.getNodeName();
				if (name.equals("ServiceUrl")) {
					Speed.serviceUrl = m.getFirstChild().getNodeValue()
							.toString();

					System.out.println(Speed.serviceUrl);
				}
			}
		}

		// AreaInfo children overwrite Speed.provinceCode, cityCode and carrierCode; the method
		// always returns null, so callers read those static fields.
		NodeList nodes = root.getElementsByTagName("AreaInfo");
		for (i = 0; i < nodes.getLength(); i++)

		{
			Node k = nodes.item(i);
			NodeList accountnode = k.getChildNodes();
			for (j = 0; j < accountnode.getLength(); j++) {
				Node m = accountnode.item(j);
				String name = m.getNodeName();
				if (name.equals("ProvinceCode")) {
					Speed.provinceCode = m.getFirstChild().getNodeValue()
							.toString();
				} else if (name.equals("CityCode")) {
					Speed.cityCode = m.getFirstChild().getNodeValue()
							.toString();
				} else if (name.equals("CarrCode")) {
					Speed.carrierCode = m.getFirstChild().getNodeValue()
							.toString();
				}
			}
		}

		return null;
	}

	public static void setSysProp(String key, String value) {
		if (value != null) {
			// The length checks only log; setprop still runs, so a 40-character key logs an error
			// and is set anyway.
			if (key.length() >= 32) {
				Log.e("setSysProp", "setSysProp 键最长可设置31个字符，当前" + key
						+ "长度为" + key.length());
			}
			if (value.length() >= 92) {
				Log.e("setSysProp", "setSysProp 值最长可设置91个字符，当前" + value
						+ "长度为" + value.length());
			}
			String setCmd = "setprop " + key + " " + value;
			// Runs through a root shell; a null value skips the call entirely.
			CommShell.execRootShell(setCmd, null);
			Log.e("setSysProp", "系统属性设置^^^^^^^^^^^^^^^^^^^^" + setCmd);

		}

	}

	public static boolean isValidIp(String ip) {
		if (ip == null) {
			return false;
		}
		Pattern pa = Pattern
				.compile("(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}");
		return pa.matcher(ip).matches();
	}

	public static String getSysProp(String key) {
		String getCmd = PropertyCommand.GETPROP + " " + key;
		// Returns the first element of the shell's output list.
		return (String) CommShell.execShell(getCmd, null).get(0);
	}

	public void disableWifi() {
		// Speed calls this before bringing up the wired link.
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

}
