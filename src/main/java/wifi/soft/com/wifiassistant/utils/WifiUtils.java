package wifi.soft.com.wifiassistant.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.zdp.aseo.content.AseoWifiManager;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * WiFi operations over WifiManager: switching WiFi on and off, scanning, saved configurations,
 * joining and leaving networks, and the connected network's details.
 * Saved configurations keep the SSID in double quotes, scan results and callers' names do not.
 */
public class WifiUtils {

    private static final String TAG = "WifiUtils";

    /** getSecurity values. */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /** RSSI range that calculateSignalLevel spreads over its levels. */
    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;

    private WifiManager mWifiManager;

    public WifiUtils(Context context) {
        // The application context gives every caller the same WifiManager, whatever screen
        // created this helper.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 打开WiFi. Returns true when WiFi is on or the request to switch it on was accepted.
     */
    public boolean WifiOpen() {
        if (mWifiManager.isWifiEnabled()) {
            return true;
        }
        return mWifiManager.setWifiEnabled(true);
    }

    /**
     * 打开WiFi, without a result.
     */
    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 关闭WiFi. The text only goes to the log, to tell who closed it.
     */
    public void WifiClose(String why) {
        Log.i(TAG, "WifiClose " + why);
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * One of WifiManager.WIFI_STATE_*.
     */
    public int WifiCheckState() {
        return mWifiManager.getWifiState();
    }

    public boolean mCheckWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * Starts a scan. Returns true when no scan was started: WiFi is off or the request was
     * refused.
     */
    public boolean mWifiScan() {
        if (!mWifiManager.isWifiEnabled()) {
            return true;
        }
        return !mWifiManager.startScan();
    }

    /**
     * The latest scan results; an empty list when there are none.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = mWifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(results);
    }

    /**
     * One result per SSID, the strongest, in the order the names first appear. Results without
     * a name (hidden networks) are left out.
     */
    public List<ScanResult> noSameName(List<ScanResult> list) {
        Map<String, ScanResult> best = new LinkedHashMap<String, ScanResult>();
        if (list != null) {
            for (ScanResult result : list) {
                if (result == null || TextUtils.isEmpty(result.SSID)) {
                    continue;
                }
                ScanResult old = best.get(result.SSID);
                if (old == null || result.level > old.level) {
                    best.put(result.SSID, result);
                }
            }
        }
        return new ArrayList<ScanResult>(best.values());
    }

    /**
     * 0 open, 1 WEP, 2 WPA/WPA2/WPA3 personal, 3 802.1x (EAP), from the capabilities string.
     */
    public int getSecurity(ScanResult result) {
        String cap = result.capabilities == null ? "" : result.capabilities.toUpperCase();
        if (cap.contains("WEP")) {
            return SECURITY_WEP;
        } else if (cap.contains("PSK") || cap.contains("SAE")) {
            return SECURITY_PSK;
        } else if (cap.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /**
     * Same codes as getSecurity(ScanResult), from a saved configuration.
     */
    public int getSecurity(WifiConfiguration config) {
        BitSet km = config.allowedKeyManagement;
        if (km.get(WifiConfiguration.KeyMgmt.WPA_PSK) || km.get(WifiConfiguration.KeyMgmt.SAE)) {
            return SECURITY_PSK;
        }
        if (km.get(WifiConfiguration.KeyMgmt.WPA_EAP) || km.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        if (config.preSharedKey != null) {
            return SECURITY_PSK;
        }
        if (config.wepKeys != null && config.wepKeys[0] != null) {
            return SECURITY_WEP;
        }
        return SECURITY_NONE;
    }

    /**
     * 已保存的网络配置; never null.
     */
    public List<WifiConfiguration> getWifiConfigList() {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        return configs == null ? new ArrayList<WifiConfiguration>() : configs;
    }

    /**
     * Network id of the saved configuration named ssid ("\"name\""), or -1.
     */
    public int IsConfiguration(String ssid) {
        return IsConfiguration(ssid, getWifiConfigList());
    }

    /**
     * Network id of the configuration in configs named ssid ("\"name\""), or -1.
     */
    public int IsConfiguration(String ssid, List<WifiConfiguration> configs) {
        WifiConfiguration config = find(ssid, configs);
        return config == null ? -1 : config.networkId;
    }

    /**
     * The saved configuration named ssid ("\"name\""), or null.
     */
    public WifiConfiguration isExsits(String ssid) {
        return find(ssid, getWifiConfigList());
    }

    private WifiConfiguration find(String ssid, List<WifiConfiguration> configs) {
        if (ssid == null || configs == null) {
            return null;
        }
        String name = removeDoubleQuotes(ssid);
        for (WifiConfiguration config : configs) {
            if (config.SSID != null && removeDoubleQuotes(config.SSID).equals(name)) {
                return config;
            }
        }
        return null;
    }

    public int netId(WifiConfiguration config) {
        return config == null ? -1 : config.networkId;
    }

    /**
     * Joins the saved network netId, leaving the others. False for -1 or a refused request.
     */
    public boolean ConnectWifi(int netId) {
        if (netId < 0) {
            return false;
        }
        boolean ok = mWifiManager.enableNetwork(netId, true);
        if (ok) {
            mWifiManager.reconnect();
        }
        return ok;
    }

    /**
     * Saves ssid (plain name) with the password for its cipher type, replacing an earlier
     * configuration of the same name, and joins it.
     */
    public boolean Connect(String ssid, String pwd, AseoWifiManager.WifiCipherType type) {
        if (!WifiOpen()) {
            return false;
        }
        WifiConfiguration config = createWifiConfig(ssid, pwd, type);
        WifiConfiguration old = isExsits(config.SSID);
        int netId;
        if (old != null) {
            config.networkId = old.networkId;
            netId = mWifiManager.updateNetwork(config);
        } else {
            netId = mWifiManager.addNetwork(config);
        }
        if (netId == -1) {
            return false;
        }
        return ConnectWifi(netId);
    }

    /**
     * Same as Connect.
     */
    public boolean connect(String ssid, String pwd, AseoWifiManager.WifiCipherType type) {
        return Connect(ssid, pwd, type);
    }

    private WifiConfiguration createWifiConfig(String ssid, String pwd, AseoWifiManager.WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + removeDoubleQuotes(ssid) + "\"";
        if (pwd == null) {
            pwd = "";
        }
        if (type == AseoWifiManager.WifiCipherType.WIFICIPHER_WEP) {
            // 10, 26 or 58 hex digits are a raw key; anything else is an ASCII key.
            int len = pwd.length();
            if ((len == 10 || len == 26 || len == 58) && pwd.matches("[0-9A-Fa-f]*")) {
                config.wepKeys[0] = pwd;
            } else {
                config.wepKeys[0] = "\"" + pwd + "\"";
            }
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        } else if (type == AseoWifiManager.WifiCipherType.WIFICIPHER_WPA) {
            // 64 hex digits are a raw key; anything else is a passphrase.
            if (pwd.length() == 64 && pwd.matches("[0-9A-Fa-f]*")) {
                config.preSharedKey = pwd;
            } else {
                config.preSharedKey = "\"" + pwd + "\"";
            }
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Id of the ChinaNet+ configuration, saving one (802.1x with the SIM, EAP-AKA) when there is
     * none; -1 when it cannot be saved.
     */
    public int addChinaNetCfgIfNone() {
        int id = IsConfiguration("\"ChinaNet+\"");
        if (id != -1) {
            return id;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"ChinaNet+\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.AKA);
        return mWifiManager.addNetwork(config);
    }

    /**
     * Id of the ChinaNet configuration (open; the login happens on its portal page), saving one
     * when there is none; -1 when it cannot be saved.
     */
    public int addChinaNetCfgIfNone_() {
        int id = IsConfiguration("\"ChinaNet\"");
        if (id != -1) {
            return id;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"ChinaNet\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return mWifiManager.addNetwork(config);
    }

    /**
     * 断开当前网络: the connected network is disabled, so it is not joined again by itself,
     * and the link is dropped.
     */
    public void disconnectWifi() {
        int netId = getConnectedID();
        if (netId != -1) {
            mWifiManager.disableNetwork(netId);
        }
        mWifiManager.disconnect();
    }

    public boolean disableNetwork(int netId) {
        if (netId < 0) {
            return false;
        }
        return mWifiManager.disableNetwork(netId);
    }

    /**
     * Network id of the connected network, -1 when there is none.
     */
    public int getConnectedID() {
        WifiInfo info = getConnectedWifiInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * IPv4 address of the connection, as WifiInfo gives it (first byte lowest), 0 when none.
     */
    public int getConnectedIPAddr() {
        WifiInfo info = getConnectedWifiInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public WifiInfo getConnectedWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 192.168.1.5 from the int WifiInfo gives, whose lowest byte is the first.
     */
    public String ipIntToString(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + ((ip >>> 24) & 0xFF);
    }

    /**
     * True when the connected network has the scan result's name.
     */
    public boolean isConnect(ScanResult scanResult) {
        WifiInfo info = getConnectedWifiInfo();
        if (info == null || scanResult == null || TextUtils.isEmpty(scanResult.SSID)) {
            return false;
        }
        return removeDoubleQuotes(info.getSSID()).equals(scanResult.SSID);
    }

    /**
     * True when the saved configuration is for the scanned AP: same name and, when the
     * configuration is tied to one BSSID, that BSSID.
     */
    public boolean isSameAP(WifiConfiguration config, ScanResult scanResult) {
        if (config == null || scanResult == null || config.SSID == null || scanResult.SSID == null) {
            return false;
        }
        if (!removeDoubleQuotes(config.SSID).equals(scanResult.SSID)) {
            return false;
        }
        String bssid = config.BSSID;
        if (TextUtils.isEmpty(bssid) || "any".equalsIgnoreCase(bssid) || scanResult.BSSID == null) {
            return true;
        }
        return bssid.equalsIgnoreCase(scanResult.BSSID);
    }

    /**
     * Level 0..numLevels-1 of rssi (dBm): -100 and below give 0, -55 and above the top level,
     * and the range between is split evenly.
     */
    public int calculateSignalLevel(int rssi, int numLevels) {
        if (numLevels <= 1) {
            return 0;
        }
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        }
        return (rssi - MIN_RSSI) * (numLevels - 1) / (MAX_RSSI - MIN_RSSI);
    }

    /**
     * "name" for "\"name\""; other text as it is, and "" for null.
     */
    public String removeDoubleQuotes(String string) {
        if (string == null) {
            return "";
        }
        int length = string.length();
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * Signal strength text for an RSSI in dBm, on the same steps as the list's level icons.
     */
    public static String singlLevToStr(int level) {
        int abs = Math.abs(level);
        if (abs <= 60) {
            return "强";
        } else if (abs <= 70) {
            return "较强";
        } else if (abs <= 80) {
            return "一般";
        } else if (abs <= 100) {
            return "弱";
        }
        return "无信号";
    }
}
