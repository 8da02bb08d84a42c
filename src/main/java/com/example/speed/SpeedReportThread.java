/*
 * Builds one setSpeedTermInfo request from the test results and device details and sends it to the
 * server, then parses the reply. Test figures come from the shared SpeedApp state, and account,
 * address, network and region values come from static Speed fields. Device details come from
 * DeviceInfo, whose static memory fields are refreshed here before the usage figure is computed.
 * Any exception, whether from parsing, the device queries or the network, ends the thread quietly
 * in the single catch, which only prints the stack trace.
 */
package com.example.speed;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reports the result of a speed test together with device information to the server.
 */
final class SpeedReportThread extends Thread {
    private Speed speed;

    SpeedReportThread(Speed speed) {
        this.speed = speed;
    }

    @Override
    public final void run() {
        try {
            Context context = this.speed.context;
            SpeedApp speedApp = this.speed.speedState;
            DeviceInfo deviceInfo = new DeviceInfo(context);
            // The account value is normalised to "" when it is null or the literal "anyType{}".
            // This writes the static field, so later readers see the empty string too.
            if (Speed.networkMessage == null || Speed.networkMessage.equals("anyType{}")) {
                Speed.networkMessage = "";
            }
            // If there is no MAC address, "0" is sent in its place.
            String macAddress2 = deviceInfo.getMacAddress2() == null ? "0" : deviceInfo.getMacAddress2();
            String deviceId = deviceInfo.telephonyManager.getDeviceId();
            String accountNumber = Speed.networkMessage;
            String ipAddress = Speed.ipAddress;
            // The last speed is parsed as an int and shifted left by 10, which multiplies it by
            // 1024: "20" gives 20480. A non-numeric value throws here, so no report is sent.
            int bandwidth = Integer.parseInt(Speed.lastSpeed) << 10;
            String downSpeed = speedApp.speed;
            String maxSpeed = speedApp.maxSpeed;
            String beginTime = speedApp.beginTime;
            String endTime = speedApp.endTime;
            long fileVolume = speedApp.fileVolume;
            String netType = Speed.dataInfo;
            String brand = DeviceInfo.getBrand();
            String cpuModel = DeviceInfo.getCpuModel();
            String cpuUsage = DeviceInfo.getCpuUsage();
            String totalMemory = deviceInfo.getTotalMemory();
            deviceInfo.getTotalMemory();
            // These lines refresh the static DeviceInfo.memAvailable from the system's current
            // available memory, and MEM_USAGE below is computed from that value.
            DeviceInfo.activityManager = (ActivityManager) deviceInfo.context.getSystemService(Context.ACTIVITY_SERVICE);
            DeviceInfo.memoryInfo = new ActivityManager.MemoryInfo();
            DeviceInfo.activityManager.getMemoryInfo(DeviceInfo.memoryInfo);
            DeviceInfo.memAvailable = DeviceInfo.memoryInfo.availMem;
            Formatter.formatFileSize(deviceInfo.context, (long) DeviceInfo.memAvailable);
            String sdcardSize = DeviceInfo.getSdcardSize();
            String carrierCode = Speed.carrierCode;
            String provinceCode = Speed.provinceCode;
            String appVersion = deviceInfo.getAppVersion();
            String osVersion = DeviceInfo.getOsVersion();
            // MEM_USAGE is (memTotal - memAvailable) / memTotal * 100, rounded half up to a whole
            // number. DOWN_BGFLUX, PC_COUNT, WIFI_SIGN_STRENGTH and IS_WIRELESS are always sent as
            // 0, and CLIENT_TYPE is always "01".
            String response = NetUtils.invokeService("invokeInterface", "<InputData><InterfaceName>setSpeedTermInfo</InterfaceName><DataPart><SpeedInfo><IMEI>" + deviceId + "</IMEI><WLAN_MAC>" + macAddress2 + "</WLAN_MAC><ACC_NBR>" + accountNumber + "</ACC_NBR><IP_ADDR>" + ipAddress + "</IP_ADDR><DOWN_BGFLUX>" + 0 + "</DOWN_BGFLUX><PC_COUNT>" + 0 + "</PC_COUNT><DOWN_BANDWIDTH>" + bandwidth + "</DOWN_BANDWIDTH><DOWN_SPEED>" + downSpeed + "</DOWN_SPEED><DOWN_MAX_SPEED>" + maxSpeed + "</DOWN_MAX_SPEED><DOWN_BTIME>" + beginTime + "</DOWN_BTIME><DOWN_ETIME>" + endTime + "</DOWN_ETIME><DOWN_FILEVOLUME>" + fileVolume + "</DOWN_FILEVOLUME><NET_TYPE>" + netType + "</NET_TYPE><TERM_TYPE>" + brand + "</TERM_TYPE><CPU_TYPE>" + cpuModel + "</CPU_TYPE><CPU_USAGE>" + cpuUsage + "</CPU_USAGE><MEM_SIZE>" + totalMemory + "</MEM_SIZE><MEM_USAGE>" + new BigDecimal(String.valueOf((DeviceInfo.memTotal - DeviceInfo.memAvailable) / DeviceInfo.memTotal * 100.0d)).setScale(0, BigDecimal.ROUND_HALF_UP) + "</MEM_USAGE><SDCARD_SIZE>" + sdcardSize + "</SDCARD_SIZE><WIFI_SIGN_STRENGTH>" + 0 + "</WIFI_SIGN_STRENGTH><IS_WIRELESS>" + 0 + "</IS_WIRELESS><CLIENT_TYPE>" + "01" + "</CLIENT_TYPE><CARRCD>" + carrierCode + "</CARRCD><POVCD>" + provinceCode + "</POVCD><CITYCD>" + Speed.cityCode + "</CITYCD>" + "<VERSION>" + appVersion + "</VERSION><OS_VERSION>" + osVersion + "</OS_VERSION></SpeedInfo></DataPart></InputData>");
            // OutputData is searched for anywhere in the reply document. A malformed reply, or a
            // Code that is not numeric, ends in the catch.
            NodeList outputData = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")))).getElementsByTagName("OutputData");
            for (int i = 0; i < outputData.getLength(); i++) {
                NodeList childNodes = outputData.item(i).getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    if (item.getNodeName().equals("Code")) {
                        Integer.parseInt(item.getFirstChild().getNodeValue().toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
