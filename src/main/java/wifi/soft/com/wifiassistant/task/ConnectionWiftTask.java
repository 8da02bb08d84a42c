/*
 * Finds and joins a usable Wi-Fi network in the background and reports progress in c_wifi_status.
 * doInBackground turns Wi-Fi on and returns early when Wi-Fi is already connected to a named
 * network. Otherwise it splits the scan results into the three listed operator hotspots and
 * results matching saved configurations, and joins the strongest saved match or else an operator
 * configuration. It then calls addStat to wait for an address, retrying once after cycling the
 * radio. Result codes drive onPostExecute: 1 connected, 2 no scan results, 3 nothing usable, 4
 * join or address failed.
 */
package wifi.soft.com.wifiassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.bean.UpBean;
import wifi.soft.com.wifiassistant.utils.DateUtil;
import wifi.soft.com.wifiassistant.utils.NetworkUtil;
import wifi.soft.com.wifiassistant.utils.WifiUtils;
import wifi.soft.com.wifiassistant.view.LoadingDialog;

@SuppressLint("NewApi")
public class ConnectionWiftTask extends AsyncTask<Integer, Integer, Integer> {

    private WifiUtils localWifiUtils;
    private NetworkUtil networkUtil;
    private List<ScanResult> wifiResultList;
    private List<WifiConfiguration> wifiConfigList;
    /**
     * Scan results for networks that have a saved configuration, sorted strongest first before the
     * join; the same network may appear more than once.
     */
    private List<ScanResult> screenScanResult = new ArrayList<ScanResult>();
    /**
     * Scan results whose unquoted SSID is one of the operator names; they only decide that the
     * operator path is taken, since that join goes through addChinaNetCfgIfNone.
     */
    private List<ScanResult> oPScanResult = new ArrayList<ScanResult>();

    /**
     * Milliseconds addStat keeps polling for a non-zero IPv4 address before giving up, here 10 000
     * ms.
     */
    private int timeOut = 10 * 1000;

    /**
     * Outcome of the latest join; addStat returns it and clears it when the address wait times
     * out.
     */
    private boolean connstate = false;

    private Context context;

    private String authentiRes = "1";// 认证结果状态
    private String signalLevel = "0";// 信号强度
    private String ssid = "";// 局域网名
    private String mac = "";// MAC地址
    /**
     * Both authentication times are written only on the operator-hotspot path; on the
     * saved-network path they stay empty strings.
     */
    private String authentiBeginTime = "";// 开始认证时间
    private String authentiEndTime = "";// 认证结束时间
    private String beginTime = "";// 开始查找可用wifi时间

    private LoadingDialog dialog;

    private TextView c_wifi_status;
    private TextView show_status;
    /**
     * Created along with the task, so posted updates run on the looper of the thread that
     * constructed the task, not on the background thread.
     */
    Handler handler = new Handler();

    BaseMyApplication application;

    public ConnectionWiftTask(Context context, TextView c_wifi_status) {
        super();
        this.context = context;
        this.c_wifi_status = c_wifi_status;
        localWifiUtils = new WifiUtils(context);
        networkUtil = new NetworkUtil();
        // The application object must be a BaseMyApplication or this cast throws; addStat reads
        // the device fields from it.
        application = (BaseMyApplication) context
                .getApplicationContext();
    }

