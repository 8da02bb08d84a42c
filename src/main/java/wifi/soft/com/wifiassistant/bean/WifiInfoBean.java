/*
 * An xUtils table mapping with a generated id, network name, BSSID, signal level and date string;
 * every field is private and the class has no accessors.
 */
package wifi.soft.com.wifiassistant.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A WiFi network seen by the app.
 */
@Table(name = "WifiInfoBean")
public class WifiInfoBean {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "ssid")
    private String ssid;

    @Column(name = "bssid")
    private String bssid;

    @Column(name = "level")
    private int level;//信号强度 dBm

    @Column(name = "dateTime")
    private String dateTime;
}
