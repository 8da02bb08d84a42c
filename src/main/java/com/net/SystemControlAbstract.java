/*
 * Shared implementation of SystemControlOps for every driver, leaving only openLan and closeLan to
 * subclasses. The final methods run fixed root shell commands against the pppd and DHCP services,
 * and read system properties and proc or sysfs files to report PPPoE and eth0 state.
 */
package com.net;

import android.util.Log;

import com.example.speed.NetUtils;
import com.net.shell.CommShell;

import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description: 封装公用的系统操作方法
 */
abstract class SystemControlAbstract implements SystemControlOps {

    private static String DHCP_START_CMD = "start dhcpcd-eth";
    private static String AIM_INFO_PATH = "/data/data/com.android.providers.telephony/aimInfo";
    private static String PPP_STATE_CMD = "cat /sys/class/net/ppp0/operstate";
    private static String PPPOE_START_CMD = "start pppd_aim_pppoe";
    private static String PPPOE_STOP_CMD = "stop pppd_aim_pppoe";

    /**
     * Each ' becomes '\'' to close the quote, add an escaped quote and reopen it, so o'k is
     * written as 'o'\''k'. A null argument is written as the text null. Each call overwrites the
     * file.
     */
    @Override
    public final void setCredentials(String username, String password) {
        // 用单引号包裹参数，防止用户名或密码中的特殊字符被shell解释
        CommShell
                .execRootShell("echo user '" + String.valueOf(username).replace("'", "'\\''") + "' password '"
                        + String.valueOf(password).replace("'", "'\\''") + "' >" + AIM_INFO_PATH, null);
    }

    @Override
    public final void startPppoe() {
        CommShell.execRootShell(PPPOE_START_CMD, null);
    }

    @Override
    public final void stopPppoe() {
        CommShell.execRootShell(PPPOE_STOP_CMD, null);
    }

    @Override
    public final void startDhcp() {
        CommShell.execRootShell(DHCP_START_CMD, null);
    }

    @Override
    public final int getPppoeState() {
        int state = -1;

        String pppSvcState = NetUtils.getSysProp("init.svc.pppd_aim_pppoe");

        // The command's output list is turned into one string, so the contains tests below search
        // all lines at once.
        String pppState = CommShell.execRootShell(PPP_STATE_CMD, null).toString();

        // Checks run in order: an operstate of unknown means connected even if the service
        // property says stopped.
        if (pppState.contains("unknown")) {
            state = 1;// 已连接
        } else if (pppSvcState.contains("running") && !pppState.contains("unknown")) {
            state = 2;// 拨号中
        } else if (pppSvcState.contains("stopped") || pppSvcState.isEmpty()) {
            state = 3;// 已停止
        }
        return state;
    }

    /**
     * <p/>
     * 网卡是否已经打开
     */
    @Override
    public final boolean isEth0Up() {
        // 通过 /proc/net/dev 中是否存在 eth0 判断网卡是否可用
        String cmdStr = "cat /proc/net/dev";
        boolean isEth0 = false;
        List<String> strList = CommShell.execRootShell(cmdStr, null);
        // A line counts as eth0 if, after trimming, it starts with eth0.
        int cnt = strList.size();
        if (cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                String aStr = strList.get(i);
                aStr = aStr.trim();

                if (aStr.startsWith("eth0")) {
                    isEth0 = true;
                }
            }
        }

        Log.v("ISystemControlAbstract", "checkEth0Valid?" + isEth0);
        return isEth0;
    }

    @Override
    public final int getPppoeExitCode() {
        // Only a non-empty, all-digit value is parsed, so 16 gives 16 while -1 or a blank value
        // gives 0.
        String err = NetUtils.getSysProp("net.gprs.ppp-exit").trim();
        Log.d("SystemControl", "检查pppoe状态-----down , error --" + err);
        // 匹配数字
        if (err.length() > 0 && Pattern.compile("[0-9]*").matcher(err).matches()) {
            return Integer.parseInt(err);
        }
        return 0;
    }


}
