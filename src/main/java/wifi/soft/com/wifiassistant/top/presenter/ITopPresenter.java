/*
 * Operations a presenter offers: show status, join an access point, disconnect.
 */
package wifi.soft.com.wifiassistant.top.presenter;

public interface ITopPresenter {
    void showStatus(String sta);
     public void getAp(String curAp);
    public void discAp();

}
