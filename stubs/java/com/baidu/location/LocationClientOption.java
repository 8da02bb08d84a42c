// Stand-in for the Baidu location SDK's LocationClientOption (not served by Maven Central): whether
// GPS is used and the interval between fixes.
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    /** Not kept: this stand-in hands on Android's WGS84 coordinates unchanged. */
    public void setCoorType(String coorType) {
    }

    /** Interval between fixes in ms; below 1000 the client reports once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
