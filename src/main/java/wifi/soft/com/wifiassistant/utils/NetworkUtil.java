/*
 * Static helpers check for an active network and open the system wireless or Wi-Fi settings
 * screens. Instance methods classify the active network and switch Wi-Fi on. The wifiManager field
 * they use is set only by isOpenWifi, so that call must come first on the same instance.
 */
package wifi.soft.com.wifiassistant.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class NetworkUtil {

    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;

    private WifiManager wifiManager;
    public static boolean isNetworkAvailable(Context ctx){
        ConnectivityManager connectManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
        // No active network gives false instead of a null dereference.
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }

    public static void intentWirelessLayout(Context ctx){
        ctx.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static void intentWifiLayout(Context ctx){
        ctx.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Returns 0 when there is no active network, for a mobile network with null or empty extra
     * info, and for any other network type. Example: mobile with extra info "CMNET" lowercases to
     * "cmnet" and gives NETTYPE_CMNET (3). Any other non-empty mobile extra info gives
     * NETTYPE_CMWAP (2), and Wi-Fi gives NETTYPE_WIFI (1).
     */
    public  int getNetworkType(Context ctx){
        int netType = 0;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if(extraInfo != null && !"".equals(extraInfo)) {
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        }
        return netType;
    }

    public  boolean isOpenWifi(Context ctx) {
        wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public  void WifiOpen() {
        // Does nothing when Wi-Fi is already on.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            try {
                // Blocks the calling thread for 900 ms after the enable request; an interrupt is
                // only printed and the method returns.
                Thread.sleep(900L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isConnectServer() {

        return true;
    }
}
