package wifi.soft.com.wifiassistant.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app and the traffic it used.
 */
public class AppInfo {
    public String appname = "";
    public String packagename = "";
    public String versionName = "";
    public int versionCode = 0;
    public Drawable appicon = null;
    public long traffic = 0;//字节数
}
