package wifi.soft.com.wifiassistant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wifi.soft.com.wifiassistant.adpter.ViewPagerAdapter;
import wifi.soft.com.wifiassistant.app.FlowSettingActivity;
import wifi.soft.com.wifiassistant.app.WiFiListActivity;
import wifi.soft.com.wifiassistant.app.Wifi_cgf_Activity;
import wifi.soft.com.wifiassistant.bean.AppInfo;
import wifi.soft.com.wifiassistant.bean.TrafficInfo;
import wifi.soft.com.wifiassistant.frame.Flow_Fragment;
import wifi.soft.com.wifiassistant.frame.Speed_Fragment;
import wifi.soft.com.wifiassistant.frame.TopFragment;
import wifi.soft.com.wifiassistant.user.view.LoginActivity;
import wifi.soft.com.wifiassistant.utils.TrafficRecorder;
import wifi.soft.com.wifiassistant.view.GuideHelper;

/**
 * Main screen: the WiFi switch in the toolbar, tabs for connection, traffic and speed test, and a
 * menu to the settings screens. While on screen it keeps BaseMyApplication.appInfoMap filled with
 * the apps getTopF reports, which Flow_Fragment lists.
 */
public class MainFragmActivity extends BaseActiviy {
    /**
     * The apps with the most traffic are looked up again every 20 s while the screen is shown,
     * each time right after TrafficRecorder has recorded the traffic since the last sample; the
     * first sample only sets the starting point, so the second comes before Flow_Fragment reads
     * the map at 30 s.
     */
    private final static int TOP_INTERVAL = 20 * 1000;

    public SwitchCompat switchCompat;
    public GuideHelper guideHelper;
    public Button fab_button;

    private Handler flowH;
    private Handler topHandler = new Handler();
    private Runnable topTask = new Runnable() {
        @Override
        public void run() {
            loadTopApps();
            topHandler.postDelayed(topTask, TOP_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragm);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setTitle("上网助手");
        setSupportActionBar(toolbar);

        // The fragments read these members when they attach, so they are set before the pager
        // gets its adapter.
        switchCompat = (SwitchCompat) findViewById(R.id.main_switch);
        fab_button = (Button) findViewById(R.id.fab_button);
        guideHelper = new GuideHelper();
        fab_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainFragmActivity.this, WiFiListActivity.class));
            }
        });

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new TopFragment());
        fragments.add(new Flow_Fragment());
        fragments.add(new Speed_Fragment());
        List<String> titles = new ArrayList<String>();
        titles.add("网络连接");
        titles.add("流量监控");
        titles.add("网络测速");

        ViewPager viewPager = (ViewPager) findViewById(R.id.main_pager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Flow_Fragment hands over its handler when it attaches; it gets the current IP (message 101,
     * "ip") each time this screen resumes.
     */
    public void setFlowH(Handler flowH) {
        this.flowH = flowH;
    }

    @Override
    protected void onResume() {
        super.onResume();
        topHandler.removeCallbacks(topTask);
        topHandler.post(topTask);
        if (flowH != null) {
            Message msg = flowH.obtainMessage(101);
            Bundle data = new Bundle();
            data.putString("ip", getIpAddress());
            msg.setData(data);
            flowH.sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        topHandler.removeCallbacks(topTask);
        super.onPause();
    }

    /**
     * getTopF reads the database and the installed packages, so it runs on a worker thread; the
     * map is replaced on the UI thread, where Flow_Fragment reads it.
     */
    private void loadTopApps() {
        new Thread() {
            @Override
            public void run() {
                TrafficRecorder.record(MainFragmActivity.this);
                final ArrayList<AppInfo> topApps = getTopF();
                topHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillAppInfoMap(topApps);
                    }
                });
            }
        }.start();
    }

    private void fillAppInfoMap(List<AppInfo> topApps) {
        Map<String, TrafficInfo> appInfoMap = BaseMyApplication.appInfoMap;
        appInfoMap.clear();
        for (AppInfo ap : topApps) {
            TrafficInfo info = new TrafficInfo();
            info.setPackageName(ap.packagename);
            info.setAppName(ap.appname);
            info.setAppicon(ap.appicon);
            info.setTraffic(ap.traffic);
            appInfoMap.put(ap.packagename, info);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.menu_flow_setting) {
            intent = new Intent(this, FlowSettingActivity.class);
        } else if (id == R.id.menu_wifi_priority) {
            intent = new Intent(this, Wifi_cgf_Activity.class);
        } else if (id == R.id.menu_login) {
            intent = new Intent(this, LoginActivity.class);
        }
        if (intent == null) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }
}
