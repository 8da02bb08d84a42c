/*
 * Runs one Wi-Fi join as a chain of messages on h: getAp checks the radio, then the chain scans,
 * ranks saved and operator networks, lists candidates and joins them one at a time. Each handled
 * message first shows its text through iTopView, and each step posts the next after a short delay:
 * 1 and 2 lead to scanning, 3 to ranking, 4 to joining, 5 or 7 to a join, 88 to the next
 * candidate, 99 to failure and 100 to success. Fields such as candidates, curAddAp, secretType and
 * bean carry state between steps. On success a ping result goes to the view and a JSON report is
 * posted to url.
 */
package wifi.soft.com.wifiassistant.top.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.bean.UpBean;
import wifi.soft.com.wifiassistant.bean.WifiSeq;
import wifi.soft.com.wifiassistant.top.view.ITopView;
import wifi.soft.com.wifiassistant.utils.DateUtil;
import wifi.soft.com.wifiassistant.utils.PropertiesUtil;
import wifi.soft.com.wifiassistant.utils.WifiUtils;

public class TopPresenter implements ITopPresenter {
    private ITopView iTopView;
    private Context context;
    private WifiUtils localWifiUtils;
    /**
     * Scan results read by getScanning; null until that read happens, and getPriority iterates it,
     * so ranking must come after a scan.
     */
    private List<ScanResult> wifiResultList;
    /**
     * Filtered networks built by getPriority; only getAp clears it, and getPriority appends to it.
     */
    private List<ScanResult> screenScanResult = new ArrayList<ScanResult>();
    private List<ScanResult> oPScanResult = new ArrayList<ScanResult>();
    /**
     * SSIDs without quotes, in the order they are tried; addAp reads the head and cases 7 and 88
     * remove failed heads.
     */
    private List<String> candidates = new ArrayList<String>();
    /**
     * Milliseconds getIp and addStat keep polling for a nonzero address; with 3000 the wait ends
     * once more than 3 s have passed.
     */
    private int timeOut = 3000;
    /**
     * Report values kept between steps and copied into bean by getIp or addStat.
     */
    private String authentiRes = "1";
    private String signalLevel = "0";
    private String ssid = "";
    private String mac = "";
    /**
     * Timestamps in yyyy-MM-dd HH:mm:ss form: the authentication pair is set only in case 5,
     * beginTime in addAp, and the DHCP pair only in getIp; the upload in ping reads them, so a run
     * that skips a step sends the earlier values.
     */
    private String authentiBeginTime = "";
    private String authentiEndTime = "";
    private String beginTime = "";
    private String dhcpBeginTime = "";
    private String dhcpEndTime = "";
    BaseMyApplication application;
    /**
     * Stores the SSID passed to getAp and is exposed through getExAp.
     */
    private String exAp = "";

    public String getExAp() {
        return exAp;
    }

    public void setExAp(String exAp) {
        this.exAp = exAp;
    }

    /**
     * One record reused by every attempt; getIp or addStat fill it and the upload reads it, so a
     * field not set in this run keeps its earlier value.
     */
    UpBean bean = new UpBean();
    /**
     * SSID of the attempt in progress; set by addAp and read by cases 7, 88, 99 and 100 and by the
     * ping result.
     */
    private String curAddAp;
    /**
     * Result of the last join call; cleared by an address timeout and by case 88, and returned by
     * addStat.
     */
    private boolean connstate;
    /**
     * Security string sent in the upload: "-1" for ChinaNet+, otherwise the value stored for the
     * SSID in securityBySsid.
     */
    private String secretType;
    private int curIndex;
    /**
     * Maps each SSID in candidates to its security string. addAp reads it with toString(), so every
     * ordinary SSID in candidates needs an entry here.
     */
    private Map securityBySsid = new HashMap<String, String>();
    /**
     * Upload address, read from the extranet.url HTTP property when the presenter is built.
     */
    String url = PropertiesUtil.getHttpProperties("extranet.url");
    /**
     * Bound to the main looper; getAp and discAp post their delayed work here, while the chain
     * itself runs on h.
     */
    private Handler handler;

