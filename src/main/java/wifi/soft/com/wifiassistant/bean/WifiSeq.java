package wifi.soft.com.wifiassistant.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A saved network and its place in the connect order: a lower v_seq is tried first.
 */
@Table(name = "WifiSeq")
public class WifiSeq {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "ssid")
    private String ssid;

    @Column(name = "bssid")
    private String bssid;

    /**
     * WifiUtils.getSecurity of the configuration, as a string.
     */
    @Column(name = "pwd_type")
    private String pwd_type;

    @Column(name = "v_seq")
    private int seq;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setPwd_type(String pwd_type) {
        this.pwd_type = pwd_type;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