    @Override
    protected Integer doInBackground(final Integer... params) {
        localWifiUtils.WifiOpen();
        wifiResultList = localWifiUtils.getScanResults();
        wifiConfigList = localWifiUtils.getWifiConfigList();

        // 如果当前有网络，直接返回
        final ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String name = mWiFiNetworkInfo.getTypeName();
        if (mWiFiNetworkInfo != null) {
            if (mWiFiNetworkInfo.isAvailable()
                    && name.equalsIgnoreCase("WIFI")) {
                if (localWifiUtils.getConnectedWifiInfo() != null) {
                    String ssid = localWifiUtils.getConnectedWifiInfo()
                            .getSSID();
                    // A connected WifiInfo can report a placeholder instead of a real name; only a
                    // real SSID counts as already connected and ends the task with 1 before any
                    // scan processing.
                    if (!ssid.equals("0x")
                            && !ssid.equals("<unknown ssid>")) {
                        return 1;
                    }
                }
            }
        }

        // 记录开始查找可用wifi时间
        beginTime = DateUtil.getformatDate(new Date(),
                "yyyy-MM-dd' 'HH:mm:ss");

        // 判断Wifi状态
        if (wifiResultList.size() == 0) {
            // An empty scan list ends the task with 2 and nothing is joined.
            return 2;
        } else {
            // Wifi可用
            // 区分出非chiantNet+AP
            for (ScanResult scanResult : wifiResultList) {
                // An operator hotspot is added once, whether or not any configuration is saved;
                // another result once per saved configuration that is for it.
                if (localWifiUtils.removeDoubleQuotes(scanResult.SSID)
                        .equals("ChinaNet+")
                        || localWifiUtils.removeDoubleQuotes(
                        scanResult.SSID).equals("ChinaNet")
                        || localWifiUtils.removeDoubleQuotes(
                        scanResult.SSID).equals("CMCC")) {
                    oPScanResult.add(scanResult);
                } else {
                    for (WifiConfiguration config : wifiConfigList) {
                        if (localWifiUtils.isSameAP(config,
                                scanResult)) {
                            screenScanResult.add(scanResult);
                        }
                    }
                }
            }

            // Neither an operator hotspot nor a saved network is in range, so 3 is returned
            // without any join.
            if (oPScanResult.size() == 0 && screenScanResult.size() == 0) {
                // 不可用
                return 3;
            } else {
                // chinaNet+可用或，历史连接成功记录可用，进入此步
                onProgressUpdate(2);
                // The network joined below, joined again after the radio is cycled.
                int netId = -1;
                // A saved network takes precedence: the operator path runs only when no in-range
                // result matches a saved configuration.
                if (screenScanResult.size() != 0) {

                    // 按信号强度从强到弱排序
                    Collections.sort(screenScanResult,
                            new Comparator<ScanResult>() {
                                @Override
                                public int compare(ScanResult o1,
                                                   ScanResult o2) {
                                    // Levels are compared after bucketing into 5 steps, so
                                    // networks in one bucket tie and keep scan order, as
                                    // Collections.sort is stable. E.g. if o1 maps to 4 and o2 to
                                    // 1, s2.compareTo(s1) is negative and o1 sorts first.
                                    Integer s1 = localWifiUtils
                                            .calculateSignalLevel(o1.level,
                                                    5);
                                    Integer s2 = localWifiUtils
                                            .calculateSignalLevel(o2.level,
                                                    5);
                                    return s2.compareTo(s1);
                                }
                            });

                    ScanResult strongest = screenScanResult.get(0);
                    onProgressUpdate(3);
                    // Saved configurations hold SSIDs wrapped in double quotes, so the scan SSID
                    // is quoted before the lookup; the netId found is kept for the retry after the
                    // radio is cycled.
                    netId = localWifiUtils.IsConfiguration("\"" + strongest.SSID + "\"",
                            wifiConfigList);
                    connstate = localWifiUtils.ConnectWifi(netId);

                } else {
                    onProgressUpdate(4);
                    // 开始认证时间
                    authentiBeginTime = DateUtil.getformatDate(
                            new Date(), "yyyy-MM-dd' 'HH:mm:ss");
                    // A return of -1 is taken as no network to join; connstate then stays false
                    // and the task returns 4.
                    netId = localWifiUtils.addChinaNetCfgIfNone();
                    if (netId != -1) {
                        connstate = localWifiUtils.ConnectWifi(netId);

                    }
                    // 结束认证时间
                    authentiEndTime = DateUtil.getformatDate(new Date(),
                            "yyyy-MM-dd' 'HH:mm:ss");
                }

                //连接网络成功连接
                if (connstate) {
                    // 添加记录
                    boolean stat = addStat();
                    // addStat returns connstate, which it has cleared if no address arrived within
                    // timeOut.
                    if (stat) {
                        return 1;
                    } else {
                        // 未获取到IP，重新连接
                        onProgressUpdate(6);
                        // Turning Wi-Fi off and on and joining the network again (the timeout
                        // disconnected it) forces a fresh association and DHCP before the second
                        // wait. A second failure gives 4.
                        localWifiUtils.WifiClose("");
                        localWifiUtils.WifiOpen();
                        connstate = localWifiUtils.ConnectWifi(netId);
                        // 添加记录
                        if (addStat()) {
                            // addStat runs its full wait again here, so the worst case spends
                            // about 20 s in total waiting for an address.
                            return 1;
                        } else {
                            return 4;
                        }
                    }
                } else {
                    // The join reported failure, or there was no operator configuration to join,
                    // so addStat is not run.
                    return 4;
                }
            }
        }
    }

