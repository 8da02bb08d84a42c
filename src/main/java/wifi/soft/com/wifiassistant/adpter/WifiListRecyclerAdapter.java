/*
 * Lists ScanResult entries, always drawing position 0 as a "WiFi" header and every other position
 * as a network row. Rows read datas at the same index, so the entry at index 0 never appears as a
 * network. Each row shows the SSID, a security label derived from capabilities, a connected mark
 * when the SSID matches the current connection, and a signal icon chosen by level and lock state.
 * Row clicks go to the WiFiListListener along with the row's position.
 */
package wifi.soft.com.wifiassistant.adpter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.handler.WiFiListListener;
import wifi.soft.com.wifiassistant.utils.WifiUtils;

public class WifiListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_GROUP = 1;
    private List<ScanResult> datas;
    private Context context;
    private WifiManager mWifiManager;
    private WifiInfo connInfo;
    private int sectionStart;

    /**
     * Must be called before any item row is created, because each ItemHolder keeps the listener it
     * was given; a null listener fails on the first click.
     */
    public void setWiFiListListener(WiFiListListener wiFiListListener) {
        this.wiFiListListener = wiFiListListener;
    }

    private WiFiListListener wiFiListListener;

    private int firstSectionEnd;
    private int secondSectionEnd;

    public void setDatas(List<ScanResult> datas) {
        this.datas = datas;
    }

    public WifiListRecyclerAdapter(Context context, List<ScanResult> datas, int sectionStart, int firstSectionEnd, int secondSectionEnd) {
        this.datas = datas;
        this.context = context;
        this.sectionStart = sectionStart;
        this.firstSectionEnd = firstSectionEnd;
        this.secondSectionEnd = secondSectionEnd;
        wifiUtils = new WifiUtils(context);
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Read once here and again on every row bind.
        connInfo = mWifiManager.getConnectionInfo();
    }

    private WifiUtils wifiUtils;

    /**
     * 根据viewType 适配
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for an unknown type, and getItemViewType yields just 0 or 1.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater mInflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_ITEM:
                ViewGroup vItem = (ViewGroup) mInflater.inflate(R.layout.wifi_info_item, parent, false);
                holder = new ItemHolder(vItem, wiFiListListener);

                break;
            case TYPE_GROUP:
                ViewGroup vGroup = (ViewGroup) mInflater.inflate(R.layout.wifi_info_head, parent, false);
                holder = new GroupHolder(vGroup);
                break;
        }
        return holder;
    }

    /**
     * 向各个holder 填充数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                bindNom((ItemHolder) holder, position);
                break;
            case TYPE_GROUP:
                bindHead((GroupHolder) holder, position);
                break;
        }
    }

    public void bindNom(ItemHolder holder, int position) {
        holder.txtWifiName.setText(datas.get(position).SSID);

        // Cleared first because a recycled holder may carry the connected icon from another
        // network.
        holder.connectIco.setImageDrawable(null);

        String desc = "";
        String descOri = datas.get(position).capabilities;


        boolean isLock = true;

        // The checks run in order and later matches win: WPA-PSK, then WPA2-PSK, then both
        // together, then WEP. For "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" the result is "WPA/WPA2".
        if (descOri.toUpperCase().contains("WPA-PSK")) {
            desc = "WPA";
        }
        if (descOri.toUpperCase().contains("WPA2-PSK")) {
            desc = "WPA2";
        }
        if (descOri.toUpperCase().contains("WPA-PSK") && descOri.toUpperCase().contains("WPA2-PSK")) {
            desc = "WPA/WPA2";
        }
        if (descOri.toUpperCase().contains("WEP")) {
            desc = "WEP";
        }

        // A capabilities string with none of these tokens, such as "[ESS]", is shown as
        // unprotected and gets the unlocked icons.
        if (TextUtils.isEmpty(desc)) {
            desc = "未受保护的网络";
            isLock = false;
        } else if (datas.get(position).SSID.equals("ChinaNet+")) {
            isLock = false;
            desc = "通过 " + desc + " 进行保护";
        } else {
            desc = "通过 " + desc + " 进行保护";
        }

        // Re-read on each bind so the connected mark follows the current connection.
        connInfo = mWifiManager.getConnectionInfo();
        // WifiInfo.getSSID usually wraps the name in double quotes, so it goes through
        // WifiUtils.removeDoubleQuotes before being compared with the scan SSID.
        if (connInfo != null && !TextUtils.isEmpty(connInfo.getSSID()) && !TextUtils.isEmpty(datas.get(position).SSID) && wifiUtils.removeDoubleQuotes(connInfo.getSSID()).equals(datas.get(position).SSID)) {
            desc = "已连接";
            holder.connectIco.setImageResource(R.mipmap.repeater_connect_status_success);
        }


        holder.txtWifiDesc.setText(desc);
        // level is a negative dBm value and is compared by magnitude. Magnitudes above 100 use the
        // 05 icon, 81 to 100 use 04, 71 to 80 use 03, and 51 to 70 use 02 (two branches). Anything
        // 50 or below uses 01, so -75 yields wifi03.
        int level = datas.get(position).level;
        int imgId;
        if (Math.abs(level) > 100) {
            if (isLock) {
                imgId = R.mipmap.wifi05_s;
            } else {
                imgId = R.mipmap.wifi05;
            }
        } else if (Math.abs(level) > 80) {
            if (isLock) {
                imgId = R.mipmap.wifi04_s;
            } else {
                imgId = R.mipmap.wifi04;
            }
        } else if (Math.abs(level) > 70) {
            if (isLock) {
                imgId = R.mipmap.wifi03_s;
            } else {
                imgId = R.mipmap.wifi03;
            }
        } else if (Math.abs(level) > 60) {
            if (isLock) {
                imgId = R.mipmap.wifi02_s;
            } else {
                imgId = R.mipmap.wifi02;
            }
        } else if (Math.abs(level) > 50) {
            if (isLock) {
                imgId = R.mipmap.wifi02_s;
            } else {
                imgId = R.mipmap.wifi02;
            }
        } else {
            if (isLock) {
                imgId = R.mipmap.wifi01_s;
            } else {
                imgId = R.mipmap.wifi01;
            }
        }
        holder.img_wifi_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // The "_s" variant is the locked version of each strength icon.
        holder.imgWifiLevelIco.setImageResource(imgId);
    }


    /**
     * Only position 0 is ever a header, so the text is set just there.
     */
    public void bindHead(GroupHolder holder, int position) {
        if (position == 0) {
            holder.txtHead.setText("WiFi");
        }
    }

    @Override
    public int getItemCount() {
        // datas must not be null; the count includes the header slot at position 0.
        return datas.size();
    }

    /**
     * 第一项为标题，其余为WiFi条目
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_GROUP : TYPE_ITEM;
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        public TextView txtHead;

        public GroupHolder(View itemView) {
            super(itemView);
            txtHead = (TextView) itemView.findViewById(R.id.title_head);
        }
    }

    /**
     * Clicks on the whole row, not on its inner icons, are forwarded to the listener.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public WiFiListListener mWiFiListListener;
        public TextView txtWifiName;
        public TextView txtWifiDesc;
        public ImageView imgWifiLevelIco;
        public ImageView connectIco;
        public ImageView img_wifi_info;

        public ItemHolder(View convertView, WiFiListListener mWiFiListListener) {
            super(convertView);
            this.mWiFiListListener = mWiFiListListener;
            txtWifiName = (TextView) convertView.findViewById(R.id.txt_wifi_name);
            txtWifiDesc = (TextView) convertView.findViewById(R.id.txt_wifi_desc);
            imgWifiLevelIco = (ImageView) convertView.findViewById(R.id.img_wifi_level_ico);
            connectIco = (ImageView) convertView.findViewById(R.id.sufe);
            img_wifi_info = (ImageView) convertView.findViewById(R.id.img_wifi_info);

            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's position, which includes the header offset and therefore equals
            // the index into datas.
            mWiFiListListener.onClic(v, this.getPosition());
        }
    }

}
