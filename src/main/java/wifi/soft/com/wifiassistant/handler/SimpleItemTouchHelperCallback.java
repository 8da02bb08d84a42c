/*
 * ItemTouchHelper callback that maps RecyclerView drag and swipe gestures onto an
 * onMoveAndSwipedListener, reporting adapter positions for moves and dismissals.
 */
package wifi.soft.com.wifiassistant.handler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import static android.support.v7.widget.helper.ItemTouchHelper.*;

/**
 * 对ItemTouchHelper 设置回调
 *
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private onMoveAndSwipedListener mAdapter;

    public SimpleItemTouchHelperCallback(onMoveAndSwipedListener listener) {
        mAdapter = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // GridLayoutManager extends LinearLayoutManager, so grids also take this branch and get
        // vertical drag plus swipe. Only other layout managers get four-way drag with no swipe.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // 列表：上下拖拽，左右滑动删除
            final int dragFlags = UP | DOWN;
            final int swipeFlags = START | END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }else {
            // 其他布局：四个方向拖拽，不可滑动
            final int dragFlags = UP | DOWN | LEFT | RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Items of different view types never swap. Returning false leaves the dragged item where
        // it is.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The helper calls this for each step of a drag, so the listener must reorder its data for
        // every call.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Runs once a swipe finishes in either horizontal direction. The direction is not passed
        // on, so both sides dismiss the same way.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
