/*
 * Shows the phone plan's data, voice and WiFi balances and refreshes them by SMS. Saved figures
 * are loaded from the assistants_SP preferences when the screen is created, and drawn as text and
 * as a wave fill level. When the SIM operator code is 46003, pressing the correct button texts 108
 * to 10001 and disables the button. A receiver registered in onCreate and removed in onDestroy
 * waits for the reply, and queryMsg parses it, updates the views, saves the new figures and
 * re-enables the button. totalFlow is shared between queryMsg and the handler that redraws the
 * usage label.
 */
package wifi.soft.com.wifiassistant.app;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.utils.SharedPreferencesUtil;
import wifi.soft.com.wifiassistant.view.WaterWaveView;

/**
 * Desctiption: 流量设置与流量查询界面
 */
public class FlowSettingActivity extends AppCompatActivity{
    /**
     * Disabled while a query SMS is outstanding, and re-enabled only by a reply that queryMsg
     * recognizes.
     */
    private Button correctBtn;  //矫正按钮
    private TextView power;
    private TextView wifi_str;
    private TextView cs_str;
    private WaterWaveView mWaterWaveView;
    /**
     * totalFlow holds the plan's total traffic and usedFlow the used traffic, both in MB; they are
     * loaded from and saved under the keys maxFlow and minFlow.
     */
    private float totalFlow = 0.00f;
    private float usedFlow = 0.00f;
    /**
     * wifiTime and voice hold the remaining WiFi and voice minutes, saved under the keys wifiTime
     * and voice as total minus used.
     */
    private float wifiTime = 0.00f;
    private float voice = 0.00f;
    /**
     * Built in onCreate with request code 0 and an empty Intent, and passed as the sent-status
     * callback of every query SMS.
     */
    PendingIntent sentIntent;
    SmsManager smsManager;
    /**
     * Bound to the assistants_SP preferences file, the same file name LoadingActivity uses.
     */
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Messages are handled on the main thread. Only what == 1 updates the label, which reads
     * totalFlow at the moment the message is handled.
     */
    private Handler handler = new Handler() {//通过Handler相应UI刷新
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // progress carries the used traffic, so 300 used of a 1000 total shows
                // 300.0M/1000.0M, since float concatenation keeps the .0.
                float num = msg.getData().getFloat("progress");
                Log.i("num", num + "");
                power.setText(num+"M" + "/" + totalFlow+"M");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_setting);
        // Must exist before initData, which reads the saved figures through it.
        sharedPreferencesUtil=new SharedPreferencesUtil(this,"assistants_SP");
        //发送短信需要这些
        sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
        smsManager = SmsManager.getDefault();


