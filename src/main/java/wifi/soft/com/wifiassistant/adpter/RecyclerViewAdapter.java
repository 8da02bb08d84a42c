/*
 * Lists saved WifiSeq entries by SSID and supports drag reordering through
 * onMoveAndSwipedListener. A move swaps the two entries' seq values, writes both to the database
 * held by the application object, then swaps them in the list and notifies the RecyclerView.
 * Swiping has no effect.
 */
package wifi.soft.com.wifiassistant.adpter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.bean.WifiSeq;
import wifi.soft.com.wifiassistant.handler.onMoveAndSwipedListener;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.NormalViewHolder> implements onMoveAndSwipedListener {

    /**
     * List order is kept in step with each entry's seq by onItemMove.
     */
    List<WifiSeq> datas;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private DbManager db;

    public void setDatas(List<WifiSeq> datas) {
        this.datas = datas;
    }

    public RecyclerViewAdapter(Context context, List<WifiSeq> datas) {
        this.datas = datas;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        BaseMyApplication application = (BaseMyApplication) mContext.getApplicationContext();
        // The database comes from the application object, so it must be set up before any adapter
        // is constructed.
        db = application.db;
    }

    /**
     * 拖拽切换
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Example: dragging index 2 (seq 5) onto index 3 (seq 8) gives the first entry seq 8 and
        // the second seq 5, then swaps their list slots.
        WifiSeq from = datas.get(fromPosition);
        WifiSeq to = datas.get(toPosition);

        int fromSeq = from.getSeq();
        int toSeq = to.getSeq();

        Log.i("DbException",fromSeq+";"+from.getSsid());
        Log.i("DbException",toSeq+";"+to.getSsid());

        from.setSeq(toSeq);
        to.setSeq(fromSeq);
        // If either update throws, the error is only printed and the in-memory swap still happens,
        // so the stored order can differ from the list.
        try {
            db.update(to);
            db.update(from);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The list swap follows the seq swap so that position and seq agree in memory.
        Collections.swap(datas, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true tells the drag handler the move was accepted.
        return true;
    }


    /**
     * 左右滑动
     */
    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public NormalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalViewHolder(mLayoutInflater.inflate(R.layout.text_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NormalViewHolder holder, int position) {
        holder.txtWifiName.setText(datas.get(position).getSsid());
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public long getItemId(int position) {
        // The id is the current index, so it changes whenever rows move.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView txtWifiName;
        ImageView connectIco;
        CardView mCardView;

        public NormalViewHolder(View itemView) {
            super(itemView);
            txtWifiName = (TextView) itemView.findViewById(R.id.txt_wifi_name);
            mCardView = (CardView) itemView.findViewById(R.id.cv_item);
            connectIco = (ImageView) itemView.findViewById(R.id.dro_img);
        }
    }
}
