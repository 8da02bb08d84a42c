package wifi.soft.com.wifiassistant.top.view;

/**
 * What TopPresenter's smart-connect chain reports to its screen (TopFragment), and where it reads
 * the current position for its upload.
 */
public interface ITopView {
    /**
     * One status line of the chain, e.g. "正在扫描WiFi列表...".
     */
    void showStatus(String sta);

    void onSuccess(String str);

    void onError(String str);

    void showDialog(String str);

    /**
     * Latitude and longitude as text; null before the first position fix.
     */
    String getLat();

    String getLng();
}
