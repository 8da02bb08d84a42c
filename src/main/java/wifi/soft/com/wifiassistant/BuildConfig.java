package wifi.soft.com.wifiassistant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final String APPLICATION_ID = "wifi.soft.com.wifiassistant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "znzhi";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
}
