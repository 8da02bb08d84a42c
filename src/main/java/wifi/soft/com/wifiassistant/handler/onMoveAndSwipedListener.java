/*
 * Receives item moves and dismissals, by adapter position, from SimpleItemTouchHelperCallback.
 */
package wifi.soft.com.wifiassistant.handler;

/**
 * 为实现item 拖拽和滑动的相应的操作
 *
 */
public interface onMoveAndSwipedListener {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
