package wifi.soft.com.wifiassistant.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.bean.TrafficInfo;

/**
 * Writes the TrafficInfo rows the traffic screens read: at each sample, every installed app's
 * bytes (received + sent by its uid) since the previous sample, as type "W" on WiFi or "G" on
 * mobile, stamped with the local time.
 */
public class TrafficRecorder {
    /**
     * Bytes per uid at the last sample. The first sample of a uid in this process only sets its
     * starting point; a second package of a shared uid finds it already taken and adds nothing.
     */
    private static final Map<Integer, Long> lastBytes = new HashMap<Integer, Long>();

    /**
     * Reads the database and the package list, so callers run it off the UI thread. Without a WiFi
     * or mobile network nothing is sampled, and the bytes count at the next sample.
     */
    public static synchronized void record(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        String type;
        if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "W";
        } else if (net != null && net.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = "G";
        } else {
            return;
        }
        String now = DateUtil.getformatDate(new Date(), DateUtil.ISO_DATE_TIME_FORMAT);
        List<TrafficInfo> rows = new ArrayList<TrafficInfo>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            long rx = TrafficStats.getUidRxBytes(app.uid);
            long tx = TrafficStats.getUidTxBytes(app.uid);
            // UNSUPPORTED: the device does not count this uid
            if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
                continue;
            }
            Long last = lastBytes.put(app.uid, rx + tx);
            if (last != null && rx + tx > last) {
                TrafficInfo row = new TrafficInfo();
                row.setPackageName(app.packageName);
                row.setTraffic(rx + tx - last);
                row.setType(type);
                row.setMyDate(now);
                rows.add(row);
            }
        }
        try {
            BaseMyApplication.db.save(rows);
        } catch (DbException e) {
            Log.w("TrafficRecorder", "traffic not saved", e);
        }
    }
}
