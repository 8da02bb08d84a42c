/*
 * Drives the network card for this driver: openLan runs an open script, polls until eth0 appears,
 * then assigns a MAC address with busybox ifconfig. The MAC comes from the net.nc.mac property or,
 * when that is absent or not 12 characters long, is built from the clock and written back into
 * that property so later calls reuse it. closeLan only runs a close script.
 */
package com.net;

import android.util.Log;

import com.example.speed.NetUtils;
import com.net.shell.CommShell;

import java.util.Date;
import java.util.List;

/**
 * <p/>
 * ST306B、ST307 使用的 MSM7627 网卡控制
 */

final class Msm7627SystemControl extends SystemControlAbstract {


    protected Msm7627SystemControl() {
        super();
    }


    /**
     * Returns true only when the down, set-address and up steps all succeed. A step counts as
     * failed only if some output line contains "ifconfig:", so null or empty output counts as
     * success.
     */
    private boolean configureMac() {
        String mac = NetUtils.getSysProp("net.nc.mac");
        if (mac == null || mac.length() != 12) {

            long macAddr = new Date().getTime();

            // Keeps the last four decimal digits of the epoch milliseconds and forces them even,
            // with 9999 becoming 9998. A clock ending in 4567 gives 4568, which is padded to four
            // digits after the fixed prefix.
            macAddr = macAddr % 10000;
            if ((macAddr % 2) > 0) {
                if (macAddr != 9999) {
                    macAddr = macAddr + 1;
                } else {
                    macAddr = macAddr - 1;
                }
            }

            mac = "D8800F11" + String.format("%04d", macAddr);

            CommShell.execRootShell("setprop net.nc.mac " + mac, null);

        }
        Log.v("SYSCTL_7627", "当前取到的MAC地址为" + mac);
        boolean isSucceed = false, isSucceed1 = false, isSucceed2 = false, isSucceed3 = false;
        String settingMac = "busybox ifconfig eth0 hw ether " + mac;
        try {
            List<String> msgs = CommShell.execRootShell("busybox ifconfig eth0 down", null);
            if (msgs != null && msgs.size() > 0) {
                isSucceed1 = true;
                for (String string : msgs) {
                    if (string.contains("ifconfig:")) {
                        isSucceed1 = false;
                    }
                }
            }else{
                isSucceed1 = true;
            }

            List<String> msgs2 = CommShell.execRootShell(settingMac, null);
            if (msgs2 != null && msgs2.size() > 0) {
                isSucceed2 = true;
                for (String string : msgs2) {
                    if (string.contains("ifconfig:")) {
                        isSucceed2 = false;
                    }
                }
            }else{
                isSucceed2 = true;
            }

            // Only this sleep can throw InterruptedException; an interrupt skips the up step and
            // the method returns false.
            Thread.sleep(100);
            List<String> msgs3 = CommShell.execRootShell("busybox ifconfig eth0 up", null);
            if (msgs3 != null && msgs3.size() > 0) {
                isSucceed3 = true;
                for (String string : msgs3) {
                    if (string.contains("ifconfig:")) {
                        isSucceed3 = false;
                    }
                }
            }else{
                isSucceed3 = true;
            }

            if(isSucceed1 && isSucceed2 && isSucceed3 ){
                isSucceed=true;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isSucceed;
    }


    @Override
    public void openLan() {
        CommShell.execRootShell("/system/etc/openlan.sh", null);
        // Up to nine checks 600 ms apart, about 5.4 s in all, before giving up without setting the
        // MAC.
        for (int i = 0; i < 9; i++) {
            if (isEth0Up()) {
                configureMac();
                break;
            } else {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void closeLan() {
        CommShell.execRootShell("/system/etc/closelan.sh", null);

    }

}