        correctBtn= (Button) findViewById(R.id.correctBtn);
        this.power = (TextView) findViewById(R.id.power);
        this.wifi_str = (TextView) findViewById(R.id.wifi_str);
        this.cs_str = (TextView) findViewById(R.id.cs_str);
        mWaterWaveView = (WaterWaveView) findViewById(R.id.wave_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.wifibar);
        toolbar.setTitle("流量设置");
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.title_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initData runs before the receiver is registered, so the views already hold saved values
        // by the time a reply can be handled.
        initData();
        registerBoradcastReceiver();

    }

    /**
     * 发送短信息
     * @param destinationAddress
     * @param text
     */
    public void sendMsg(String destinationAddress, String text) {
        // Sent with the default service centre and with no delivery-report intent.
        smsManager.sendTextMessage(destinationAddress, null, text, sentIntent, null);
    }
    /**
     * 控件事件监听
     */
    public void initData() {
        // minFlow holds used traffic and maxFlow total traffic; missing keys give 0, which is the
        // state before any reply has been parsed.
        usedFlow=sharedPreferencesUtil.getFloat("minFlow",0.00f);
        totalFlow=sharedPreferencesUtil.getFloat("maxFlow",0.00f);
        voice=sharedPreferencesUtil.getFloat("voice",0.00f);
        wifiTime=sharedPreferencesUtil.getFloat("wifiTime",0.00f);
        power.setText(usedFlow+"M" + "/" + totalFlow+"M");

        cs_str.setText(voice+"分钟");
        wifi_str.setText(wifiTime+"分钟");
        // The fill level is the used share of the total, e.g. 300 used of 1000 gives 0.3; a zero
        // total shows an empty wave instead of dividing by zero.
        if(totalFlow==0.00f){// 防止除0

            mWaterWaveView.setmWaterLevel(0);
        }else{
            mWaterWaveView.setmWaterLevel(usedFlow / totalFlow);
        }
        mWaterWaveView.startWave();


        correctBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先获取手机的信息  手机运营商
                TelephonyManager telManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                // getSimOperator gives the SIM's operator code; any other code makes the click do
                // nothing, and the button stays enabled.
                String operator = telManager.getSimOperator();
                if (operator != null && operator.equals("46003")) {//中国电信
                    // Only the request is sent here; the figures arrive later through
                    // mBroadcastReceiver and queryMsg.
                    sendMsg("10001", "108"); //发送短信
                     /*保证发送短信只能用一次*/
                    correctBtn.setText("矫正中...");
                    correctBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered here to pair the registerReceiver call in onCreate; without
        // this the registration would outlive the activity.
        mWaterWaveView.stopWave();
        mWaterWaveView=null;
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";//监听短信

    /**
     * 注册短信监听广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(SMS_RECEIVED);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter, "android.permission.BROADCAST_SMS", null);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SMS_RECEIVED)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String body = "";
                    // A multipart SMS arrives as several PDUs. Their bodies are joined in order
                    // into body before parsing.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus == null) {
                        return;
                    }
                    // Starts true only for a non-empty PDU array and turns false at the first PDU
                    // whose sender is not 10001, so a reply is parsed only when every part comes
                    // from that number.
                    boolean fromOperator = pdus.length > 0;
                    SmsMessage[] smsMessage = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        smsMessage[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        if (!"10001".equals(smsMessage[i].getOriginatingAddress())) {
                            fromOperator = false;
                            break;
                        }
                        String content = smsMessage[i].getMessageBody();
                        body += content;
                    }
                    if (fromOperator) {
                        try {
                            // Malformed replies throw from substring, array indexing or
                            // Float.valueOf. The catches log and drop them, and no view, saved
                            // value or button state changes, because all updates come after the
                            // parsing loop.
                            queryMsg(body);
                        } catch (NumberFormatException e) {
                            Log.w("queryMsg", "unexpected message format", e);
                        } catch (IndexOutOfBoundsException e) {
                            Log.w("queryMsg", "unexpected message format", e);
                        }
                    }
                }
            }
        }
    };

    /**
     * 解析短信并更新UI的流量组件星系
     *
     * @param msgText
     */
    public void queryMsg(String msgText) {
        // Only replies with the consumption heading are parsed; any other SMS from 10001 is
        // ignored, and the button stays disabled.
        if (msgText.contains("您订购套餐的消费情况如下")) {
            float totalTraffic = 0.00f; //总流量
            float usedTraffic = 0.00f; //使用的流量
            float wifiTotal = 0.00f;
            float wifiUsed = 0.00f;
            float voiceUsed = 0.00f;
            float voiceTotal = 0.00f;
            // Each item of the reply is separated by 、 and handled on its own. Figures of the same
            // kind are summed, so data packages of 500 and 1000 give a total of 1500.
            String[] content = msgText.split("、");
            for (int i = 0; i < content.length; i++) {
                // Longer labels are tested before the shorter labels they contain, such as the
                // voice label with a suffix before the plain one. Otherwise the shorter test would
                // also match and apply the wrong character offsets.
                if (content[i].contains("语音通话国内拨打国内时长（首月按天折算）")) {
                    // Every branch drops the item's last two characters and splits on the
                    // full-width comma. The first part holds the allowance and the second the used
                    // amount, each cut out at fixed offsets that depend on the label.
                    String[] says = content[i].substring(0, content[i].length() - 2).split("，");
                    voiceTotal = voiceTotal + Float.valueOf(says[0].substring(20, says[0].length() - 2));
                    voiceUsed = voiceUsed + Float.valueOf(says[1].substring(3, says[1].length() - 3));
                }else if(content[i].contains("语音通话国内拨打国内时长")){
                    String[] says=content[i].substring(0,content[i].length()-2).split("，");
                    voiceTotal= voiceTotal + Float.valueOf(says[0].substring(12,says[0].length()-2));
                    voiceUsed= voiceUsed + Float.valueOf(says[1].substring(3,says[1].length()-3));
                }
                //手机上网国内流量（首月按天折算）
                //手机上网本地流量（4G专用）
                else if (content[i].contains("手机上网国内流量（首月按天折算）")) {
                    String[] says = content[i].substring(0, content[i].length() - 2).split("，");
                    totalTraffic = totalTraffic + Float.valueOf(says[0].substring(16,says[0].length()-20));
                    // Used data is the text before the first MB with its first three characters
                    // removed.
                    usedTraffic = usedTraffic + Float.valueOf(says[1].split("MB")[0].substring(3));
                } else if (content[i].contains("手机上网本地流量（4G专用）")) {
                    String[] says = content[i].substring(0, content[i].length() - 2).split("，");
                    totalTraffic = totalTraffic + Float.valueOf(says[0].substring(14,says[0].length()-2));
                    usedTraffic = usedTraffic + Float.valueOf(says[1].split("MB")[0].substring(3));
                }else if (content[i].contains("手机上网本地流量")){
                    String[] says=content[i].substring(0,content[i].length()-2).split("，");
                    totalTraffic= totalTraffic + Float.valueOf(says[0].substring(8,says[0].length()-2));
                    usedTraffic= usedTraffic + Float.valueOf(says[1].split("MB")[0].substring(3));
                }else if (content[i].contains("WiFi国内时长")) {
                    String[] says = content[i].substring(0, content[i].length() - 2).split("，");
                    wifiTotal = wifiTotal + Float.valueOf(says[0].substring(8, says[0].length() - 2));
                    wifiUsed = wifiUsed + Float.valueOf(says[1].substring(3, says[1].length() - 2));
                } else if (content[i].contains("1元流量翻倍包国内流量（首月按天折算）")) {
                    System.out.println("---1元流量翻倍包国内流量（首月按天折算）");
                    String[] says = content[i].substring(0, content[i].length() - 2).split("，");
                    totalTraffic = totalTraffic + Float.valueOf(says[0].substring(19,says[0].length()-20));
                    usedTraffic = usedTraffic + Float.valueOf(says[1].split("MB")[0].substring(3));
                }
                else if (content[i].contains("手机上网国内流量")) {
                    System.out.println("---手机上网国内流量");
                    String[] says = content[i].substring(0, content[i].length() - 2).split("，");
                    // Unlike the other data branches, which cut a fixed suffix, this one reads the
                    // total up to the first MB, after the first eight characters.
                    totalTraffic = totalTraffic + Float.valueOf(says[0].split("MB")[0].substring(8));
                    usedTraffic = usedTraffic + Float.valueOf(says[1].split("MB")[0].substring(3));
                }
            }
            // Set directly on the view because the receiver runs on the main thread; it uses the
            // same zero-total guard as initData.
            mWaterWaveView.setmWaterLevel(totalTraffic == 0.00f ? 0 : usedTraffic/totalTraffic);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putFloat("progress",usedTraffic);
            message.setData(bundle);
            handler.sendMessage(message);
            message.what = 1;
            // totalFlow is updated so the handler's label shows the new total.
            totalFlow=totalTraffic;
            // The views show remaining minutes, total minus used, e.g. 500 total and 120 used
            // shows 380.0 followed by the minutes unit.
            cs_str.setText(voiceTotal-voiceUsed+"分钟");
            wifi_str.setText(wifiTotal-wifiUsed+"分钟");
            // Saved under the keys that initData reads, so the next visit starts from these
            // figures without a new query.
            sharedPreferencesUtil.setFloat("minFlow",usedTraffic);
            sharedPreferencesUtil.setFloat("maxFlow",totalTraffic);
            sharedPreferencesUtil.setFloat("voice",voiceTotal-voiceUsed);
            sharedPreferencesUtil.setFloat("wifiTime",wifiTotal-wifiUsed);

            // Re-enabling here ends the one-query-at-a-time lock set in the click listener.
            correctBtn.setText("一键矫正");
            correctBtn.setEnabled(true);

        }
    }



}
