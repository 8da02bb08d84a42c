/*
 * Mutable holder for download progress values; totalBytes starts at 1024 and the rest at zero.
 */
package wifi.soft.com.wifiassistant.utils;

public class NetWorkSpeedInfo {
    public long speed = 0;// 速度
    public long hadFinishedBytes = 0;// 已完成的字节数
    public long totalBytes = 1024;
    public int  networkType = 0;
    public int  downloadPercent = 0;// 百分比
}
