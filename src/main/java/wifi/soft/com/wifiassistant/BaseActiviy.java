/*
 * Base activity that supplies a reused loading dialog, analytics calls on resume and pause, and
 * helpers over the application's shared database. When onStop finds the whole app out of the
 * foreground, it starts a loop on the main-thread handler: every 5 s a tick runs the system ping
 * on a new thread, and a failed ping posts a notification that opens MainActivity. Each ping
 * reposts the tick, and onResume or onDestroy cancels it. The database helpers sum stored traffic,
 * list installed non-system apps that are not on the white list, and rank the five apps with the
 * most traffic in the last five minutes.
 */
package wifi.soft.com.wifiassistant;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import wifi.soft.com.wifiassistant.bean.AppInfo;
import wifi.soft.com.wifiassistant.bean.White_list;
import wifi.soft.com.wifiassistant.view.LoadingDialog;

public class BaseActiviy extends AppCompatActivity {
    MaterialDialog mMaterialDialog;
    public String positionAdress;
    /**
     * Built on the first show and reused by every later show and dismiss; null until then.
     */
    private LoadingDialog loadingDialog;

    public LoadingDialog showLoadingDialog(String msg) {
        return showLoadingDialog(msg, true);
    }

    public LoadingDialog showLoadingDialog(String msg, boolean enable) {
        return showLoadingDialog(msg, enable, 0);
    }

    public LoadingDialog showLoadingDialog(String msg, int progressVisibility) {
        return showLoadingDialog(msg, true, progressVisibility);
    }

