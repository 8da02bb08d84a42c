/*
 * Switches the network card through proc power nodes: openLan turns on the 3.3 V and battery nodes
 * and starts the openlan service, while closeLan turns off the 3.3 V node and starts closelan.
 */
package com.net;

import com.net.shell.CommShell;

/**
 * <p/>
 * ST317、ST907 使用的 MSM8625 网卡控制
 */

final class Msm8625SystemControl extends SystemControlAbstract {

    protected Msm8625SystemControl() {
        super();
        new NetworkWaiter("/proc/uart3_3v3_en");
    }

    @Override
    public void openLan() {

        CommShell.execRootShell("echo on > /proc/gpio129_ctl", null);//3.3v open
        CommShell.execRootShell("echo on >/proc/vbat_en", null);//bat open
        CommShell.execRootShell("start openlan", null);

    }

    @Override
    public void closeLan() {
        CommShell.execRootShell("echo off > /proc/gpio129_ctl", null);
        CommShell.execRootShell("start closelan", null);
    }


}
