/*
 * Loads key/value pairs from a classpath resource. getHttpProperties rereads
 * /assets/http.properties on every call and returns the value for a key. It returns null when the
 * key is absent or an IOException occurs, which is printed.
 */
package wifi.soft.com.wifiassistant.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
    private static final String http_properties="/assets/http.properties";
    public static Properties loadProperties(String path) throws IOException {
        Properties properties=new Properties();
        // Try-with-resources closes the stream even when load throws.
        try (InputStream is =PropertiesUtil.class.getResourceAsStream(path)) {
            properties.load(is);
        }
        return properties;
    }
    public static String getHttpProperties(String key){
        String param= null;
        try {
            param = PropertiesUtil.loadProperties(http_properties).getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return param ;
    }
}