    /**
     * The builder settings only count when the dialog is first created, so cancelability and
     * progress visibility are set again on each call and a reused dialog shows the latest
     * arguments; showLoadingDialog(msg) passes true and 0.
     */
    public LoadingDialog showLoadingDialog(String msg, boolean enable, int progressVisibility) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancel(false)
                    .setProgressVisibility(progressVisibility)
                    .create();
        }
        loadingDialog.setCancelable(enable);
        loadingDialog.setProgressVisibility(progressVisibility);
        loadingDialog.show(msg);
        return loadingDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoadingDialog(long delayMillis) {
        dismissLoadingDialog(delayMillis, null);
    }

    /**
     * Posting on the decor view runs the dismiss and then the callback on the UI thread once
     * delayMillis has passed.
     */
    public void dismissLoadingDialog(long delayMillis, final DialogCallBack callBack) {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                if (callBack != null) {
                    callBack.run();
                }
            }
        }, delayMillis);
    }

    public boolean isLoadingDialogShowing() {
        return loadingDialog == null ? false : loadingDialog.isShowing();
    }

    public interface DialogCallBack {
        void run();
    }


    /**
     * Sums the traffic column of TrafficInfo, limited to one type when type is non-null; the
     * "where 1=1" lets the optional clause start with "and". Any exception while querying or
     * reading the column is logged and gives 0.
     */
    public long getFlow(String type) {
        BaseMyApplication application = (BaseMyApplication) this.getApplication();
        DbManager db = application.db;
        StringBuffer sql = new StringBuffer();
        sql.append(" select sum(traffic) traffic from TrafficInfo where 1=1 ");
        if (type != null) {
            // quotes are doubled so the value stays inside the SQL string literal
            sql.append(" and type=" + "'" + type.replace("'", "''") + "'");
        }
        SqlInfo sqlInfo = new SqlInfo(sql.toString());

        long traffic;
        try {
            traffic = db.findDbModelFirst(sqlInfo).getLong("traffic");
        } catch (Exception e) {
            Log.i("xxxxxxxxxxxxxx", "xxxxxxxxx" + e.getMessage());
            e.printStackTrace();
            traffic = 0L;
        }
        return traffic;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending tick holds this activity, so it is dropped when the activity is destroyed.
        pingHandler.removeCallbacks(pingTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // isActive is static, so it is shared by every activity built on this class: once any of
        // them is back on screen, every activity's loop ends at its next tick.
        if (!isActive) {
            isActive = true;
        }
        // Cancels a tick still pending from onStop, since a screen is visible again.
        pingHandler.removeCallbacks(pingTask);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loop starts only when the whole app, not just this activity, has left the
        // foreground. Switching to another of its activities leaves the flag and the handler as
        // they are.
        if (!isAppOnForeground()) {
            pingHandler.postDelayed(pingTask, TIME_INTERVAL);
            isActive = false;
        }
    }

    /**
     * Created while the activity is built on the main thread, so postDelayed calls made from
     * ping's worker thread still run pingTask on the main thread.
     */
    private Handler pingHandler = new Handler();
    /**
     * 5000 ms, counted from the end of one ping to the next tick, because ping reposts only after
     * the process has finished.
     */
    private final static int TIME_INTERVAL = 1000 * 5;
    /**
     * false while the app is in the background, which lets ticks run; onResume sets it to true and
     * onStop sets it to false.
     */
    private static boolean isActive = false;
    private Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            // ping blocks for up to 100 s, so it runs on its own thread, not on the main one.
            if (!isActive && !isDestroyed()) {
                new Thread() {
                    @Override
                    public void run() {
                        ping("www.baidu.com");
                    }
                }.start();
            }
        }
    };

    // 当前网络是否可以用
    private void ping(String ip) {
        // Runs the system ping with 3 packets and a 100 s deadline. Exit status 0 counts as
        // success, and only then is the output read for the log. Any other status posts a
        // max-priority, auto-cancelling notification whose tap opens MainActivity single-top.
        Runtime runtime = Runtime.getRuntime();
        Process pro = null;
        int status;
        BufferedReader in;
        StringBuffer stringBuffer = new StringBuffer();
        String content = "";
        String result = "";
        try {
            // Blocks the calling thread (pingTask's own) until ping exits.
            pro = runtime.exec("ping -c 3 -w 100 " + ip);
            status = pro.waitFor();
            if (status == 0) {
                result = "success";
                InputStream input = pro.getInputStream();
                in = new BufferedReader(new InputStreamReader(input));
                while ((content = in.readLine()) != null) {
                    stringBuffer.append(content);
                }
                Log.i("TTT", "result content : " + stringBuffer.toString());
            } else {
                // result holds the exit code as text, such as "1", for the log line below.
                result = Integer.toString(status);
                Notification.Builder builder = new Notification.Builder(this);
                Intent hangIntent = new Intent();
                hangIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                hangIntent.setClass(this, MainActivity.class);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for
                // this target, so the tap always uses the newest intent.
                PendingIntent hangPendingIntent = PendingIntent.getActivity(this, 0, hangIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(hangPendingIntent);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_a_icon));
                builder.setAutoCancel(true);
                builder.setContentTitle("当前网络不可以用");
                builder.setPriority(Notification.PRIORITY_MAX);

                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification noti = builder.build();
                noti.flags = Notification.FLAG_AUTO_CANCEL;
                // The fixed id 3 makes each new failure replace the previous notification instead
                // of adding another.
                manager.notify(3, noti);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Also reached when waitFor was interrupted, so the process is released then too.
        if (pro != null) {
            pro.destroy();
        }
        // Reposts itself after success, failure or exception. removeCallbacks in onResume or
        // onDestroy ends the loop, and so does pingTask once a screen is back or this one is gone.
        pingHandler.postDelayed(pingTask, TIME_INTERVAL);
        Log.i("PING", "ping>>>>>>>>>>>>>" + result);

    }

    /**
     * True only when a running process named exactly after this package has foreground importance;
     * a null process list counts as background.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;

    }


    /**
     * Returns the first non-loopback IPv4 address, in the order the interfaces are listed, as
     * dotted text. It returns null when there is no such address or when the lookup throws, so a
     * device with only IPv6 addresses gets null.
     */
    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Builds an AppInfo for each installed package and keeps it only if it is neither a system app
     * nor an updated system app and its package name is not in a White_list row. A DbException
     * while loading the white list returns an empty list, because the package scan never starts.
     */
    public ArrayList<AppInfo> getAppInfo() {
        BaseMyApplication application = (BaseMyApplication) this.getApplication();
        DbManager db = application.db;
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>(); //用来存储获取的应用信息数据
        try {
            List<White_list> whiteList = db.findAll(White_list.class);
            List<String> whiteListNames = new ArrayList<String>();
            for (White_list white_list : whiteList) {
                whiteListNames.add(white_list.getPackageName());
            }
            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                AppInfo tmpInfo = new AppInfo();
                tmpInfo.appname = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                tmpInfo.packagename = packageInfo.packageName;

                tmpInfo.versionName = packageInfo.versionName;
                tmpInfo.versionCode = packageInfo.versionCode;
                tmpInfo.appicon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                if (isSystemApp(packageInfo) || isSystemUpdateApp(packageInfo)) {
                } else {
                    if (!whiteListNames.contains(tmpInfo.packagename)) {
                        appList.add(tmpInfo);//如果非系统应用，则添加至appList
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return appList;
    }


    /**
     * Sums traffic per package over rows of type 'G' dated from five minutes ago up to now, for
     * packages in getAppInfo's list, then orders by descending sum and keeps five. Each row is
     * matched back to its AppInfo, which gets its traffic set, so the result follows the query
     * order. If nothing matches, getTopWF is used instead.
     */
    public ArrayList<AppInfo> getTopF() {
        ArrayList<AppInfo> topApps = new ArrayList<>();
        ArrayList<AppInfo> appInfoList = getAppInfo();
        BaseMyApplication application = (BaseMyApplication) this.getApplication();
        DbManager db = application.db;


        StringBuffer sql = new StringBuffer();
        sql.append(" select * from ( select * from ( select packageName, sum(traffic) traffic from TrafficInfo where 1=1 and type='G' ");
        sql.append(" and datetime(myDate)>=datetime('now', 'localtime', '-5 minute')  ");
        // With an empty app list the in clause is left out so the SQL stays valid, but then no row
        // can match an AppInfo below.
        if (appInfoList.size() > 0) {
            sql.append("  and packageName in(");
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfo a = appInfoList.get(i);
                // Only the last name has no trailing comma; names a and b give "in( 'a' , 'b'  )".
                if (i == appInfoList.size() - 1) {
                    sql.append(" " + "'" + a.packagename + "' ");
                } else {
                    sql.append(" " + "'" + a.packagename + "' ,");
                }
            }
            sql.append("  ) ");
        }
        sql.append("  and datetime(myDate)<= datetime('now','localtime') ");
        sql.append(" group by packageName ) order by traffic desc) limit 5  ");
        SqlInfo sqlInfo = new SqlInfo(sql.toString());

        try {
            List<DbModel> dbModel = db.findDbModelAll(sqlInfo);
            for (DbModel dm : dbModel) {
                for (AppInfo af : appInfoList) {
                    if (dm.getString("packageName").equals(af.packagename)) {
                        af.traffic = dm.getLong("traffic");
                        topApps.add(af);
                    }
                }
            }
            // An exception thrown before this check skips the fallback and returns whatever was
            // collected.
            if (topApps.size() == 0) {
                topApps = getTopWF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return topApps;
    }

    /**
     * Same five-minute, top-five ranking as getTopF but without the type filter, and it has no
     * further fallback.
     */
    public ArrayList<AppInfo> getTopWF() {
        Log.i("getTopWF", "getTopWF");
        ArrayList<AppInfo> topApps = new ArrayList<>();
        ArrayList<AppInfo> appInfoList = getAppInfo();
        BaseMyApplication application = (BaseMyApplication) this.getApplication();
        DbManager db = application.db;
        StringBuffer sql = new StringBuffer();
        sql.append(" select * from ( select * from ( select packageName, sum(traffic) traffic from TrafficInfo where 1=1   ");
        sql.append(" and datetime(myDate)>= datetime('now', 'localtime', '-5 minute')  ");
        if (appInfoList.size() > 0) {
            sql.append("  and packageName in(");
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfo a = appInfoList.get(i);
                if (i == appInfoList.size() - 1) {
                    sql.append(" " + "'" + a.packagename + "' ");
                } else {
                    sql.append(" " + "'" + a.packagename + "' ,");
                }
            }
            sql.append("  ) ");
        }
        sql.append("  and datetime(myDate)<= datetime('now','localtime') ");
        sql.append(" group by packageName ) order by traffic desc) limit 5  ");
        Log.i("sql", "sql>>" + sql.toString());
        SqlInfo sqlInfo = new SqlInfo(sql.toString());
        try {
            List<DbModel> dbModel = db.findDbModelAll(sqlInfo);
            for (int i = 0; i < dbModel.size(); i++) {
                DbModel dm = dbModel.get(i);
                for (int j = 0; j < appInfoList.size(); j++) {
                    AppInfo af = appInfoList.get(j);
                    if (dm.getString("packageName").equals(af.packagename)) {
                        Log.i("sql", "dbModelsize>>" + topApps.size());
                        af.traffic = dm.getLong("traffic");
                        topApps.add(af);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return topApps;
    }

    public boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * 判断此应用是否是系统升级的应用
     */
    public boolean isSystemUpdateApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * 判断此应用是否是第三方安装的应用
     */
    public boolean isUserApp(PackageInfo pInfo) {
        // The exact opposite of the test getAppInfo uses to keep an app.
        return (!isSystemApp(pInfo) && !isSystemUpdateApp(pInfo));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the analytics call in onResume so that the time this screen is visible is
        // recorded.
        MobclickAgent.onPause(this);
    }
}
