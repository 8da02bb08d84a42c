// Stand-in for AseoWifiManager (not served by Maven Central): only its WifiCipherType enum is used.
package com.zdp.aseo.content;

public class AseoWifiManager {
    /** The security of a network to join. */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }
}
