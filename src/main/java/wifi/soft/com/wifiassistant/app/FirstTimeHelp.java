/*
 * A one-screen help page: tapping its start button writes true under isHelpShow in the
 * assistants_SP preferences, then opens MainFragmActivity and closes itself.
 */
package wifi.soft.com.wifiassistant.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.utils.SharedPreferencesUtil;

/**
 * Description : 首次使用帮助
 * Shown once: "开始使用" sets isHelpShow, so LoadingActivity goes straight to the main screen
 * from then on.
 */
public class FirstTimeHelp extends BaseActiviy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_help);
        Button startBtn = (Button) findViewById(R.id.help_start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference file name and key are plain strings, so any code reading the flag
                // must use these exact spellings.
                SharedPreferencesUtil sp = new SharedPreferencesUtil(FirstTimeHelp.this, "assistants_SP");
                sp.setBoolean("isHelpShow", true);
                Intent intent = new Intent();
                intent.setClass(FirstTimeHelp.this, MainFragmActivity.class);
                startActivity(intent);
                // Finishing removes the help page from the back stack, so Back on the main screen
                // does not return here.
                finish();
            }
        });
    }
}
