/*
 * Sets up process-wide state when the application starts. It initializes the map SDK and the
 * xUtils framework, opens the local database into the static db field, and copies device, SIM and
 * build details into static strings. Activities read db through this class, and onCreate runs
 * createDb before getInfo.
 */
package wifi.soft.com.wifiassistant;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.mapapi.SDKInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import wifi.soft.com.wifiassistant.bean.TrafficInfo;
import wifi.soft.com.wifiassistant.bean.UpBean;
import wifi.soft.com.wifiassistant.bean.White_list;
import wifi.soft.com.wifiassistant.bean.WifiInfoBean;
import wifi.soft.com.wifiassistant.bean.WifiSeq;
import wifi.soft.com.wifiassistant.user.bean.User;
import wifi.soft.com.wifiassistant.view.LoadingDialog;

public class BaseMyApplication extends Application {
    public static User curUsr = null;
    public static String IMEI;
    public static String IMSI;
    public static String MTYPE;
    public static String BRAND;
    public static String RELEASE;
    public static String FACTURER;
    public static String NUMBER;
    public static String SPN;
    public static String TERMINALID;
    private LoadingDialog loadingDialog;


    public static List<White_list> white_lists = new ArrayList<White_list>();
    public static Map<String, TrafficInfo> appInfoMap = new HashMap<String, TrafficInfo>();
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化百度地图SDK
        SDKInitializer.initialize(this);
        org.xutils.x.Ext.init(this);
        org.xutils.x.Ext.setDebug(false); // 设置是否输出debug

        createDb();
        getInfo();

    }



    /**
     * Opens assistantDB at version 1 in /sdcard/ass and turns on write-ahead logging each time it
     * is opened; the upgrade hook changes nothing. Each save then writes a new, empty bean into
     * that bean's table. A DbException stops the remaining saves and is only logged.
     */
    private void createDb() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("assistantDB")
                .setDbDir(new File("/sdcard/ass"))
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        // 不进行数据迁移
                    }
                });
        // db is assigned before the saves, so it is set even when they fail.
        db = x.getDb(daoConfig);
        try {
            db.save(new TrafficInfo());
            db.save(new WifiSeq());
            db.save(new UpBean());
            db.save(new White_list());
            db.save(new WifiInfoBean());
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by the whole process; null until createDb runs in onCreate.
     */
    public static org.xutils.DbManager db;

    /**
     * Fills the static identifier fields from TelephonyManager and Build; IMEI and TERMINALID both
     * come from getDeviceId. RELEASE joins the release name and the SDK level, for example "7.0;
     * android:24".
     */
    private void getInfo() {
        TelephonyManager mTm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        IMEI = mTm.getDeviceId();
        IMSI = mTm.getSubscriberId();
        MTYPE = android.os.Build.MODEL;
        RELEASE = Build.VERSION.RELEASE + "; android:" + android.os.Build.VERSION.SDK_INT;
        BRAND = Build.BRAND;
        FACTURER = Build.MANUFACTURER;
        NUMBER = mTm.getLine1Number();
        SPN = mTm.getNetworkOperatorName();
        TERMINALID = mTm.getDeviceId();
    }


}
