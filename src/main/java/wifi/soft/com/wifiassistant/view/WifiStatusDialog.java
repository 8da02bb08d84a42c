/*
 * Shows the details of the joined network and lets the user disconnect from it. The constructor
 * stores the ScanResult and listener and creates a WifiUtils. onCreate inflates the layout, fills
 * the text views once from the scan and from WifiUtils, and wires the two buttons. The fields are
 * not refreshed while the dialog stays open. show widens the window after it has been created.
 */
package wifi.soft.com.wifiassistant.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.app.OnNetworkChangeListener;
import wifi.soft.com.wifiassistant.utils.WifiUtils;

/**
 * Dialog for the network the device is joined to: its name, signal, security and IP address.
 * Disconnect drops the connection, closes the dialog and tells mOnNetworkChangeListener.
 */
public class WifiStatusDialog extends Dialog {
    /**
     * Fixed at construction; its SSID, level and capabilities are read only once, in initView.
     */
    private ScanResult scanResult;
    private OnNetworkChangeListener mOnNetworkChangeListener;
    private WifiUtils wifiUtils;
    /**
     * Filled by initView; setListener needs the two button views, so initView must run first.
     */
    private TextView txtWifiName, txtSinglStrength, txtSecurityLevel, txtIpAddress, txtBtnCancel, txtBtnDisConn;

    public WifiStatusDialog(Context context, int theme, ScanResult scanResult, OnNetworkChangeListener mOnNetworkChangeListener) {
        super(context, theme);
        this.scanResult = scanResult;
        this.mOnNetworkChangeListener = mOnNetworkChangeListener;
        this.wifiUtils = new WifiUtils(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_status);
        // Only outside touches are ignored; the buttons close the dialog, and the back key keeps
        // its default behaviour.
        setCanceledOnTouchOutside(false);

        initView();
        setListener();
    }

    private void initView() {
        txtWifiName = (TextView) findViewById(R.id.txt_wifi_name);
        txtSinglStrength = (TextView) findViewById(R.id.txt_signal_strength);
        txtSecurityLevel = (TextView) findViewById(R.id.txt_security_level);
        txtIpAddress = (TextView) findViewById(R.id.txt_ip_address);
        txtBtnCancel = (TextView) findViewById(R.id.txt_btn_cancel);
        txtBtnDisConn = (TextView) findViewById(R.id.txt_btn_disconnect);

        txtWifiName.setText(scanResult.SSID);
        // The scan's signal level is turned into display text by WifiUtils.singlLevToStr.
        txtSinglStrength.setText(WifiUtils.singlLevToStr(scanResult.level));
        // SECURITY_NONE is an open network; otherwise the scan's capabilities are shown, as the
        // connect dialog does.
        if (wifiUtils.getSecurity(scanResult) == WifiUtils.SECURITY_NONE) {
            txtSecurityLevel.setText("未受保护的网络");
        } else {
            txtSecurityLevel.setText(scanResult.capabilities);
        }
        // getConnectedIPAddr gives the address as an int, and ipIntToString turns it into dotted
        // text.
        txtIpAddress.setText(wifiUtils.ipIntToString(wifiUtils.getConnectedIPAddr()));
    }

    private void setListener() {
        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiStatusDialog.this.dismiss();
            }
        });

        txtBtnDisConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnects, dismisses, then notifies, so the listener runs with the dialog
                // already closed; mOnNetworkChangeListener is called without a null check, so it
                // must not be null.
                wifiUtils.disconnectWifi();
                WifiStatusDialog.this.dismiss();
                mOnNetworkChangeListener.onNetWorkDisConnect();
            }
        });
    }

    /**
     * 90% of the display wide, as WifiConnDialog; the window exists only after super.show().
     */
    @Override
    public void show() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize fills size with the display's width and height in pixels.
        wm.getDefaultDisplay().getSize(size);
        super.show();
        // Multiplying before dividing keeps integer precision: a 1080 px display gives 972 px,
        // while 9 / 10 alone would be 0.
        getWindow().setLayout(size.x * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
