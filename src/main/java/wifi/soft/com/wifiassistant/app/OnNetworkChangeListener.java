/*
 * Callbacks for losing and for gaining a network connection.
 */
package wifi.soft.com.wifiassistant.app;

/**
 * Desctiption: wifi连接状态监听
 */
public interface OnNetworkChangeListener {
    public void onNetWorkDisConnect();
    public void onNetWorkConnect();
}
