/*
 * Empty interface in the top presenter package; it declares no methods.
 */
package wifi.soft.com.wifiassistant.top.presenter;

public interface OnTopListener {
}
