/*
 * Dials PPPoE off the caller's thread by giving the stored username and password to a PppoeDialer.
 * It reports code 162 to the optional listener with status 0 when dial() returns true and -1
 * otherwise. On failure, the dialer's last error is logged but not passed to the listener.
 */
package com.net;

import android.util.Log;

import com.net.callback.ResultListener;

final class PppoeDialThread extends Thread {
    private final String username;
    private final String password;
    private final ResultListener listener;

    PppoeDialThread(String username, String password, ResultListener listener) {
        super();
        this.username = username;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public final void run() {
        PppoeDialer dialer = new PppoeDialer();
        dialer.setUsername(username);
        dialer.setPassword(password);

        if (dialer.dial()) {
            if (listener != null) {
                listener.onResult(162, 0);
            }
        } else {
            Log.v("NCOperUtil", "PPPOE拨号失败");
            int lastError = dialer.getLastError();
            if (listener != null) {
                Log.v("NCOperUtil", "PPPOE拨号失败发出通知" + lastError);
                listener.onResult(162, -1);
            }
        }
    }
}
