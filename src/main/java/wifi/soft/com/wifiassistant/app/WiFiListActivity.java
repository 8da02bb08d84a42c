/*
 * Lists nearby WiFi networks, one per name, and lets the user open a connect or status dialog for
 * each. initData shows a scanning dialog, turns WiFi on in a background thread if needed, and
 * schedules loadWifiListRunnable. That runnable fills list, adds a ChinaNet configuration if none
 * exists, builds the adapter and attaches the item listener. Pull-to-refresh and both callbacks of
 * mOnNetworkChangeListener refill list in place and notify the adapter. Connecting to a network
 * whose SSID is ChinaNet schedules portalRunnable, which opens the login portal in a browser and
 * closes this screen.
 */
package wifi.soft.com.wifiassistant.app;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baoyz.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.adpter.WifiListViewAdapter;
import wifi.soft.com.wifiassistant.utils.WifiUtils;
import wifi.soft.com.wifiassistant.view.WifiConnDialog;
import wifi.soft.com.wifiassistant.view.WifiStatusDialog;

/**
 * Desctiption: wifi列表界面
 */

public class WiFiListActivity extends BaseActiviy{
    private WifiUtils wifiUtils;
    /**
     * Passed to the adapter and to setDatas. getWifiListInfo clears and refills this same object
     * rather than replacing it, and item clicks index into it by position.
     */
    private List<ScanResult> list = new ArrayList<>();
    private WifiListViewAdapter mAdapter;
    private MaterialDialog mMaterialDialog;
    private ListView wifi_list;
    private int sectionStart;
    private int firstSectionEnd;
    private int secondSectionEnd;
    /**
     * Main-thread handler for both delayed runnables; onDestroy removes them from it.
     */
    Handler delayHandler = new Handler();
    private PullRefreshLayout layout;

    /*
       上网延迟运行函数
    */
    Runnable loadWifiListRunnable = new Runnable(){
        @Override
        public void run() {
            getWifiListInfo();
            // Dismissed only here, so the scanning dialog stays up for the whole 3 or 5 second
            // delay.
            mMaterialDialog.dismiss();
            //没有ChinaNet配置时添加
            wifiUtils.addChinaNetCfgIfNone();
            mAdapter = new WifiListViewAdapter(WiFiListActivity.this, list,sectionStart,firstSectionEnd, secondSectionEnd);
            wifi_list.setAdapter(mAdapter);
            // The listener is attached only after mAdapter exists, so the dialogs it opens can
            // reach mOnNetworkChangeListener, which uses mAdapter without a null check.
            setListener();
        }
    };

    /**
     * 判断连接的是哪个WiFi
     * 是中国电信是哪条链接
     */
    private OnNetworkChangeListener mOnNetworkChangeListener = new OnNetworkChangeListener() {
        @Override
        public void onNetWorkDisConnect() {
            getWifiListInfo();
            mAdapter.setDatas(list);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNetWorkConnect() {
            // getSSID wraps a UTF-8 name in double quotes, so they are stripped before comparing
            // with ChinaNet.
            if(wifiUtils.removeDoubleQuotes(wifiUtils.getConnectedWifiInfo().getSSID()).equals("ChinaNet")){
                delayHandler.postDelayed(portalRunnable, 1500);
            }
            getWifiListInfo();
            mAdapter.setDatas(list);
            mAdapter.notifyDataSetChanged();
        }
    };
    /*
      WiFi连接认证完毕后跳转
    */
    Runnable portalRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Opened through an implicit VIEW intent, so the system picks the app that shows it;
            // finishing afterwards removes this list from the back stack.
            Uri content_url = Uri.parse("https://portal.wifi.189.cn/v50/default.jsp?wlanuserip=");
            intent.setData(content_url);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        wifi_list = (ListView) findViewById(R.id.wifi_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.wifibar);
        toolbar.setTitle("WiFi列表");

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.title_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initData();
        layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWifiListInfo();
                // Until loadWifiListRunnable makes the adapter from this list, there is none.
                if (mAdapter != null) {
                    mAdapter.setDatas(list);
                    mAdapter.notifyDataSetChanged();
                }
                layout.setRefreshing(false);

            }
        });

    }

    /**
     * 初始化菜单
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_wifi_drawer, menu);
        return true;
    }

    /**
     * 菜单跳转
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        if (item.getItemId() == R.id.nav_priority) {
            Intent it = new Intent(WiFiListActivity.this, Wifi_cgf_Activity.class);
            // Request code 1 marks the result as coming from the priority settings screen.
            startActivityForResult(it, 1);
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * 初始化基本数据wifi是否打开以及如果没有打开打开wifi的过程
     */
    private void initData() {
        wifiUtils = new WifiUtils(this);
        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setMessage("扫描中...");
        mMaterialDialog.show();
        // When WiFi is off it is switched on off the main thread, and the list waits 5 s instead
        // of 3 s. The wait is fixed, with no check that the radio is on or that a scan has
        // finished.
        if (!wifiUtils.mCheckWifiEnabled()) {
            new Thread() {
                @Override
                public void run() {
                    wifiUtils.WifiOpen();
                }
            }.start();
            delayHandler.postDelayed(loadWifiListRunnable, 5000);
        } else {
            delayHandler.postDelayed(loadWifiListRunnable, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        // The list and portal runnables need this screen's views and dialog.
        delayHandler.removeCallbacks(loadWifiListRunnable);
        delayHandler.removeCallbacks(portalRunnable);
        super.onDestroy();
    }

    /**
     * 获得所有的wifi
     */
    private void getWifiListInfo() {
        list.clear();
        List<ScanResult> scanResults = wifiUtils.getScanResults();
        // The list shows the result of noSameName, not the raw scan results.
        List<ScanResult> uniqueResults = wifiUtils.noSameName(scanResults);
        Log.i("getWifiListInfo","getWifiListInfo>>>>>"+uniqueResults.size());
        list.addAll(uniqueResults);
    }

    /**
     * 监听事件
     */
    private void setListener() {
        /**
         * Item的点击事件，如果连接中的wifi的则显示连接状态的对话框，否者显示连接wifi的对话框
         */
        wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                ProgressBar bar = (ProgressBar) view.findViewById(R.id.wifiPro);
                ScanResult scanResult = list.get(pos);
                // Connected networks get the status dialog and others get the connect dialog. Both
                // receive mOnNetworkChangeListener, through which the list can be refreshed.
                if (wifiUtils.isConnect(scanResult)) {
                    WifiStatusDialog mStatusDialog = new WifiStatusDialog(
                            WiFiListActivity.this, R.style.PopDialog, scanResult, mOnNetworkChangeListener);
                    mStatusDialog.show();
                } else {
                    WifiConnDialog mDialog = new WifiConnDialog(
                            WiFiListActivity.this, R.style.PopDialog, scanResult, mOnNetworkChangeListener, bar);
                    mDialog.show();
                }

            }

        });
    }

}
