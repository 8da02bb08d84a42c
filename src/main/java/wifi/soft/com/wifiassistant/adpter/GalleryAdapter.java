/*
 * Shows each TrafficInfo as a tile with the app icon and name, and makes an alarm label visible
 * when the entry's traffic reaches 5 MB. Every tile opens RankingActivity whatever its position,
 * using the static context stored by the most recently constructed adapter.
 */
package wifi.soft.com.wifiassistant.adpter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.app.RankingActivity;
import wifi.soft.com.wifiassistant.bean.TrafficInfo;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private  ArrayList<TrafficInfo> appList;
    /**
     * Static because the static nested ViewHolder reads it in its click handler; each new adapter
     * replaces it for all instances.
     */
    private static Context context;

    public void setAppList(ArrayList<TrafficInfo> appList) {
        this.appList = appList;
    }

    public GalleryAdapter(Context context, ArrayList<TrafficInfo> appList)
    {
        mInflater = LayoutInflater.from(context);
        this.context=context;
        this.appList = appList;
    }

    @Override
    public int getItemCount()
    {
        return appList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(
                R.layout.fragm_yh_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.mImg = (ImageView) view
                .findViewById(R.id.id_index_gallery_item_image);
        viewHolder.mTxt = (TextView) view
                .findViewById(R.id.id_index_gallery_item_text);
        viewHolder.a_alarm = (TextView) view.findViewById(R.id.a_alarm);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,final int i)
    {
        viewHolder.mImg.setImageDrawable( appList.get(i).appicon);
        viewHolder.mTxt.setText( appList.get(i).appName);
        Log.i("GalleryAdapter","GalleryAdapter>>"+appList.get(i).traffic);
        // If traffic is an integer type, both divisions truncate, so the label appears from
        // 5242880 bytes upward; 5242879 divides to 4 and stays hidden.
        if(appList.get(i).traffic/1024/1024>=5){
            viewHolder.a_alarm.setVisibility(View.VISIBLE);
        }else{
            // The label must be reset each time because a recycled holder may come from a row that
            // showed it; INVISIBLE keeps the label's space in the layout.
            viewHolder.a_alarm.setVisibility(View.INVISIBLE);
        }
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mImg;
        TextView mTxt;
        TextView a_alarm;
        public ViewHolder(View view){
            super(view);
            // Set once when the holder is created and independent of position, so every tile opens
            // the same screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(context , RankingActivity.class);
                    context.startActivity(i);
                }
            });
        }


    }

}
