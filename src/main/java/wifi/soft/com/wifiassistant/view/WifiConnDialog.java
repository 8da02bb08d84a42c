/*
 * Shows one scan result in a dialog, asks for a password only when one is needed, and on Connect
 * hands the join to mHandler as a Message. The Message's what code picks the path: 0 for a network
 * with no saved configuration, 1 for a saved one, and 2 to wait for an IP address. The click
 * handler sends 0 or 1 and dismisses at once. handleMessage then runs addPass, addAp or addChinas
 * after 300 ms. addAp and addChinas send 2 when the connect succeeds, and getIp then polls for an
 * address. The getIp path and every addPass call end by hiding the caller's ProgressBar and
 * calling onNetWorkConnect, while the failure branches of addAp and addChinas only toast or do
 * nothing.
 */
package wifi.soft.com.wifiassistant.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zdp.aseo.content.AseoWifiManager;

import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.app.OnNetworkChangeListener;
import wifi.soft.com.wifiassistant.utils.WifiUtils;

/**
 * Dialog for joining one scanned network. A password is asked for only when the network is
 * secured and the SSID is neither already configured nor one of the two special names. The
 * connection work runs later on mHandler, after the dialog is dismissed, and reports back by toast
 * and through mOnNetworkChangeListener.
 */
public class WifiConnDialog extends Dialog {
    /**
     * Filled from the scan result's SSID, level and capabilities by the chained private
     * constructor, and read by initView for the labels.
     */
    private String wifiName, securityLevel;
    private int level;

    /**
     * Only the private constructor sets this; showShortToast uses it for every toast.
     */
    private Context context;
    private TextView txtWifiName, txtSinglStrength, txtSecurityLevel, txt_password, txtBtnCancel, txtBtnConn;
    private EditText edtPassword;
    private CheckBox cbxShowPass;
    /**
     * Owned by the caller; shown on Connect and hidden again by getIp and addPass.
     */
    private ProgressBar bar;
    private ScanResult scanResult;
    private WifiUtils wifiUtils;

    private OnNetworkChangeListener mOnNetworkChangeListener;

    /**
     * Sets only the theme, so context, scanResult, wifiUtils, bar and the listener all stay null.
     */
    public WifiConnDialog(Context context, int theme) {
        super(context, theme);
    }

    private WifiConnDialog(Context context, int theme, String wifiName, int signalLevel, String securityLevel) {
        super(context, theme);

        this.context = context;
        this.wifiName = wifiName;
        this.level = signalLevel;
        this.securityLevel = securityLevel;
    }

    /**
     * Bound in milliseconds on the polling loop in getIp.
     */
    private int timeOut = 6000;

