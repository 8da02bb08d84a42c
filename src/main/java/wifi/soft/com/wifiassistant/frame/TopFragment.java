/*
 * Drives the top panel of the main screen: it shows the current network, the IP, the WiFi signal
 * level and a street address. It also ties a switch owned by the host activity to turning WiFi on
 * or off and to asking a TopPresenter for an access point. A broadcast receiver, registered in
 * onResume and removed in onPause, refreshes the network text and signal icon from system
 * connectivity and WiFi broadcasts. A repeating task checks the signal and asks the presenter for
 * another access point when it is weak, or, when not on WiFi, when the auto_wifi preference is on.
 * The presenter answers through onSuccess and onError, which reset the shared flag field so that
 * unchecking the switch closes WiFi again. Baidu location fixes feed a reverse geocoder, whose
 * address is passed through a handler to the address text.
 */
package wifi.soft.com.wifiassistant.frame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.app.WiFiListActivity;
import wifi.soft.com.wifiassistant.cmmon.TaskConstant;
import wifi.soft.com.wifiassistant.top.presenter.ITopPresenter;
import wifi.soft.com.wifiassistant.top.presenter.TopPresenter;
import wifi.soft.com.wifiassistant.top.view.ITopView;
import wifi.soft.com.wifiassistant.utils.NetworkUtil;
import wifi.soft.com.wifiassistant.utils.WifiUtils;
import wifi.soft.com.wifiassistant.view.GuideHelper;

/**
 * Implements ITopView so the presenter can push status text and results back, and can read the
 * last coordinates through getLat and getLng.
 */
public class TopFragment extends Fragment implements ITopView {

    public TextView wifiStatStr;

    public TextView cur_address;

    public TextView ip;

    private ImageView wifi_img;

    private TextView ris_lable;

    private TextView ris_value;

    /**
     * Assigned in onCreateView right after initView; the switch listener and switchApTask read it
     * only when they later run, and the task first runs after a 5 second delay.
     */
    private WifiUtils localWifiUtils;

    private ITopPresenter iTopPresenter;

    private NetworkUtil networkUtil;

    MaterialDialog mMaterialDialog;

    /**
     * Set in onAttach; the cast means the host must be a MainFragmActivity, whose switchCompat
     * this fragment reads and drives throughout.
     */
    private MainFragmActivity mActivity;


    /**
     * Latest fix as decimal strings, null until the first location arrives.
     */
    private String lat, lng;

    private boolean stop = false;

    public IntentFilter myIntentFilter;

    public LocationClient mLocClient;

    public MyLocationListenner myListener = new MyLocationListenner();

    public GeoCoder mSearch = null;      // 搜索模块，也可去掉地图模块独立使用

    /**
     * Set true at the end of netStatus and false when the presenter reports a result; the switch
     * listener logs it.
     */
    public boolean useOp = true;

    public Handler switcHandler = new Handler();

    /**
     * Holds "start" from the moment the switch turns WiFi on until onSuccess or onError sets it
     * back to "end". While it is "start", unchecking the switch neither closes WiFi nor stops
     * switchApTask.
     */
    private String flag = "end";

    public GuideHelper guideHelper = null;

    public Button fab_button;

    /**
     * Scratch list for SwitchAp, cleared at the start of each call.
     */
    List<Integer> leves = new ArrayList<Integer>();

    /**
     * Reschedules itself every 30 seconds once first posted from initView. Unchecking the switch
     * with flag "end" and onDestroyView remove it; checking the switch posts it again.
     */
    public Runnable switchApTask = new Runnable() {
        @Override
        public void run() {
            SwitchAp();
            switcHandler.postDelayed(switchApTask, 30 * 1000);
        }
    };

