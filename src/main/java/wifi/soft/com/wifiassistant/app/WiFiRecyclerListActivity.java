/*
 * Lists scanned Wi-Fi networks in three groups and opens a connect or status dialog for the tapped
 * one. onCreate sets up the toolbar and calls initData. initData shows a scanning dialog, turns
 * Wi-Fi on from a worker thread if it is off, and posts showListTask to the main-thread handler.
 * That task fills the shared list through getWifiListInfo, dismisses the dialog and builds the
 * adapter with the section boundaries. Pull-to-refresh and both network-change callbacks rebuild
 * the same list and hand it back to the adapter, so every path that changes the data goes through
 * getWifiListInfo.
 */
package wifi.soft.com.wifiassistant.app;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.baoyz.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.adpter.WifiListRecyclerAdapter;
import wifi.soft.com.wifiassistant.handler.WiFiListListener;
import wifi.soft.com.wifiassistant.utils.WifiUtils;
import wifi.soft.com.wifiassistant.view.WifiConnDialog;
import wifi.soft.com.wifiassistant.view.WifiStatusDialog;

public class WiFiRecyclerListActivity extends BaseActiviy implements WiFiListListener {
    private PullRefreshLayout layout;
    /**
     * Shared data behind the adapter, rebuilt in place by getWifiListInfo, with a null placeholder
     * at index 0 and scan results after it.
     */
    private List<ScanResult> list = new ArrayList<ScanResult>();
    private WifiListRecyclerAdapter mAdapter;
    private MaterialDialog mMaterialDialog;
    /**
     * Created while the activity is constructed, which happens on the main thread, so posted tasks
     * such as showListTask can touch views.
     */
    Handler handler = new Handler();

    private WifiUtils wifiUtils;
    private RecyclerView wifi_list;
    /**
     * Section boundaries as list indexes, recomputed on every getWifiListInfo call. The adapter
     * receives them only in its constructor; later refreshes pass it just the list through
     * setDatas.
     */
    private int sectionStart = 0;
    private int firstSectionEnd = 0;
    private int secondSectionEnd = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_wifi_list);
        wifi_list = (RecyclerView) findViewById(R.id.wifi_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.wifibar);
        toolbar.setTitle("WiFi列表");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.title_btn_back); // 设置Toolbar的左侧图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { // 设置Toolbar的左侧图标点击事件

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
                // Rebuilds list synchronously, so the spinner can be stopped right after the
                // adapter is told.
                getWifiListInfo();
                // Until showListTask makes the adapter from this list, there is none.
                if (mAdapter != null) {
                    mAdapter.setDatas(list);
                    mAdapter.notifyDataSetChanged();
                }
                layout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_wifi_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The priority screen is started for a result with request code 1. Every other item goes
        // to the superclass, and its return value is passed on.
        if (item.getItemId() == R.id.nav_priority) {
            Intent it = new Intent(this, Wifi_cgf_Activity.class);
            startActivityForResult(it, 1);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initData() {
        wifiUtils = new WifiUtils(this);
        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setMessage("扫描中...");
        mMaterialDialog.show();
        // When Wi-Fi is off, it is enabled on a new thread so the UI thread keeps drawing the
        // dialog, and the list task waits 5000 ms instead of 3000 ms.
        if (!wifiUtils.mCheckWifiEnabled()) {
            new Thread() {
                public void run() {
                    wifiUtils.WifiOpen();
                }
            }.start();
            handler.postDelayed(showListTask, 5000);
        } else {
            handler.postDelayed(showListTask, 3000);
        }

    }

    @Override
    protected void onDestroy() {
        // showListTask needs this screen's views and dialog.
        handler.removeCallbacks(showListTask);
        super.onDestroy();
    }

    /**
     * Runs on the main thread once per initData call. getWifiListInfo has to come first, because
     * the adapter constructor reads the boundary fields it sets.
     */
    Runnable showListTask = new Runnable() {
        public void run() {
            getWifiListInfo();
            mMaterialDialog.dismiss();
            wifiUtils.addChinaNetCfgIfNone();
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(WiFiRecyclerListActivity.this);
            wifi_list.setLayoutManager(layoutManager);
            wifi_list.setHasFixedSize(true);
            // The adapter gets the same list object that later refreshes clear and refill.
            mAdapter = new WifiListRecyclerAdapter(WiFiRecyclerListActivity.this, list, sectionStart, firstSectionEnd, secondSectionEnd);
            mAdapter.setWiFiListListener(WiFiRecyclerListActivity.this);
            wifi_list.setAdapter(mAdapter);
            setListener();
        }
    };

    /**
     * Example: 2 carrier entries, 3 secured, 4 with security 0 give a list of 10, firstSectionEnd
     * 3 and secondSectionEnd 6.
     */
    private void getWifiListInfo() {
        // Cleared in place rather than replaced, so the object already given to the adapter is the
        // one that gets refilled.
        list.clear();
        List<ScanResult> scanResults = wifiUtils.getScanResults();
        List<ScanResult> carrierResults = new ArrayList<ScanResult>();
        List<ScanResult> openResults = new ArrayList<ScanResult>();
        List<ScanResult> securedResults = new ArrayList<ScanResult>();
        // Grouping works on the result of noSameName, not on the raw scan list.
        List<ScanResult> uniqueResults = wifiUtils.noSameName(scanResults);
        for (int i = 0; i < uniqueResults.size(); i++) {
            ScanResult scanResult = uniqueResults.get(i);
            // Exact, case-sensitive SSID matches go to the carrier group before security is
            // checked, so a carrier network is never counted as open or secured.
            if (scanResult.SSID.equals("ChinaNet") || scanResult.SSID.equals("ChinaNet+") || scanResult.SSID.equals("CMCC")) {
                carrierResults.add(scanResult);
            } else if (wifiUtils.getSecurity(scanResult) == WifiUtils.SECURITY_NONE) {
                openResults.add(scanResult);
            } else {
                securedResults.add(scanResult);
            }
        }
        sectionStart = 0;
        // Both ends are shifted by one for the placeholder inserted at index 0. firstSectionEnd is
        // the index of the first secured entry, and secondSectionEnd is the index of the first
        // open entry.
        firstSectionEnd = carrierResults.size() + 1;
        secondSectionEnd = carrierResults.size() + securedResults.size() + 1;
        // The order is carrier, then secured, then open, which is the order the two boundaries
        // assume.
        list.addAll(carrierResults);
        list.addAll(securedResults);
        list.addAll(openResults);
        // Inserted last, after the boundaries are computed, so any code reading list must allow a
        // null at index 0.
        list.add(0, null);

    }

    private void setListener() {
    }

    @Override
    public void onClic(View view, final int pos) {
        final ProgressBar bar = (ProgressBar) view.findViewById(R.id.wifiPro);
        final ScanResult scanResult = list.get(pos);
        if (wifiUtils.isConnect(scanResult)) {
            final WifiStatusDialog mStatusDialog = new WifiStatusDialog(WiFiRecyclerListActivity.this, R.style.PopDialog, scanResult, mOnNetworkChangeListener);
            mStatusDialog.show();
        } else {
            final WifiConnDialog mDialog = new WifiConnDialog(WiFiRecyclerListActivity.this, R.style.PopDialog, scanResult, mOnNetworkChangeListener, bar);
            mDialog.show();
        }
    }

    /**
     * Passed to both dialogs. Each callback rebuilds list and pushes it to mAdapter, which already
     * exists because the dialogs open from clicks on that adapter's items.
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
            getWifiListInfo();
            mAdapter.setDatas(list);
            mAdapter.notifyDataSetChanged();

        }
    };

}