    /**
     * The application context must be a BaseMyApplication, or the cast below throws
     * ClassCastException.
     */
    public TopPresenter(ITopView iTopView, Context context) {
        this.iTopView = iTopView;
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        localWifiUtils = new WifiUtils(context);
        application = (BaseMyApplication) context.getApplicationContext();
    }

    /**
     * Does nothing; status text reaches the view from h.handleMessage instead.
     */
    @Override
    public void showStatus(String sta) {

    }

    @Override
    public void getAp(final String curAp) {
        // Clear the state left by an earlier run so old candidates are not joined again, nor named
        // in this run's "连接失败", which onError shows with curAddAp appended.
        candidates.clear();
        securityBySsid.clear();
        screenScanResult.clear();
        curAddAp = "";
        exAp = curAp;
       // After 300 ms on the main looper, this either starts scanning (code 1) or opens the radio
       // (code 2), and in both cases hands control to h.
       handler.postDelayed(new Runnable() {
           @Override
           public void run() {
               if (localWifiUtils.WifiCheckState() == WifiManager.WIFI_STATE_ENABLED) {
                   try {

                       Message message = new Message();
                       message.what = 1;
                       message.obj = "正在扫描WiFi列表...";
                       h.sendMessage(message);
                       // This sleep blocks the main looper thread for 500 ms after message 1 is
                       // queued.
                       Thread.sleep(500);

                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               } else {
                   Message message = new Message();
                   message.what = 2;
                   message.obj = "正在打开WiFi...";
                   h.sendMessage(message);

               }
           }
       },300);
    }

    /**
     * Disconnects after 300 ms; it removes no posted steps from h, so a chain already running
     * keeps going.
     */
    @Override
    public void discAp() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               localWifiUtils.disconnectWifi();
            }
        },300);
    }

    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the presenter, and that thread must have a looper; every step of the chain runs on it
     * one message at a time.
     */
    public Handler h = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every code shows its obj first, so each sender must put a String (or null) in obj,
            // or this cast throws.
            iTopView.showStatus((String) (msg.obj));
            switch (msg.what) {
                case 1:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getScanning();
                        }
                    }, 500);
                    break;
                case 2:
                    // The radio gets 5 s to come up before scanning, against 500 ms when it was
                    // already on.
                    localWifiUtils.WifiOpen();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getScanning();
                        }
                    }, 5000);
                    break;
                case 3:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getUseStting();
                        }
                    }, 500);
                    break;
                case 4:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addAp();
                        }
                    }, 500);
                    break;
                case 5:
                    //ChinaNet+
                    authentiBeginTime = DateUtil.getformatDate(new Date(), "yyyy-MM-dd' 'HH:mm:ss");
                    int cNetId = localWifiUtils.addChinaNetCfgIfNone();
                    // No network id (-1) or a refused join fails like a join without an address:
                    // code 88 drops ChinaNet+ and tries the next candidate.
                    connstate = false;
                    if (cNetId != -1) {
                        connstate = localWifiUtils.ConnectWifi(cNetId);
                    }
                    authentiEndTime = DateUtil.getformatDate(new Date(), "yyyy-MM-dd' 'HH:mm:ss");

                    if (connstate) {
                        iTopView.showStatus("ChinaNet+正在分配IP...");
                        // getIp runs after 500 ms and ends this attempt with code 100 or 88.
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getIp();
                            }
                        }, 500);
                    } else {
                        h.obtainMessage(88, "加入失败尝试下一个AP").sendToTarget();
                    }

                    break;
                case 7:
                    // Looks up the saved configuration through IsConfiguration, using the SSID
                    // wrapped in double quotes as saved configurations store it, then joins that
                    // network.
                    connstate = localWifiUtils.ConnectWifi(localWifiUtils.IsConfiguration("\"" + curAddAp + "\"", wifiConfigList()));
                    if (connstate) {
                        iTopView.showStatus(curAddAp + "正在分配IP...");
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getIp();
                            }
                        }, 500);
                    } else {
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The refused head is dropped, so addAp tries the next candidate.
                                candidates.remove(curAddAp);
                                addAp();
                            }
                        }, 500);
                    }
                    break;
                // Shared failure path for a refused ChinaNet+ join and for any address timeout.
                // Example: candidates [A, B] with A timing out leaves [B], and addAp then tries B.
                case 88:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("tag", "连接状态199>>>" + candidates.size());
                            candidates.remove(curAddAp);
                            Log.i("tag", "连接状态19>>>" + candidates.size());
                            connstate = false;
                            addAp();
                        }
                    }, 300);
                    break;
                // Terminal failure: it reports curAddAp to the view and posts no further step, so
                // the chain stops here.
                case 99:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iTopView.onError("连接失败" + curAddAp);
                        }
                    }, 300);
                    break;
                // Success path: the view is told the speed test has started, then ping starts both
                // the ping and the upload.
                case 100:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iTopView.onSuccess("正在测试" + curAddAp + "网速...");
                            ping("www.baidu.com");

                        }
                    }, 300);
                    break;

            }
        }
    };

    /**
     * Only the head of candidates is tried per call. Further attempts come from case 88 re-entering
     * here.
     */
    public void addAp() {
        //开始连接前需要先将已有配置断开
        localWifiUtils.disconnectWifi();
        // Stamped before the queued join message is handled, so the reported beginTime covers this
        // candidate's join and address wait.
        beginTime = DateUtil.getformatDate(new Date(), "yyyy-MM-dd' 'HH:mm:ss");
        if (candidates.size() > 0) {
            // The iterator only reads the first element; nothing is removed here, so the head
            // stays in candidates until case 7 or 88 drops it.
            Iterator<String> iterator = candidates.iterator();
            if (iterator.hasNext()) {
                String ap = iterator.next();
                Message message = new Message();
                // The comparison is exact and case-sensitive, so only these three spellings take
                // the special paths.
                if (ap.equals("ChinaNet+")) {
                    //电信wifi连接
                    message.what = 5;
                    message.obj = "正在加入" + ap;
                    h.sendMessage(message);
                    secretType = "-1";
                } else if (ap.equals("ChinaNet")) {
                    // These two names end the chain with code 99 and are not removed from candidates.
                    message.what = 99;
                    message.obj = "正在研究中...";
                    h.sendMessage(message);
                } else if (ap.equals("CMCC")) {
                    message.what = 99;
                    message.obj = "正在研究中...";
                    h.sendMessage(message);
                } else {
                    //连接已配置的wifi
                    message.what = 7;
                    message.obj = "正在加入" + ap;
                    h.sendMessage(message);
                    // Requires an entry for ap in securityBySsid; getUseStting adds one for every
                    // name it puts in candidates.
                    secretType = securityBySsid.get(ap).toString();
                }
                // Set after the message is queued. Because every call here comes from a runnable
                // on h, the handler runs only after addAp returns, so cases 5, 7 and 99 see this
                // value.
                curAddAp = ap;
            }
        } else {
            // Reached once every candidate has been dropped by case 7 or 88, or when none were
            // listed.
            Message message = new Message();
            message.what = 99;
            message.obj = "无可用AP...";
            h.sendMessage(message);
        }
    }

    /**
     * The chain continues only when mWifiScan() returns false: an empty result then ends it with
     * 99, and a non-empty one moves on with 3. When mWifiScan() returns true, no message is sent
     * and the earlier wifiResultList is returned.
     */
    public List<ScanResult> getScanning() {
        if (!localWifiUtils.mWifiScan()) {
            wifiResultList = localWifiUtils.getScanResults();
            if (wifiResultList.size() == 0) {
                Message message = new Message();
                message.what = 99;
                message.obj = "无可用AP...";
                h.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 3;
                message.obj = "智能筛选AP...";
                h.sendMessage(message);
            }
        }
        return wifiResultList;
    }

    /**
     * Appends the ChinaNet+ results and the secured results that match a saved configuration;
     * other open networks are never kept.
     */
    public void getPriority() {
        List<WifiConfiguration> wifiConfigList = wifiConfigList();
        // The operator network is added once, whether or not any configuration is saved; a secured
        // network once per saved configuration that is for it. getUseStting removes duplicates.
        for (ScanResult scanResult : wifiResultList) {
            if (localWifiUtils.removeDoubleQuotes(scanResult.SSID).equals("ChinaNet+")) {
                screenScanResult.add(scanResult);
            } else if (localWifiUtils.removeDoubleQuotes(scanResult.SSID).equals("ChinaNet") || localWifiUtils.removeDoubleQuotes(scanResult.SSID).equals("CMCC")) {
                // ChinaNet 和 CMCC 不加入
            } else if (scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("wpa") || scanResult.capabilities.contains("wep") || scanResult.capabilities.contains("WEP")) {
                for (WifiConfiguration wifiConfiguration : wifiConfigList) {
                    boolean isSame = localWifiUtils.isSameAP(wifiConfiguration, scanResult);
                    if (isSame) {
                        screenScanResult.add(scanResult);
                    }
                }
            }

        }
    }

    /**
     * Each call appends through getPriority and then sorts the whole list.
     */
    public List<ScanResult> scanResult() {
        //优先选择已经配置wifi
        getPriority();
        //按信号强度升序排序
        Collections.sort(screenScanResult, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult s1, ScanResult s2) {
                Integer a = localWifiUtils.calculateSignalLevel(s1.level, 5);
                Integer b = localWifiUtils.calculateSignalLevel(s2.level, 5);
                return a.compareTo(b);
            }
        });
        return screenScanResult;
    }

    /**
     * Networks whose SSID is stored in the WifiSeq table come first, in table order. When no
     * stored SSID is in range, or no rows exist, every ranked network is taken in ranking order.
     * Example: stored [B, A] and ranked [A, B, C] give [B, A]; stored [D] gives [A, B, C]. Each
     * added name also gets its security string, and then message 4 starts joining.
     */
    public List<String> getUseStting() {
        candidates.clear();
        List<String> storedSsids = new ArrayList<String>();
        List<ScanResult> sr = scanResult();

        DbManager db = BaseMyApplication.db;
        try {
            // Rows come back sorted on v_seq; the false argument is the descending flag of the
            // xUtils orderBy, so the order is ascending.
            List<WifiSeq> wifiSeqs = db.selector(WifiSeq.class).orderBy("v_seq", false).findAll();
            if (wifiSeqs != null) {
                for (WifiSeq wifi : wifiSeqs) {
                    storedSsids.add(wifi.getSsid());
                }
            }
            if (wifiSeqs != null) {
                for (String s : storedSsids) {
                    for (ScanResult scanResult : sr) {
                        // Null SSIDs on either side are skipped, and a name that appears several
                        // times in the ranking is added once.
                        if (scanResult.SSID != null && s != null && s.equals(localWifiUtils.removeDoubleQuotes(scanResult.SSID)) &&
                                !candidates.contains(scanResult.SSID)) {
                            candidates.add(localWifiUtils.removeDoubleQuotes(scanResult.SSID));
                            securityBySsid.put(localWifiUtils.removeDoubleQuotes(scanResult.SSID), localWifiUtils.getSecurity(scanResult));
                        }
                    }
                }
                // No stored SSID was in range, so the whole ranking is used.
                if (candidates.size() == 0) {
                    for (ScanResult scanResult : sr) {
                        if (!candidates.contains(scanResult.SSID)) {
                            candidates.add(localWifiUtils.removeDoubleQuotes(scanResult.SSID));
                            securityBySsid.put(localWifiUtils.removeDoubleQuotes(scanResult.SSID), localWifiUtils.getSecurity(scanResult));
                        }
                    }
                }
            } else {
                for (ScanResult scanResult : sr) {
                    if (!candidates.contains(scanResult.SSID)) {
                        candidates.add(localWifiUtils.removeDoubleQuotes(scanResult.SSID));
                        securityBySsid.put(localWifiUtils.removeDoubleQuotes(scanResult.SSID), localWifiUtils.getSecurity(scanResult));
                    }
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        Message message = new Message();
        message.what = 4;
        message.obj = "等待连接AP...";
        h.sendMessage(message);
        return candidates;
    }

    public List<WifiConfiguration> wifiConfigList() {

        return localWifiUtils.getWifiConfigList();
    }

    /**
     * Polls on h's thread, without sleeping between polls, until the connected info shows a
     * nonzero address or timeOut passes. Success fills bean and sends 100; a zero address sends
     * 88.
     */
    public void getIp() {
        dhcpBeginTime = DateUtil.getformatDate(new Date(), "yyyy-MM-dd' 'HH:mm:ss");
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mWiFiNetworkInfo.isAvailable();
        //判断ip是否分配到
        long startTime = System.currentTimeMillis();
        WifiInfo wifiInfo = localWifiUtils.getConnectedWifiInfo();
        int ip = wifiInfo.getIpAddress();
        // The address is read again before the time check, so a poll just after 3000 ms still
        // keeps an address that arrived on that last read.
        while (ip == 0) {
            wifiInfo = localWifiUtils.getConnectedWifiInfo();
            ip = wifiInfo.getIpAddress();
            if (System.currentTimeMillis() - startTime > timeOut) {
                connstate = false;
                break;
            } else {
                continue;
            }

        }
        dhcpEndTime = DateUtil.getformatDate(new Date(), "yyyy-MM-dd' 'HH:mm:ss");
        // A timed-out wait leaves ip at 0 and falls to the 88 branch, which moves on to the next
        // candidate.
        if (ip != 0) {
            String endTime = DateUtil.getformatDate(new Date(), "yyyy-MM-dd' 'HH:mm:ss");
            String password = "";
            String terminalId = application.TERMINALID;
            String terminalModel = application.MTYPE;
            String operatingSystem = application.RELEASE;
            String factoryName = application.RELEASE;
            signalLevel = wifiInfo.getRssi() + "";
            // SSID and BSSID come from the connected WifiInfo, so the report names the network
            // actually joined.
            ssid = wifiInfo.getSSID();
            mac = wifiInfo.getBSSID();
            authentiRes = "1";
            bean.setIp(localWifiUtils.ipIntToString(localWifiUtils.getConnectedIPAddr()));
            bean.setTerminalId(terminalId);
            bean.setTerminalModel(terminalModel);
            bean.setOperatingSystem(operatingSystem);
            bean.setFactoryName(factoryName);
            bean.setPassword(password);
            bean.setSignalLevel(signalLevel);
            bean.setSsid(ssid);
            bean.setMac(mac);
            bean.setBeginTime(beginTime);
            bean.setEndTime(endTime);
            bean.setAuthentiRes(authentiRes);
            bean.setIsUpLoad("0");
            Message message = new Message();
            message.what = 100;
            message.obj = "";
            h.sendMessage(message);

        } else {
            Message message = new Message();
            message.what = 88;
            message.obj = "加入失败尝试下一个AP";
            h.sendMessage(message);
        }
    }

    /**
     * Runs the same address wait as getIp but records the outcome in bean instead of sending a
     * message: a timeout disables the network, sets authentiRes "0", dhcpRes "1" and an empty IP;
     * success sets dhcpRes "0". It returns connstate, which the timeout clears.
     */
    public boolean addStat() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mWiFiNetworkInfo.isAvailable();
        //判断ip是否分配到
        long startTime = System.currentTimeMillis();
        WifiInfo wifiInfo = localWifiUtils.getConnectedWifiInfo();
        int ip = wifiInfo.getIpAddress();
        iTopView.showStatus("正在分配IP...");
        while (ip == 0) {
            wifiInfo = localWifiUtils.getConnectedWifiInfo();
            ip = wifiInfo.getIpAddress();
            if (System.currentTimeMillis() - startTime > timeOut) {
                connstate = false;
                break;
            } else {
                continue;
            }

        }
        String endTime = DateUtil.getformatDate(new Date(), "yyyy-MM-dd' 'HH:mm:ss");
        String terminalId = application.TERMINALID;
        String terminalModel = application.MTYPE;
        String operatingSystem = application.RELEASE;
        String factoryName = application.RELEASE;
        String password = "";
        if (ip == 0) {
            iTopView.showStatus("加入失败...");
            // Uses the network id from the last polled info.
            localWifiUtils.disableNetwork(wifiInfo.getNetworkId());
            authentiRes = "0";
            bean.setDhcpRes("1");
            bean.setIp("");
        } else {
            signalLevel = wifiInfo.getRssi() + "";
            ssid = wifiInfo.getSSID();
            mac = wifiInfo.getBSSID();
            bean.setDhcpRes("0");
            authentiRes = "1";
            bean.setIp(localWifiUtils.ipIntToString(localWifiUtils.getConnectedIPAddr()));
        }
        bean.setTerminalId(terminalId);
        bean.setTerminalModel(terminalModel);
        bean.setOperatingSystem(operatingSystem);
        bean.setFactoryName(factoryName);
        bean.setPassword(password);
        bean.setSignalLevel(signalLevel);
        bean.setSsid(ssid);
        bean.setMac(mac);
        bean.setBeginTime(beginTime);
        bean.setEndTime(endTime);
        bean.setAuthentiRes(authentiRes);
        bean.setIsUpLoad("0");

        return connstate;
    }

    /**
     * Always returns false; the outcome reaches the view through onSuccess or showDialog instead.
     */
    private boolean ping(final String ip) {
        // Both runnables are posted with the same 300 ms delay, so they run in posting order: the
        // ping starts first, then the upload. The ping waits (up to 100 s) on its own thread and
        // hands its result back to h, so the looper is not held.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        // Status stays -1 when exec or waitFor throws, so any exception leads to
                        // the poor-network dialog.
                        int status = -1;
                        try {
                            //-c 发送数据包的次数，-w 超时秒数，最后是ping的地址
                            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
                            // An exit status of 0 means ping got replies; any other code, such as
                            // no reply before the deadline, counts as a poor network.
                            status = p.waitFor();
                            p.destroy();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final int result = status;
                        // The result goes back through h so the view is touched on h's looper, not
                        // on this worker thread.
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    // Here onSuccess receives only the SSID, after case 100 has
                                    // already announced the test.
                                    iTopView.onSuccess(curAddAp);
                                } else {
                                    iTopView.showDialog("该网络差");
                                }
                            }
                        });
                    }
                }.start();
            }
        }, 300);
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Built from whatever bean holds now; the upload does not wait for the ping, and
                // its four ping fields are sent as the constant "0".
                JSONObject report = new JSONObject();
                JSONObject body = new JSONObject();
                RequestParams params = new RequestParams(url);
                try {

                    body.put("terminalModel", bean.getTerminalModel());
                    body.put("operatingSystem", bean.getOperatingSystem());
                    body.put("ssid", bean.getSsid());
                    body.put("mac", bean.getMac());
                    body.put("secretType", secretType);
                    body.put("password", "");
                    body.put("signalLevel", bean.getSignalLevel());
                    body.put("beginTime", bean.getBeginTime());
                    body.put("EndTime", bean.getEndTime());
                    body.put("Longitude", iTopView.getLng());
                    body.put("latitude", iTopView.getLat());
                    body.put("authentiRes", bean.getAuthentiRes());
                    body.put("authentiBeginTime", authentiBeginTime);
                    body.put("authentiEndTime", authentiEndTime);
                    body.put("dhcpRes", bean.getDhcpRes());
                    body.put("dhcpBeginTime", dhcpBeginTime);
                    body.put("dhcpEndTime", dhcpEndTime);
                    body.put("dhcpIp", bean.getIp());
                    body.put("pingRes", "0");
                    body.put("pingTwagRes", "0");
                    body.put("pingPgwRes", "0");
                    body.put("pingSwzsRes", "0");
                    // The envelope holds command type, session, terminal id and a yyyyMMddHHmmss
                    // timestamp, with the body nested under Body.
                    report.put("CmdType", "903-1");
                    report.put("Session", "0");
                    report.put("TerminalFlag", bean.getTerminalId());
                    report.put("TerminalType", "1");
                    report.put("Sequence", "1");
                    report.put("Timestamp", DateUtil.getformatDate(new Date(), "yyyyMMddHHmmss"));
                    report.put("SubCmd", "021");
                    report.put("Body", body);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("json", report.toString());
                // The whole report goes out as a single non-multipart body parameter.
                params.addBodyParameter("", report.toString());
                params.setMultipart(false);

                // The response and any error are ignored; all four callbacks are empty.
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        }, 300);

        return false;
    }


}