    /**
     * 等待获取IP,上网
     */
    public void getIp(String msid) {
        // Spins without sleeping, re-reading the address until it is nonzero or more than 6000 ms
        // have passed, so mHandler's thread stays busy for up to that long.
        long start = System.currentTimeMillis();
        int ip = wifiUtils.getConnectedWifiInfo().getIpAddress();
        while (ip == 0) {
            ip = wifiUtils.getConnectedWifiInfo().getIpAddress();
            if (System.currentTimeMillis() - start > timeOut) {
                break;
            }
        }

        // An address of 0 means none was assigned, so reaching the timeout gives the failure
        // toast.
        if (ip != 0) {
            showShortToast("加入成功");
        } else {
            showShortToast("加入失败");
        }

        // The listener is notified 300 ms later, whether or not an address arrived.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bar.setVisibility(View.INVISIBLE);
                mOnNetworkChangeListener.onNetWorkConnect();
            }
        }, 300);
    }

    /**
     * Created without a Looper, so it binds to the Looper of the thread that builds the dialog,
     * and all join work runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The network connected before a join is let go; message 2 comes after the join, when
            // the connected one is the network just joined.
            if (msg.what != 2) {
                int netId = wifiUtils.getConnectedID();
                wifiUtils.disableNetwork(netId);
            }
            // Case 2 reads its bundle again through msg.getData(), so this one serves cases 0 and
            // 1.
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // The SSID, password and, in msg.obj, the cipher type come from the Connect click.
                // ChinaNet+ goes to addChinas, ChinaNet to addAp, which creates its configuration,
                // and any other name to addPass with the typed password.
                case 0:
                    //加入未保存的网络
                    final String pwd = bundle.getString("pwd");
                    final String ssid = bundle.getString("ssid");
                    final AseoWifiManager.WifiCipherType type = (AseoWifiManager.WifiCipherType) msg.obj;
                    if (ssid.equals("ChinaNet+")) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addChinas();
                            }
                        }, 300);
                    } else if (ssid.equals("ChinaNet")) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addAp(ssid);
                            }
                        }, 300);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addPass(ssid, pwd, type);
                            }
                        }, 300);
                    }
                    break;
                // Only the SSID is carried, since a saved configuration already holds the
                // credentials.
                case 1:
                    //加入已保存的网络
                    bar.setVisibility(View.VISIBLE);
                    final String sid = bundle.getString("ssid");
                    if (sid.equals("ChinaNet+")) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addChinas();
                            }
                        }, 300);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addAp(sid);
                            }
                        }, 300);
                    }
                    break;
                // addAp puts the SSID under "msid"; addChinas sends no bundle, so msid is null on
                // that path.
                case 2:
                    //连接成功后获取IP,上网
                    final String msid = msg.getData().getString("msid");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getIp(msid);
                        }
                    }, 500);
                    break;
            }
        }
    };

    /**
     * Success is judged by Connect's return value alone, with no wait for an IP address; the bar
     * is hidden and the listener called either way.
     */
    private void addPass(String ssid, String password, AseoWifiManager.WifiCipherType type) {
        boolean joined = wifiUtils.Connect(ssid, password, type);
        bar.setVisibility(View.INVISIBLE);
        if (joined) {
            showShortToast("加入成功");
        } else {
            showShortToast("加入失败");
        }
        mOnNetworkChangeListener.onNetWorkConnect();
    }

    /**
     * Resolves a network id and connects to it. ChinaNet gets its id from addChinaNetCfgIfNone_,
     * and any other name is looked up among the saved configurations. On success it hands off to
     * message 2; on failure it only toasts, leaving the bar visible.
     */
    public void addAp(String sid) {
        boolean connstate = false;
        //是否为chinanet
        if (sid.equals("ChinaNet")) {
            int wifiId = wifiUtils.addChinaNetCfgIfNone_();
            connstate = wifiUtils.ConnectWifi(wifiId);
        } else {
            // Saved configurations keep the SSID in double quotes, so Home is searched for as
            // "Home" with the quotes included.
            connstate = wifiUtils.ConnectWifi(wifiUtils.IsConfiguration("\"" + sid + "\"", wifiUtils.getWifiConfigList()));
        }

        if (connstate) {
            Message msg = mHandler.obtainMessage();
            msg.what = 2;//跳转到获取IP
            Bundle b = new Bundle();
            b.putString("msid", sid);
            msg.setData(b);
            mHandler.sendMessage(msg);
        } else {
            showShortToast("加入失败");
        }
    }

    /**
     * An id of -1 ends the method with no toast and no listener call, so the bar stays visible.
     */
    private void addChinas() {
        int cNetId = wifiUtils.addChinaNetCfgIfNone();
        if (cNetId != -1) {
            boolean connstate = wifiUtils.ConnectWifi(cNetId);
            if (connstate) {
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                mHandler.sendMessage(msg);
            } else {
                showShortToast("加入失败");
            }
        }
    }

    /**
     * Chains to the private constructor to copy the scan fields, then keeps the caller's bar and
     * listener and builds its own WifiUtils.
     */
    public WifiConnDialog(Context context, int theme, ScanResult scanResult, OnNetworkChangeListener mOnNetworkChangeListener, ProgressBar bar) {
        this(context, theme, scanResult.SSID, scanResult.level, scanResult.capabilities);

        this.bar = bar;
        this.scanResult = scanResult;
        this.mOnNetworkChangeListener = mOnNetworkChangeListener;
        this.wifiUtils = new WifiUtils(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wifi_conn);
        // Only Cancel or the back key close the dialog.
        setCanceledOnTouchOutside(false);

        initView();

        setListener();
    }

    private void setListener() {
        // Enables Connect and the show-password box only while the field holds text, moving them
        // out of the disabled state initView sets.
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    txtBtnConn.setEnabled(false);
                    cbxShowPass.setEnabled(false);
                } else {
                    txtBtnConn.setEnabled(true);
                    cbxShowPass.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cbxShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type puts the cursor at the start, so it is moved back to
                    // the end of the text.
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = edtPassword.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = edtPassword.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiConnDialog.this.dismiss();
            }
        });

        // The dialog is dismissed right after the message is queued; the join itself runs later on
        // mHandler.
        txtBtnConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar.setVisibility(View.VISIBLE);
                Message msg = mHandler.obtainMessage();
                // This overload returns -1 when no saved configuration matches the quoted SSID.
                if (wifiUtils.IsConfiguration("\"" + scanResult.SSID + "\"") != -1) {//已存在网络
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("ssid", scanResult.SSID);
                    msg.setData(bundle);
                } else {
                    final AseoWifiManager.WifiCipherType type;
                    // WPA is tested before WEP on the upper-cased capabilities. For example,
                    // [WPA2-PSK-CCMP][ESS] gives WPA, and [ESS] alone gives NOPASS.
                    if (scanResult.capabilities.toUpperCase().contains("WPA")) {
                        type = AseoWifiManager.WifiCipherType.WIFICIPHER_WPA;
                    } else if (scanResult.capabilities.toUpperCase().contains("WEP")) {
                        type = AseoWifiManager.WifiCipherType.WIFICIPHER_WEP;
                    } else {
                        type = AseoWifiManager.WifiCipherType.WIFICIPHER_NOPASS;
                    }
                    msg.what = 0;
                    msg.obj = type;

                    Bundle bundle = new Bundle();
                    bundle.putString("ssid", scanResult.SSID);
                    // Empty when the password field is hidden, as it is for open networks.
                    bundle.putString("pwd", edtPassword.getText().toString());
                    msg.setData(bundle);
                }
                mHandler.sendMessage(msg);

                WifiConnDialog.this.dismiss();
            }
        });
    }

    private void initView() {
        txtWifiName = (TextView) findViewById(R.id.txt_wifi_name);
        txtSinglStrength = (TextView) findViewById(R.id.txt_signal_strength);
        txtSecurityLevel = (TextView) findViewById(R.id.txt_security_level);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        cbxShowPass = (CheckBox) findViewById(R.id.cbx_show_pass);
        txtBtnCancel = (TextView) findViewById(R.id.txt_btn_cancel);
        txtBtnConn = (TextView) findViewById(R.id.txt_btn_connect);
        txt_password = (TextView) findViewById(R.id.txt_password);

        txtWifiName.setText(wifiName);
        txtSinglStrength.setText(WifiUtils.singlLevToStr(level));
        txtSecurityLevel.setText(securityLevel);

        // Disabled until the TextWatcher sees text, unless one of the checks below hides the
        // password form.
        txtBtnConn.setEnabled(false);
        cbxShowPass.setEnabled(false);

        // Both special names skip the password form and Connect is enabled at once; the security
        // label shown is replaced by a fixed text.
        if (wifiName.equals("ChinaNet+") || wifiName.equals("ChinaNet")) {
            cbxShowPass.setVisibility(View.GONE);
            edtPassword.setVisibility(View.GONE);
            txt_password.setVisibility(View.GONE);
            txtSecurityLevel.setText("[820.1x]");
            txtBtnConn.setEnabled(true);
        }

        // A saved configuration already holds its credentials, and an open network needs none, so
        // the password form is hidden the same way.
        if (wifiUtils.IsConfiguration("\"" + scanResult.SSID + "\"", wifiUtils.getWifiConfigList()) != -1
                || !(scanResult.capabilities.toUpperCase().contains("WPA") || scanResult.capabilities.toUpperCase().contains("WEP"))) {

            cbxShowPass.setVisibility(View.GONE);
            edtPassword.setVisibility(View.GONE);
            txt_password.setVisibility(View.GONE);
            txtBtnConn.setEnabled(true);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void show() {
        // Measures the display so the dialog can be sized relative to it.
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        // setLayout comes after super.show so the window exists with its final parameters; for
        // example, a 1080-pixel-wide display gives a 972-pixel-wide dialog.
        super.show();
        getWindow().setLayout(size.x * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the context saved by the private constructor rather than getContext().
     */
    private void showShortToast(String text) {
        Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show();
    }
}
