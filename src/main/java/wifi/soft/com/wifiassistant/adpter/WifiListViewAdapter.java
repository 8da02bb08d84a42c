package wifi.soft.com.wifiassistant.adpter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import wifi.soft.com.wifiassistant.R;

/**
 * ListView form of WifiListRecyclerAdapter for WiFiListActivity: one wifi_info_item row per scan
 * result, with no header row. Rows are bound by WifiListRecyclerAdapter.bindNom, which this adapter
 * keeps on the same list. The three ints are handed on to it unchanged.
 */
public class WifiListViewAdapter extends BaseAdapter {
    private Context context;
    private List<ScanResult> datas;
    private WifiListRecyclerAdapter binder;

    public WifiListViewAdapter(Context context, List<ScanResult> datas, int sectionStart, int firstSectionEnd, int secondSectionEnd) {
        this.context = context;
        this.datas = datas;
        binder = new WifiListRecyclerAdapter(context, datas, sectionStart, firstSectionEnd, secondSectionEnd);
    }

    public void setDatas(List<ScanResult> datas) {
        this.datas = datas;
        binder.setDatas(datas);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiListRecyclerAdapter.ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wifi_info_item, parent, false);
            holder = binder.new ItemHolder(convertView, null);
            // ItemHolder makes the row clickable for its own listener; here the ListView's item
            // click handles taps, so the row must not take them.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (WifiListRecyclerAdapter.ItemHolder) convertView.getTag();
        }
        binder.bindNom(holder, position);
        return convertView;
    }
}
