package wifi.soft.com.wifiassistant.view;

/**
 * Holder type for the main screen's first-use guide. MainFragmActivity and TopFragment only keep
 * a reference field of this type; no member of it is used.
 */
public class GuideHelper {
}