    /**
     * Created with no looper argument, so it is bound to the thread that builds the fragment. The
     * geocode callback hands the address here rather than setting cur_address itself. It reads
     * only the "address" key and ignores msg.what.
     */
    private Handler addressHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            Bundle address = msg.getData();
            cur_address.setText(address.getString("address"));
        };

    };

    /**
     * Created in initDbLoaction; only the delayed location start is posted to it, and
     * onDestroyView clears it.
     */
    public Handler handler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainFragmActivity) activity;
        guideHelper = mActivity.guideHelper;
        fab_button = mActivity.fab_button;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top, container, false);
        iTopPresenter = new TopPresenter(this, getActivity());
        initView(rootView);
        localWifiUtils = new WifiUtils(getActivity());
        networkUtil = new NetworkUtil();
        return rootView;
    }


    private void initView(View rootView) {

        wifiStatStr = (TextView) rootView.findViewById(R.id.wifi_con_text);
        cur_address = (TextView) rootView.findViewById(R.id.cur_address);
        ip = (TextView) rootView.findViewById(R.id.cur_top_ip);
        ris_lable = (TextView) rootView.findViewById(R.id.ris_lable);
        ris_value = (TextView) rootView.findViewById(R.id.ris_value);
        wifi_img = (ImageView) rootView.findViewById(R.id.wifi_img);

        // Registered once per view; the listener runs only when the checked state actually
        // changes.
        mActivity.switchCompat.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.i("switchCompat", "useOp>>>" + useOp);
                        if (isChecked) {
                            // Stays disabled until the receiver handles a connectivity change, or
                            // until onSuccess or onError runs; each of these re-enables it.
                            mActivity.switchCompat.setEnabled(false);
                            if (localWifiUtils.WifiOpen()) {
                                // Removing first leaves a single pending copy of switchApTask,
                                // which now first runs 5 seconds after WiFi is turned on.
                                switcHandler.removeCallbacks(switchApTask);
                                switcHandler.postDelayed(switchApTask, 5 * 1000);
                                flag = "start";
                                ((TopPresenter) iTopPresenter).setExAp("");
                                iTopPresenter.getAp("");
                            } else {
                                Toast.makeText(getActivity(), "WiFi打开失败。", Toast.LENGTH_LONG).show();
                                mActivity.switchCompat.setEnabled(true);
                                // Unchecking re-enters this listener with isChecked false. If flag
                                // is "end", that calls WifiClose and removes the task.
                                mActivity.switchCompat.setChecked(false);
                            }
                        } else {
                            // A pending presenter request leaves flag at "start", so an uncheck
                            // during that time changes nothing here.
                            if (flag.equals("end")) {
                                localWifiUtils.WifiClose("");
                                switcHandler.removeCallbacks(switchApTask);
                            }
                        }
                    }
                }
        );

        wifiStatStr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WiFiListActivity.class);
                startActivity(intent);
            }
        });


        // Creates mLocClient and handler, which onDestroyView later stops and clears.
        initDbLoaction();
        // Waits 5 seconds before the first switch check. After that, switchApTask repeats itself
        // every 30 seconds.
        switcHandler.postDelayed(switchApTask, 5 * 1000);
    }

    /**
     * Called from onResume and undone by unRegisterBoradcastReceiver in onPause, so the receiver
     * only updates the views while the fragment is resumed.
     */
    public void registerBoradcastReceiver() {
        myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        myIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        myIntentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        myIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        myIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        myIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        getActivity().registerReceiver(this.mBroadcastReceiver, myIntentFilter);
    }

    public void unRegisterBoradcastReceiver() {
        getActivity().unregisterReceiver(this.mBroadcastReceiver);
    }

    /**
     * Turns connectivity broadcasts into network text and IP, and RSSI broadcasts into the signal
     * icon; the other registered actions only log or do nothing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {        //监听wifi的状态
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // 设备可能没有WiFi或移动网络
                NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State wifiState = wifiNetInfo != null ? wifiNetInfo.getState() : null;
                NetworkInfo.State mobileState = mobileNetInfo != null ? mobileNetInfo.getState() : null;
                // A null mobileState skips this branch. The next branch counts it as not
                // connected, since null never equals CONNECTED. If wifiState is null, none of the
                // three branches runs.
                if (wifiState != null && mobileState != null
                        && NetworkInfo.State.CONNECTED != wifiState
                        && NetworkInfo.State.CONNECTED == mobileState) {
                    wifiStatStr.setText("当前网络：移动网络");
                    ip.setText("IP:" + BaseActiviy.getIpAddress());
                    ris_lable.setVisibility(View.GONE);
                    ris_value.setVisibility(View.GONE);
                    wifi_img.setVisibility(View.GONE);
                } else if (wifiState != null
                        && NetworkInfo.State.CONNECTED != wifiState
                        && NetworkInfo.State.CONNECTED != mobileState) {
                    wifiStatStr.setText("无网络连接");
                    ip.setText("IP: 未获取");
                    ris_lable.setVisibility(View.GONE);
                    ris_value.setVisibility(View.GONE);
                    wifi_img.setVisibility(View.GONE);
                } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                    // 获取当前wifi名称
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // getSSID returns the name wrapped in double quotes when it is UTF-8, so they
                    // are removed before display.
                    wifiStatStr.setText("成功连接：" + localWifiUtils.removeDoubleQuotes(wifiInfo.getSSID()));
                    ip.setText("IP:" + localWifiUtils.ipIntToString(localWifiUtils.getConnectedIPAddr()));
                }
                // Re-enables the switch that the listener disabled while turning WiFi on,
                // whichever branch ran.
                mActivity.switchCompat.setEnabled(true);
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {  // 信号强度变化
                // Refreshes the dBm text and icon, and shows the level views that the branches
                // above hide.
                getWifiLevel();
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                System.out.println("网络状态改变");
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Both states only log; neither changes the views.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    System.out.println("wifi网络连接断开");
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                }


            }

        }
    };

    /**
     * Syncs the switch with the active network on each resume. Because setChecked calls the
     * listener only on a change, checking it here while on WiFi can run WifiOpen again, reschedule
     * switchApTask and ask the presenter for an access point.
     */
    public void netStatus() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            int netType = networkUtil.getNetworkType(getActivity());
            if (netType == NetworkUtil.NETTYPE_WIFI) {
                mActivity.switchCompat.setChecked(true);
            }
            // Mobile networks (CMWAP, CMNET) hide the level views and uncheck the switch. With flag
            // "end", unchecking closes WiFi.
            if (netType == NetworkUtil.NETTYPE_CMWAP || netType == NetworkUtil.NETTYPE_CMNET) {
                ris_lable.setVisibility(View.GONE);
                ris_value.setVisibility(View.GONE);
                wifi_img.setVisibility(View.GONE);
                mActivity.switchCompat.setChecked(false);
            }
        } else {
            ris_lable.setVisibility(View.GONE);
            ris_value.setVisibility(View.GONE);
            wifi_img.setVisibility(View.GONE);
            mActivity.switchCompat.setChecked(false);
        }
        // Set after the setChecked calls, so the listener runs they trigger still log the earlier
        // value.
        useOp = true;
    }


    @Override
    public void showDialog(String str) {
    }

    @Override
    public void onPause() {
        // Unregisters before super so no broadcast reaches the views after pause.
        unRegisterBoradcastReceiver();
        super.onPause();
    }

    /**
     * Ends what initView started: the switch checks and the location updates.
     */
    @Override
    public void onDestroyView() {
        switcHandler.removeCallbacks(switchApTask);
        // Also drops the delayed mLocClient.start if the view is destroyed within its first
        // second.
        handler.removeCallbacksAndMessages(null);
        mLocClient.stop();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The receiver is registered before netStatus, so connectivity broadcasts that follow the
        // switch changes made there also update the views.
        registerBoradcastReceiver();
        netStatus();
        super.onResume();
    }

    @Override
    public void onSuccess(String str) {
        // Flag goes back to "end" first, so a later uncheck closes WiFi. setChecked(true) calls
        // the listener only if the switch had been unchecked in the meantime.
        useOp = false;
        flag = "end";
        mActivity.switchCompat.setChecked(true);
        mActivity.switchCompat.setEnabled(true);
    }

    @Override
    public void onError(String str) {
        useOp = false;
        flag = "end";
        wifiStatStr.setText(str);
        // With flag already "end", the uncheck below also makes the listener call WifiClose and
        // remove switchApTask.
        localWifiUtils.disconnectWifi();
        mActivity.switchCompat.setChecked(false);
        mActivity.switchCompat.setEnabled(true);
    }

    @Override
    public void showStatus(String sta) {
        wifiStatStr.setText(sta);
    }

    @Override
    public String getLat() {
        // Returns null until the first location fix.
        return lat;
    }

    @Override
    public String getLng() {
        return lng;
    }

    /**
     * Location updates are requested every 1000 ms and each one starts a reverse geocode. The
     * client is stopped after the first successful address or when the view is destroyed, so
     * while lookups fail it keeps updating and showing "无法定位".
     */
    private void initDbLoaction() {
        mLocClient = new LocationClient(getActivity().getApplication());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // GPS is not opened for these fixes; coordinates come back in the bd09ll system set below.
        option.setOpenGps(false);
        option.setCoorType("bd09ll");    //设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mSearch = GeoCoder.newInstance();
        // 响应得到反向获取地址
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                Message msg = addressHandler.obtainMessage();
                // The what value is set, but addressHandler does not read it.
                msg.what = TaskConstant.CHANGEDADR;
                Bundle bundle = new Bundle();
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    bundle.putString("address", result.getAddress());
                    msg.setData(bundle);
                    addressHandler.sendMessage(msg);
                    mLocClient.stop();
                } else {
                    bundle.putString("address", "无法定位");
                    msg.setData(bundle);
                    addressHandler.sendMessage(msg);
                }
            }
        });

        // Bound to the main looper. Delaying the start by 1 second means nothing runs if
        // onDestroyView clears this handler first.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLocClient.start();
            }
        }, 1000);
    }

    /**
     * Maps the absolute RSSI to an icon. For example, -65 dBm gives 65 > 60 and shows w4, and -85
     * dBm gives w2. Values above 100 give w1, and values of 50 or less, the strongest, give w5.
     */
    public void getWifiLevel() {
        // These views are hidden by the receiver's mobile and no-network branches and by
        // netStatus, so each RSSI update shows them again.
        ris_lable.setVisibility(View.VISIBLE);
        ris_value.setVisibility(View.VISIBLE);
        wifi_img.setVisibility(View.VISIBLE);
        // RSSI is in dBm and normally negative, hence the Math.abs comparisons below; the text
        // shows the signed value, such as "-65dBm".
        int level = localWifiUtils.getConnectedWifiInfo().getRssi();
        ris_value.setText(level + "dBm");

        if (Math.abs(level) > 100) {
            wifi_img.setImageResource(R.mipmap.w1);
        } else if (Math.abs(level) > 80) {
            wifi_img.setImageResource(R.mipmap.w2);
        } else if (Math.abs(level) > 70) {
            wifi_img.setImageResource(R.mipmap.w3);
        } else if (Math.abs(level) > 60) {
            wifi_img.setImageResource(R.mipmap.w4);
        } else if (Math.abs(level) > 50) {
            wifi_img.setImageResource(R.mipmap.w5);
        } else {
            wifi_img.setImageResource(R.mipmap.w5);
        }

    }

    /**
     * Run by switchApTask. On WiFi it asks the presenter for another access point when the signal
     * is weak. Off WiFi it asks for any access point only when the auto_wifi preference is set.
     */
    public void SwitchAp() {
        leves.clear();
        int netType = networkUtil.getNetworkType(getActivity());
        if (netType == NetworkUtil.NETTYPE_WIFI) {
            WifiInfo wifiInfo = localWifiUtils.getConnectedWifiInfo();
            int level = wifiInfo.getRssi();
            Log.i("SwitchAp", "信号强度" + level);
            int sum = 0;

            // The loop adds the one reading 50 times, so the average equals that reading. For
            // example, -85 gives sum -4250, and -4250 / 50 = -85 in integer division.
            while (leves.size() < 50) {
                sum += level;
                leves.add(level);
            }
            //　获取信号平均值
            level = Math.round(sum / leves.size());
            // Only readings from -100 up to, but not including, -80 trigger a switch. So -85
            // switches, while -80 and -101 do not.
            if (level < -80 && level >= -100) {
                wifiStatStr.setText("正在切换AP...");
                ((TopPresenter) iTopPresenter).setExAp(localWifiUtils.removeDoubleQuotes(wifiInfo.getSSID()));
                iTopPresenter.getAp(localWifiUtils.removeDoubleQuotes(wifiInfo.getSSID()));
            }
        } else {
            // The preference defaults to false, so without a stored "auto_wifi" nothing is
            // requested off WiFi.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean autoWifi = prefs.getBoolean("auto_wifi", false);
            if (autoWifi) {
                ((TopPresenter) iTopPresenter).setExAp("");
                iTopPresenter.getAp("");
            }
        }
    }

    /**
     * Receives each periodic fix from mLocClient and starts a reverse geocode for it; a null
     * location is ignored and leaves lat and lng unchanged.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
                // Stored before the lookup starts, so getLat and getLng reflect the newest fix
                // even when the address lookup fails.
                lat = "" + location.getLatitude();
                lng = "" + location.getLongitude();
                // 反Geo搜索
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));

            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
