/*
 * Lists this month's WiFi and cellular traffic per app in a vertical list. onCreateView sets up
 * the list and starts mThreadLoadApps on a new thread. That thread runs searhData, wraps the
 * result in a CustomAdapter and sends message 0, so hander attaches the adapter rather than the
 * worker thread. The list has no adapter until that message arrives.
 */
package wifi.soft.com.wifiassistant.frame;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.adpter.CustomAdapter;
import wifi.soft.com.wifiassistant.bean.AppInfo;
import wifi.soft.com.wifiassistant.bean.TrafficInfo;

public class Month_Fragment extends Fragment {

    DbManager db;
    PackageManager pm;
    CustomAdapter customAdapter;
    RecyclerView recy;
    /**
     * Run on a new Thread each time the view is created, since a Thread can be started only once.
     */
    private Runnable mThreadLoadApps = new Runnable() {
        @Override
        public void run() {

            customAdapter = new CustomAdapter(getActivity(), searhData());
            hander.sendEmptyMessage(0);
        }
    };
    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment. It acts only on message 0.
     */
    private Handler hander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    recy.setAdapter(customAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_month, container, false);

        db = BaseMyApplication.db;
        pm = getActivity().getPackageManager();
        recy = (RecyclerView) rootView.findViewById(R.id.rank_month_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recy.setLayoutManager(linearLayoutManager);
        new Thread(mThreadLoadApps).start();
        return rootView;
    }

    /**
     * Keeps only packages present in the activity's getAppInfo list. The query takes every package
     * name ever recorded and left-joins its WiFi ('W') and cellular ('G') sums for the current
     * local month; ifnull turns missing sums into 0. Sorting is on b.traffic rather than the
     * alias, so packages with no WiFi rows this month hold NULL there and sort last in descending
     * order.
     */
    private ArrayList<TrafficInfo> searhData() {
        ArrayList<AppInfo> as = ((BaseActiviy) getActivity()).getAppInfo();
        List<String> wList = new ArrayList<>();
        for (AppInfo af : as) {
            wList.add(af.packagename);
        }
        StringBuffer sql = new StringBuffer();
        sql.append(" select a.packageName,ifnull(b.traffic,0) wifi,ifnull(c.traffic,0)gprs from ");
        sql.append(" ((select DISTINCT(packageName) from TrafficInfo)  ");
        sql.append(" a LEFT JOIN (select t.packageName,t.type,sum(t.traffic) traffic from TrafficInfo t  ");
        sql.append(" where strftime('%Y-%m',t.mydate) =strftime('%Y-%m','now','localtime') and t.type='W'  ");
        sql.append(" GROUP BY t.packageName,t.type) b on a.packageName=b.packageName   ");
        sql.append(" left join (select t.packageName,t.type,sum(t.traffic) traffic from TrafficInfo t  ");
        sql.append(" where strftime('%Y-%m',t.mydate) =strftime('%Y-%m','now','localtime') and t.type='G' ");
        sql.append(" GROUP BY t.packageName,t.type) c on a.packageName=c.packageName) order by b.traffic desc ");
        SqlInfo info1 = new SqlInfo(sql.toString());
        ArrayList<TrafficInfo> trafficInfos = new ArrayList<>();
        try {
            List<DbModel> ms = db.findDbModelAll(info1);
            for (DbModel de : ms) {

                if (wList.contains(de.getString("packageName"))) {
                    TrafficInfo trafficInfo = new TrafficInfo();
                    trafficInfo.setPackageName(de.getString("packageName"));
                    trafficInfo.setGPRS(de.getLong("gprs"));
                    trafficInfo.setWIFI(de.getLong("wifi"));
                    // Any exception, such as a package the PackageManager cannot find, ends the
                    // loop; the apps added before it are still returned.
                    Drawable icon = pm.getApplicationIcon(de.getString("packageName"));
                    String name = pm.getApplicationLabel(pm.getApplicationInfo(de.getString("packageName"), 0)).toString();
                    trafficInfo.setAppName(name);
                    trafficInfo.setAppicon(icon);
                    trafficInfos.add(trafficInfo);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return trafficInfos;
    }
}
