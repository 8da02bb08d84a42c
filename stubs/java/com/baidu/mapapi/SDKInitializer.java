// Stand-in for the Baidu map SDK's SDKInitializer (not served by Maven Central): keeps the
// application context that the other stand-ins (GeoCoder) need.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize; throws if initialize was not called. */
    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("SDKInitializer.initialize was not called");
        }
        return appContext;
    }
}
