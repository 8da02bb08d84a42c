package wifi.soft.com.wifiassistant.user.view;

/**
 * Result of a register call, delivered on the main thread.
 */
public interface IView {
    void onSuccse();

    void onFaild();
}