    /**
     * Pauses 300 ms, printing and swallowing an interruption.
     */
    private void sleep1() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);
        // On 1 the SSID shown is read again from the current connection, with its quotes removed.
        if (1 == result) {
            c_wifi_status.setText("成功连接："
                    + localWifiUtils.removeDoubleQuotes(localWifiUtils
                    .getConnectedWifiInfo().getSSID()));
        } else {

            // Otherwise the text shows the current network type: 0 means none, the two mobile
            // types show a mobile message, and any other type leaves the last progress message in
            // place.
            int netType = networkUtil.getNetworkType(context);

            if (netType == 0) {
                c_wifi_status.setText("当前网络：无连接");
            }
            if (netType == NetworkUtil.NETTYPE_CMWAP || netType == NetworkUtil.NETTYPE_CMNET) {
                c_wifi_status.setText("当前网络：移动网络");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        c_wifi_status.setText("正在扫描WiFi列表...");
    }

    /**
     * Not an override of AsyncTask's varargs onProgressUpdate: doInBackground and addStat call it
     * directly, and it reaches the view only by posting to handler. Codes 2 to 7 map to the texts
     * below; other values change nothing.
     */
    protected void onProgressUpdate(final Integer values) {
        final int progress = values;

        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each posted update waits 300 ms on the handler's thread before setting its
                    // text.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (progress == 2) {
                    c_wifi_status.setText("正在根据信号强度筛选AP...");
                }
                if (progress == 3) {

                    c_wifi_status.setText("正在加入AP...");
                }
                if (progress == 4) {

                    c_wifi_status.setText("正在连接chinanet+...");
                }
                if (progress == 5) {

                    c_wifi_status.setText("正在分配IP...");
                }
                if (progress == 6) {

                    c_wifi_status.setText("再次连接chinanet+...");
                }
                if (progress == 7) {

                    c_wifi_status.setText("连接超时...");
                }

            }
        });

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Pings host 3 times with a 100 s deadline and waits for the process; exit status 0 shows
     * "success", any other status shows its number, and an exception leaves the toast text empty.
     */
    private void ping(String host) {
        String result = "";
        try {
            int status = Runtime.getRuntime()
                    .exec("ping -c 3 -w 100 " + host).waitFor();
            if (status == 0) {
                result = "success";
            } else {
                result = Integer.toString(status);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();

    }

    // 添加记录
    public boolean addStat() {
        // Busy-polls the connected WifiInfo, with no pause between reads, until its IPv4 address
        // is non-zero or timeOut passes. E.g. if the address is still 0 at 10 001 ms, progress 7
        // is posted, connstate becomes false and the network is disconnected. On success the RSSI,
        // SSID and BSSID are kept in fields and copied with the device fields into an UpBean
        // marked "0" for upload.
        onProgressUpdate(5);
        final ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mWiFiNetworkInfo.isAvailable();
        long startTime = System.currentTimeMillis();

        WifiInfo wifiInfo = localWifiUtils.getConnectedWifiInfo();
        int ipv4 = wifiInfo.getIpAddress();
        // getIpAddress returns 0 while no address is assigned, so 0 is the "keep waiting" value.
        while (ipv4 == 0) {
            wifiInfo = localWifiUtils.getConnectedWifiInfo();
            ipv4 = wifiInfo.getIpAddress();

            if (System.currentTimeMillis() - startTime > timeOut) {
                onProgressUpdate(7);
                connstate = false;
                break;
            }
        }
        // This local shadows the field of the same name, so the bean gets the time this wait ended
        // while the field keeps its earlier value.
        final String authentiEndTime = DateUtil.getformatDate(new Date(),
                "yyyy-MM-dd' 'HH:mm:ss");

        String temId = application.TERMINALID;
        String mtype = application.MTYPE;
        String os = application.RELEASE;
        String factory = application.RELEASE;
        String pwd = "";

        if (ipv4 == 0) {
            // On timeout the signal, SSID and MAC fields keep earlier values (empty on a first
            // attempt), and the network is dropped so the caller's retry starts disconnected.
            localWifiUtils.disconnectWifi();
        } else {
            signalLevel = wifiInfo.getRssi() + "";
            ssid = wifiInfo.getSSID();
            mac = wifiInfo.getBSSID();
            // authentiRes already starts as "1" and is set to "1" again here; no path in this
            // class gives it another value.
            authentiRes = "1";
        }

        final UpBean upBean = new UpBean();
        upBean.setTerminalId(temId);
        upBean.setTerminalModel(mtype);
        upBean.setOperatingSystem(os);
        upBean.setFactoryName(factory);
        upBean.setPassword(pwd);
        upBean.setSignalLevel(signalLevel);
        upBean.setSsid(ssid);
        upBean.setMac(mac);
        upBean.setBeginTime(authentiBeginTime);
        upBean.setEndTime(authentiEndTime);
        upBean.setAuthentiRes(authentiRes);
        upBean.setIsUpLoad("0");

        return connstate;
    }

}
