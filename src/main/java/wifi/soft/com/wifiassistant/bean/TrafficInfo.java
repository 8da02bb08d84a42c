package wifi.soft.com.wifiassistant.bean;

import android.graphics.drawable.Drawable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One traffic record: bytes an app used on WiFi (type "W") or cellular (type "G"), stamped with
 * myDate as "yyyy-MM-dd HH:mm:ss" so SQLite's datetime() can read it. The non-column fields carry
 * the app's name, icon and per-network sums for the lists.
 */
@Table(name = "TrafficInfo")
public class TrafficInfo {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "packageName")
    public String packageName;

    @Column(name = "traffic")
    public long traffic;//字节数

    @Column(name = "type")
    public String type;//W:WiFi G:GPRS

    @Column(name = "myDate")
    public String myDate;//yyyy-MM-dd HH:mm:ss

    public String appName;
    public Drawable appicon;
    public long GPRS;
    public long WIFI;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTraffic(long traffic) {
        this.traffic = traffic;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMyDate(String myDate) {
        this.myDate = myDate;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppicon(Drawable appicon) {
        this.appicon = appicon;
    }

    public void setGPRS(long GPRS) {
        this.GPRS = GPRS;
    }

    public void setWIFI(long WIFI) {
        this.WIFI = WIFI;
    }
}
