/*
 * Callback interface that reports a clicked view together with its list position.
 */
package wifi.soft.com.wifiassistant.handler;

import android.view.View;

public interface WiFiListListener
{
    void onClic(View v,int position);
}
