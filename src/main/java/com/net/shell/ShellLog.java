/*
 * Forwards debug and verbose messages to android.util.Log only when debugEnabled is true. That
 * flag is set once, at class load, by comparing this class's simple name with "SenterLog".
 */
package com.net.shell;

import android.util.Log;

public class ShellLog {
    private static boolean debugEnabled = false;

    static {
        ShellLog.debugEnabled = ShellLog.class.getSimpleName().equals("SenterLog");
    }

    public static void logDebug(String tag, String msg) {
        if (ShellLog.debugEnabled) Log.d(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (ShellLog.debugEnabled) Log.v(tag, msg);
    }
}
