/*
 * Priority screen for saved Wi-Fi networks. initData copies each saved configuration that is not
 * yet in the WifiSeq table into it, giving each new row the next sequence number after the stored
 * maximum. It then reads back all rows with a non-empty ssid in ascending v_seq order. init shows
 * those rows in a RecyclerView whose ItemTouchHelper is built on the same adapter, so drag
 * gestures reach it. The table is reached through the DbManager held in BaseMyApplication.db.
 */
package wifi.soft.com.wifiassistant.app;

import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.adpter.RecyclerViewAdapter;
import wifi.soft.com.wifiassistant.bean.WifiSeq;
import wifi.soft.com.wifiassistant.handler.SimpleItemTouchHelperCallback;
import wifi.soft.com.wifiassistant.utils.WifiUtils;

public class Wifi_cgf_Activity extends AppCompatActivity {
    private RecyclerViewAdapter adapter;
    private RecyclerView list;
    private WifiUtils wifiUtils;
    private DbManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_cgf);
        Toolbar toolbar = (Toolbar) findViewById(R.id.wifibar);
        toolbar.setTitle("WiFi优先设置");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.title_btn_back); // 设置Toolbar的左侧图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { // 设置Toolbar的左侧图标点击事件

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        wifiUtils = new WifiUtils(this);
        db = BaseMyApplication.db;
        initData();
    }

    public void initData() {
        List<WifiConfiguration> configs = wifiUtils.getWifiConfigList();
        int seq = 0;
        // If the max query throws a DbException, the error is only printed and numbering starts
        // from 0.
        SqlInfo sql = new SqlInfo("select max(v_seq) v_seq  from WifiSeq ");
        try {
            seq = db.findDbModelFirst(sql).getInt("v_seq");
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (WifiConfiguration config : configs) {
            try {
                // Rows are matched by SSID with its surrounding double quotes removed. A network
                // that is already stored keeps its existing row and sequence number.
                WifiSeq wifiSeq = db
                        .selector(WifiSeq.class)
                        .where("ssid", "=",
                                wifiUtils.removeDoubleQuotes(config.SSID))
                        .findFirst();
                if (wifiSeq == null) {
                    // Configurations whose unquoted SSID is null or empty are not stored.
                    if (!TextUtils.isEmpty(wifiUtils.removeDoubleQuotes(config.SSID)) && !"".equals(wifiUtils.removeDoubleQuotes(config.SSID))) {
                        wifiSeq = new WifiSeq();
                        wifiSeq.setSsid(wifiUtils.removeDoubleQuotes(config.SSID));
                        wifiSeq.setBssid(config.BSSID);
                        wifiSeq.setPwd_type(wifiUtils.getSecurity(config) + "");
                        // Example: with a stored maximum of 4 and two new networks, the new rows
                        // are saved with 5 and 6.
                        seq = seq + 1;
                        wifiSeq.setSeq(seq);
                        db.save(wifiSeq);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        try {
            // xUtils orderBy with false as the descending flag sorts by v_seq ascending, so the
            // lowest sequence comes first.
            List<WifiSeq> wifiSeqs = db.selector(WifiSeq.class).where("ssid", "!=", "").orderBy("v_seq", false).findAll();
            init(wifiSeqs);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void init(List<WifiSeq> wifiSeqs) {
        list = (RecyclerView) findViewById(R.id.cfg_list);
        RecyclerView.LayoutManager layout = new LinearLayoutManager(this);
        list.setLayoutManager(layout);
        list.setHasFixedSize(true);
        adapter = new RecyclerViewAdapter(this, wifiSeqs);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(list);
        list.setAdapter(adapter);
    }
}
