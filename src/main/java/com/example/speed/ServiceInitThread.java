/*
 * Runs a fixed series of six service calls on one background thread, each in its own try, so a
 * failure in one step does not stop the later ones. The first step sends a getIpAddress request
 * and stores the reply's IP address in the static Speed.ipAddress, which the prepare-reading and
 * account steps then use. Later steps read other static Speed fields (networkMessage,
 * provinceCode, cityCode) as they stand when that step runs, so the order of the steps matters.
 */
package com.example.speed;

import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.net.shell.CommShell;

/**
 * Queries the client's IP address and then loads the account, area and speed service data.
 */
final class ServiceInitThread extends Thread {
    private Speed speed;

    ServiceInitThread(Speed speed) {
        this.speed = speed;
    }

    @Override
    public final void run() {
        try {
            String request = "<InputData><InterfaceName>" + "getIpAddress" + "</InterfaceName>" + "<DataPart>" + "" + "</DataPart>" + "</InputData>";
            String response = NetUtils.invokeService("invokeInterface", request);
            Log.i("xml", response);
            // Parses the UTF-8 reply and collects every DataPart element under the root.
            NodeList dataParts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")))).getDocumentElement().getElementsByTagName("DataPart");
            for (int i = 0; i < dataParts.getLength(); i++) {
                NodeList childNodes = dataParts.item(i).getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    // Each IpAddr child overwrites Speed.ipAddress, so if several are present the
                    // last one wins.
                    if (item.getNodeName().equals("IpAddr")) {
                        // An empty IpAddr element has no first child, so this throws and the catch
                        // leaves Speed.ipAddress as it was.
                        Speed.ipAddress = item.getFirstChild().getNodeValue().toString();
                        System.out.println("--11----" + Speed.ipAddress);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("soap getIpAddress异常--");
        }
        try {
            // Runs even if the lookup above failed, using whatever Speed.ipAddress held before.
            NetUtils.loadPrereadingInfo(Speed.ipAddress);
        } catch (Exception e) {
            System.out.println("soap getPrereadingInfo异常--");
        }
        try {
            CommShell.queryAccountByIp(Speed.ipAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Area info and net type are queried with Speed.networkMessage as it is at this point,
            // which may still be null.
            CommShell.queryAreaInfo(Speed.networkMessage);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("soap getAreaInfo异常--");
        }
        try {
            CommShell.queryNetType(Speed.networkMessage);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("soap getAccountNetType异常--");
        }
        try {
            // The speed configuration is looked up by province and city code and loaded into the
            // shared SpeedApp state.
            NetUtils.loadSpeedConfig(Speed.provinceCode, Speed.cityCode, this.speed.speedState);
        } catch (Exception e) {
            System.out.println("soap getSpeedServiceList异常--");
        }
    }
}
