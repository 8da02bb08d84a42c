// Stand-in for the Baidu location SDK's BDLocationListener (not served by Maven Central): receives
// each fix from LocationClient on the main thread (null while no fix is known).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
