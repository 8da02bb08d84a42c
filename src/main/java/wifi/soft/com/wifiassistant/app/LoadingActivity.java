/*
 * Splash screen that waits one second, then seeds the app's whitelist database once and opens
 * either the help screen or the main screen. It then copies every whitelist row into the
 * application's in-memory list before finishing. The database handle comes from the application
 * object, and the first-run flags isWhile and isHelpShow live in the assistants_SP preferences.
 */
package wifi.soft.com.wifiassistant.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.bean.White_list;
import wifi.soft.com.wifiassistant.utils.SharedPreferencesUtil;

/**
 * Description : 开屏页面
 *
 */
public class LoadingActivity extends BaseActiviy {
    public DbManager db;
    private SharedPreferencesUtil sharedPreferencesUtil;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        BaseMyApplication baseMyApplication = (BaseMyApplication)getApplication();
        // Database owned by the application; updateWhite writes to it and the delayed task reads
        // from it.
        db= baseMyApplication.db;
        sharedPreferencesUtil = new SharedPreferencesUtil(LoadingActivity.this, "assistants_SP");
        // The splash screen holds for one second. Then it seeds the whitelist, starts the next
        // screen and finishes, so it is not left on the back stack. Closing it earlier cancels that.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs first so that the seeded rows are included in the findAll below on the very
                // first launch.
                updateWhite();
                try {
                    List<White_list> white_lists = db.findAll(White_list.class);
                    for(int i=0;i<white_lists.size();i++){
                        Log.i("white_lists","white_lists>>>>"+white_lists.get(i).appName);
                    }
                    BaseMyApplication baseMyApplication = (BaseMyApplication)getApplication();
                    // Rows are appended to the application's list rather than replacing its
                    // contents.
                    baseMyApplication.white_lists.addAll(white_lists);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                finish();
            }
        },1000);

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 插入默认数据（白名单）
     */
    public void updateWhite(){
        SharedPreferencesUtil sp = new SharedPreferencesUtil(LoadingActivity.this, "assistants_SP");
        boolean isWhile=sp.getBoolean("isWhile",false);
        if(!isWhile){
            White_list weChatEntry = new White_list();
            weChatEntry.setAppName("微信");
            weChatEntry.setPackageName("com.tencent.mm");
            weChatEntry.setIgron("1");
            weChatEntry.setDateTime("2016-03-20");
            White_list selfEntry = new White_list();
            selfEntry.setAppName("上网助手");
            selfEntry.setPackageName("wifi.soft.com.wifiassistant");
            selfEntry.setIgron("1");
            selfEntry.setDateTime("2016-03-20");
            try {
                db.save(weChatEntry);
                db.save(selfEntry);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The flag is set after the save attempt whether or not it succeeded, so seeding is
            // attempted only on the first launch.
            sp.setBoolean("isWhile",true);

        }
        // isHelpShow defaults to false, which sends first-time users to FirstTimeHelp; this class
        // never sets the flag.
        if(sharedPreferencesUtil.getBoolean("isHelpShow", false)){
            Intent intent = new Intent();
            intent.setClass(LoadingActivity.this,
                    MainFragmActivity.class);
            startActivity(intent);

        }else{
            Intent intent = new Intent();
            intent.setClass(LoadingActivity.this,
                    FirstTimeHelp.class);
            startActivity(intent);
        }
    }

    public void getPosition(){

    }

}
