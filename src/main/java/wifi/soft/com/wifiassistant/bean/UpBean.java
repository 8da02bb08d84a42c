/*
 * Persistent record of one Wi-Fi test run, stored through xUtils in the t_upbean table with one
 * column per field. It gathers the device description, the access point tested, the test window
 * and location, the start, end and result of authentication and of address assignment, several
 * ping results, an upload flag and an IP. Every value except the id is a String, so times,
 * coordinates and results keep whatever text the caller sets, and nothing here parses or checks
 * them. Accessors are plain reads and writes.
 */
package wifi.soft.com.wifiassistant.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "t_upbean")
public class UpBean {

    /**
     * Marked isId, so this column is the table's key. A fresh instance holds 0 here until it is
     * set.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "terminalId")
    private String terminalId;//标识

    @Column(name = "terminalModel")
    private String terminalModel;//型号

    @Column(name = "operatingSystem")
    private String operatingSystem;//操作系统平台

    @Column(name = "factoryName")
    private String factoryName;//终端生产商

    @Column(name = "ssid")
    private String ssid;//AP名称

    @Column(name = "mac")
    private String mac;//AP MAC地址

    @Column(name = "password")
    private String password;//访问密码

    @Column(name = "signalLevel")
    private String signalLevel;//信号强度

    /**
     * Bounds of the test window. The end field and its column are spelled EndTime with a capital,
     * unlike the other columns, while the accessors are still named getEndTime and setEndTime.
     */
    @Column(name = "beginTime")
    private String beginTime;//测试开始时间

    @Column(name = "EndTime")
    private String EndTime;//测试结束时间

    /**
     * Stored as text under the capitalised column name Longitude, while latitude is lowercase. A
     * query that names these columns uses the spelling given here.
     */
    @Column(name = "Longitude")
    private String Longitude;//经度

    @Column(name = "latitude")
    private String latitude;//纬度

    /**
     * Each network step keeps its result and its begin and end times as separate strings. The
     * step's duration is not stored and has to be worked out from the pair.
     */
    @Column(name = "authentiRes")
    private String authentiRes;//认证结果

    @Column(name = "authentiBeginTime")
    private String authentiBeginTime;//认证开始时间

    @Column(name = "authentiEndTime")
    private String authentiEndTime;//认证结束时间

    @Column(name = "dhcpRes")
    private String dhcpRes;//DHCP结果

    @Column(name = "dhcpBeginTime")
    private String dhcpBeginTime;//IP开始时间

    @Column(name = "dhcpEndTime")
    private String dhcpEndTime;//IP结束时间

    /**
     * The four ping results are independent columns, and each stays null unless something sets it.
     */
    @Column(name = "pingRes")
    private String pingRes;//互联网连接结果

    @Column(name = "pingTwagRes")
    private String pingTwagRes;//Ping TWAG域名结果

    @Column(name = "pingPgwRes")
    private String pingPgwRes;//Ping PGW域名结果

    @Column(name = "pingSwzsRes")
    private String pingSwzsRes;//Ping swzs+外部IP结果

    /**
     * Upload state is held as a String column, not a boolean, so callers compare text values.
     */
    @Column(name = "isUpLoad")
    private String isUpLoad;

    /**
     * The ip column has no fixed format here; it holds whatever text setIp receives.
     */
    @Column(name = "ip")
    private String ip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(String signalLevel) {
        this.signalLevel = signalLevel;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    /**
     * Assigns without this because the parameter is the lowercase endTime, which does not shadow
     * the EndTime field.
     */
    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getLongitude() {
        return Longitude;
    }

    /**
     * As in setEndTime, the lowercase longitude parameter does not shadow the field Longitude, so
     * the bare assignment writes the field.
     */
    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAuthentiRes() {
        return authentiRes;
    }

    public void setAuthentiRes(String authentiRes) {
        this.authentiRes = authentiRes;
    }

    public String getAuthentiBeginTime() {
        return authentiBeginTime;
    }

    public void setAuthentiBeginTime(String authentiBeginTime) {
        this.authentiBeginTime = authentiBeginTime;
    }

    public String getAuthentiEndTime() {
        return authentiEndTime;
    }

    public void setAuthentiEndTime(String authentiEndTime) {
        this.authentiEndTime = authentiEndTime;
    }

    public String getDhcpRes() {
        return dhcpRes;
    }

    public void setDhcpRes(String dhcpRes) {
        this.dhcpRes = dhcpRes;
    }

    public String getDhcpBeginTime() {
        return dhcpBeginTime;
    }

    public void setDhcpBeginTime(String dhcpBeginTime) {
        this.dhcpBeginTime = dhcpBeginTime;
    }

    public String getDhcpEndTime() {
        return dhcpEndTime;
    }

    public void setDhcpEndTime(String dhcpEndTime) {
        this.dhcpEndTime = dhcpEndTime;
    }

    public String getPingRes() {
        return pingRes;
    }

    public void setPingRes(String pingRes) {
        this.pingRes = pingRes;
    }

    public String getPingTwagRes() {
        return pingTwagRes;
    }

    public void setPingTwagRes(String pingTwagRes) {
        this.pingTwagRes = pingTwagRes;
    }

    public String getPingPgwRes() {
        return pingPgwRes;
    }

    public void setPingPgwRes(String pingPgwRes) {
        this.pingPgwRes = pingPgwRes;
    }

    public String getPingSwzsRes() {
        return pingSwzsRes;
    }

    public void setPingSwzsRes(String pingSwzsRes) {
        this.pingSwzsRes = pingSwzsRes;
    }

    public String getIsUpLoad() {
        return isUpLoad;
    }

    public void setIsUpLoad(String isUpLoad) {
        this.isUpLoad = isUpLoad;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
