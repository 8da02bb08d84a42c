/*
 * Joins one network chosen by the user and waits for an address, showing bar meanwhile. With flag
 * 1 it reuses the saved configuration found by quoted SSID, disconnecting first; with any other
 * flag it calls connect with the SSID, password and cipher type. doInBackground returns 0 only
 * when an IPv4 address arrives within timeOut, else 1. onPostExecute hides bar, disconnects on 1,
 * shows a toast and calls the listener in both cases.
 */
package wifi.soft.com.wifiassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zdp.aseo.content.AseoWifiManager;

import wifi.soft.com.wifiassistant.app.OnNetworkChangeListener;
import wifi.soft.com.wifiassistant.utils.WifiUtils;

@SuppressLint("NewApi")
public class ManualConnectionWiftTask extends
        AsyncTask<Integer, Integer, Integer> {

    private Context context;
    private String ssid;
    private AseoWifiManager.WifiCipherType type;
    private String pwd;
    private ProgressBar bar;
    private WifiUtils wifiUtils;
    private int flag = 0;
    private OnNetworkChangeListener mOnNetworkChangeListener;

    /**
     * Limit on the address wait, 30 000 ms.
     */
    private int timeOut = 30 * 1000;

    public ManualConnectionWiftTask(Context context, WifiUtils wifiUtils,
                                    String ssid, AseoWifiManager.WifiCipherType type, String pwd, ProgressBar bar, int flag,
                                    OnNetworkChangeListener mOnNetworkChangeListener) {
        this.context = context;
        this.wifiUtils = wifiUtils;
        this.ssid = ssid;
        this.type = type;
        this.pwd = pwd;
        this.bar = bar;
        this.flag = flag;
        this.mOnNetworkChangeListener = mOnNetworkChangeListener;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        boolean isConnent = false;
        if (flag == 0) {
            isConnent = wifiUtils.connect(ssid, pwd, type);
        } else if (flag == 1) {
            int netId;
            WifiConfiguration config = wifiUtils.isExsits("\""
                    + ssid + "\"");
            if (config != null) {
                wifiUtils.disconnectWifi();
                netId = wifiUtils.netId(config);
            } else {
                // With no saved configuration, ConnectWifi is still called, with -1.
                netId = -1;
            }
            isConnent = wifiUtils.ConnectWifi(netId);
        } else {
            isConnent = wifiUtils.connect(ssid, pwd, type);
        }

        if (isConnent) {
            long startTime = System.currentTimeMillis();
            int ip = wifiUtils.getConnectedIPAddr();
            Log.i("wifiUtils----", wifiUtils.ipIntToString(ip));
            // Busy loop with no pause; e.g. if the address stays 0 past 30 000 ms the loop ends
            // with ip 0 and the task returns 1.
            while (ip == 0) {
                ip = wifiUtils.getConnectedIPAddr();
                if (System.currentTimeMillis() - startTime > timeOut) {
                    break;
                }
            }
            return ip == 0 ? 1 : 0;
        } else {
            return 1;
        }

    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        bar.setVisibility(ProgressBar.INVISIBLE);

        if (result == 1) {
            wifiUtils.disconnectWifi();// 断开连接
            Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
            // The listener is called on failure as well, so it is told to refresh either way.
            mOnNetworkChangeListener.onNetWorkConnect();
        } else {
            Toast.makeText(context, "网络连接成功", Toast.LENGTH_SHORT).show();
            mOnNetworkChangeListener.onNetWorkConnect();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        bar.setVisibility(ProgressBar.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
