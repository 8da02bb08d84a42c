/*
 * Shows the traffic ranking: a toolbar whose back arrow acts like the Back key, above a container
 * that holds one Month_Fragment.
 */
package wifi.soft.com.wifiassistant.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.frame.Month_Fragment;

/**
 * Description : 流量排行
 * Hosts Month_Fragment, which needs a BaseActiviy for getAppInfo.
 */
public class RankingActivity extends BaseActiviy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ranking_toolbar);
        toolbar.setTitle("流量排行");
        setSupportActionBar(toolbar);
        // The icon is set after setSupportActionBar, on the same toolbar the action bar now wraps.
        toolbar.setNavigationIcon(R.drawable.title_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The commit runs asynchronously, so Month_Fragment is not yet attached when onCreate
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ranking_container, new Month_Fragment())
                    .commit();
        }
    }
}
