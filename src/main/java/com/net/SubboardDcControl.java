/*
 * Drives the network card through one proc power node. Opening writes on before starting the
 * openlan service; closing starts closelan before writing off, so power is cut last.
 */
package com.net;

import com.net.shell.CommShell;

/**
 * <p/>
 * ST306 使用的 MSM7625 网卡控制
 */

final class SubboardDcControl extends SystemControlAbstract {

    protected SubboardDcControl() {
        super();
    }

    @Override
    public void openLan() {
        CommShell.execRootShell("echo on > /proc/subboard_dc_ctl", null);
        CommShell.execRootShell("start openlan", null);
    }

    @Override
    public void closeLan() {
        CommShell.execRootShell("start closelan", null);
        CommShell.execRootShell("echo off > /proc/subboard_dc_ctl", null);
    }

}
