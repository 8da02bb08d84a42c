/*
 * Shows one row per TrafficInfo entry with the app icon, its name, and its mobile and Wi-Fi byte
 * totals formatted by size2string. Each bind calls getRunningServiceInfo, which marks the name
 * when a running service's process matches the package and caches an Intent for that service in
 * serviceIntents. The stop button's confirmation dialog reads that cache to stop the service, then
 * refreshes every row, which runs the service query again. The delete button launches the system
 * uninstall action for the row's package. The context lives in a static field that all instances
 * and the static isBackground share.
 */
package wifi.soft.com.wifiassistant.adpter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.bean.TrafficInfo;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<TrafficInfo> appList;
    /**
     * Static, so each constructor call replaces it for every instance; isBackground reads it too,
     * so it works only after an adapter has been built.
     */
    private static Context context;
    /**
     * Package name to an Intent naming a running service of that package, filled by
     * getRunningServiceInfo during binding; later matches overwrite an entry and nothing here
     * removes one.
     */
    private Map<String, Intent> serviceIntents = new HashMap<>();


    public CustomAdapter(Context context, ArrayList<TrafficInfo> appList) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.appList = appList;

    }


    /**
     * Only swaps the reference; rows change only after the caller triggers a notify call.
     */
    public void setAppList(ArrayList<TrafficInfo> appList) {
        this.appList = appList;
    }

    @Override
    public int getItemCount() {
        // appList must not be null here.
        return appList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
        // the row's layout params resolve.
        View view = mInflater.inflate(R.layout.activity_flow_ranking_item,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Child views are looked up once per holder here, so binding a recycled holder needs no
        // findViewById.
        viewHolder.app_img = (ImageView) view.findViewById(R.id.app_img);
        viewHolder.app_name = (TextView) view.findViewById(R.id.app_name);
        viewHolder.app_gprs = (TextView) view.findViewById(R.id.app_gprs);
        viewHolder.app_wifi = (TextView) view.findViewById(R.id.app_wifi);
        viewHolder.app_kill = (ImageView) view.findViewById(R.id.app_kill);
        viewHolder.app_del = (ImageView) view.findViewById(R.id.app_del);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Log.i("searhData","查询数据。。。"+appList.get(position).appName);
        viewHolder.app_img.setImageDrawable(appList.get(position).appicon);
        // Runs a full running-services query for each bound row and, as a side effect, refreshes
        // this package's entry in serviceIntents that the stop dialog relies on.
        if (getRunningServiceInfo(appList.get(position).packageName)) {

            viewHolder.app_name.setText(appList.get(position).appName + "[运行]");
        } else {
            viewHolder.app_name.setText(appList.get(position).appName);
        }
        // GPRS and WIFI are byte counts; size2string turns them into B, K or M text.
        viewHolder.app_gprs.setText(size2string(appList.get(position).GPRS));
        viewHolder.app_wifi.setText(size2string(appList.get(position).WIFI));

        // position is captured at bind time, so the dialog acts on whatever entry sits at that
        // index when the button is pressed.
        viewHolder.app_kill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An AlertDialog needs a window to attach to, so the stored context must be an
                // Activity.
                new AlertDialog.Builder(context)
                        .setTitle("是否停止服务")
                        .setMessage("服务只有在重新启动后，才可以继续运行。但这可能会给应用程序带来意想不到的结果。")
                        .setPositiveButton("停止", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Only SecurityException is caught here. The intent is
                                    // whatever getRunningServiceInfo stored when this row was last
                                    // bound; with none stored there is nothing to stop.
                                    Intent service = serviceIntents.get(appList.get(position).packageName);
                                    if (service != null) {
                                        context.stopService(service);
                                    }
                                } catch (SecurityException e) {
                                    System.out.println(" deny the permission");
                                    // Reports the refused stop in a second dialog with no buttons.
                                    new AlertDialog.Builder(context)
                                            .setTitle("权限不够").setMessage("对不起，您的权限不够，无法停止该Service").create()
                                            .show();
                                }
                                // Rebinds every row, which reruns the service query, so the
                                // running marker disappears once the service is gone.
                                CustomAdapter.this.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        viewHolder.app_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt;
                // startActivity returns no result, so the row stays until the list is reloaded.
                i.setAction("android.intent.action.DELETE");
                i.setData(Uri.parse("package:" + appList.get(position).packageName));

                context.startActivity(i);

            }
        });

    }


    /**
     * Uses strict greater-than thresholds, so the boundaries fall into the smaller unit: 1024
     * gives "1024B", 1536 gives "1.5K", 1048576 gives "1024.0K", 3145728 gives "3.0M".
     */
    private String size2string(long size) {
        //设置保留一位小数
        DecimalFormat df = new DecimalFormat("0.0");
        String mysize;
        if (size > 1048576) {
            mysize = df.format(size / 1024f / 1024f) + "M";
        } else if (size > 1024) {
            mysize = df.format(size / 1024f) + "K";
        } else {
            // At most 1024 bytes is printed as a raw integer with no decimal.
            mysize = size + "B";
        }
        return mysize;
    }

    //判断程序是否在后台运行
    public static boolean isBackground(String packName) {
        // Returns true only when the first process whose name equals packName has an importance
        // other than foreground. A foreground process returns false, and so does a package with no
        // matching process.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            Log.i("isBackground", "此appimportace =" + appProcess.processName);
            // A process name equals the package name only for the app's default process.
            if (appProcess.processName.equals(packName)) {

                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("isBackground", "处于后台" + appProcess.processName);
                    return true;
                } else {
                    Log.i("isBackground", "处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * Scans up to 100 running services and stops at the first whose process name exactly equals
     * pack. A service running in a process named differently, such as pack plus a ":remote"
     * suffix, is not counted. On a match it caches an Intent targeting that service's component.
     */
    private boolean getRunningServiceInfo(String pack) {
        boolean running = false;
        //ActivityManager是管理Activity，也管理service,thread,task等相关组件的一个类，可以通过getSystemService(Context.ACTIVITY_SERVICE)方法获取
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        //getRunningServices(int maxNum)方法，参数为可以返回的最大的数目，返回一个列表
        int defaultNum = 100;
        //最多返回100条
        List<ActivityManager.RunningServiceInfo> runServiceList = mActivityManager
                .getRunningServices(defaultNum);
        // Logs only how many services were returned.
        System.out.println(runServiceList.size());

        for (ActivityManager.RunningServiceInfo runServiceInfo : runServiceList) {
            //具体参见ActivityManager.RunningServiceInfo这个类的api
            //pid 所在进程PID
            //uid 所在UID
            //process 进程名，默认为包名或者由属性android:process指定
            //service 具体组件信息
            //activeSince 第一次被启动的时间
            //clientCount 当前启动了多少个客户端
            int pid = runServiceInfo.pid;
            int uid = runServiceInfo.uid;
            String processName = runServiceInfo.process;
            long activeSince = runServiceInfo.activeSince;
            int clientCount = runServiceInfo.clientCount;

            // This component, taken from the matched service, is what the cached Intent later
            // targets.
            ComponentName serviceCMP = runServiceInfo.service;
            String serviceName = serviceCMP.getShortClassName();
            String pkgName = serviceCMP.getPackageName();

            Log.i("PackageManager", "所在进程id :" + pid + " 所在进程名：" + processName
                    + " 所在进程uid:" + uid + "\n" + " service启动的时间值："
                    + activeSince + " 客户端绑定数目:" + clientCount + "\n"
                    + "该service的组件信息:" + serviceName + " and " + pkgName);


            if (processName.equals(pack)) {
                running = true;
                Intent mIntent = new Intent();
                mIntent.setComponent(serviceCMP);

                // Overwrites any earlier Intent for the same package.
                serviceIntents.put(pack, mIntent);
                // Only the first matching service is recorded, so a package with several services
                // can be stopped only one service per refresh.
                break;
            }

        }


        return running;
    }


    /**
     * The constructor sets nothing; onCreateViewHolder fills every view field.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView app_img, app_kill, app_del;
        TextView app_name, app_gprs, app_wifi;

        public ViewHolder(View view) {
            super(view);
        }

    }

}
