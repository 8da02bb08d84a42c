/*
 * Runs the connect attempt of a PppoeConnectTask off the caller's thread and reports the result to
 * the optional listener as code 163 with status 0 or -1. On success it then copies the values from
 * NetUtil.getNetConfig into the net.nc.* system properties.
 */
package com.net;

import com.example.speed.NetUtils;
import com.net.callback.NetConfig;
import com.net.callback.ResultListener;

final class NetConfigThread extends Thread {
    private final ResultListener listener;

    NetConfigThread(ResultListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        boolean connected = (new PppoeConnectTask()).connect();
        if (connected) {
            if (listener != null) {
                // This call runs before the properties are written, so a listener that reads
                // net.nc.* inside onResult still sees the earlier values.
                listener.onResult(163, 0);
            }

            NetConfig netConfig = NetUtil.getNetConfig();
            NetUtils.setSysProp("net.nc.ip", netConfig.getIp());
            NetUtils.setSysProp("net.nc.submask", netConfig.getNetmask());
            NetUtils.setSysProp("net.nc.gateway", netConfig.getGateway());
            NetUtils.setSysProp("net.nc.dns1", netConfig.getDns1());
            NetUtils.setSysProp("net.nc.dns2", netConfig.getDns2());
        } else {
            if (listener != null) {
                listener.onResult(163, -1);
            }
        }
    }
}
