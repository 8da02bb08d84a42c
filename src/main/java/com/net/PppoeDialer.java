/*
 * Dials PPPoE over eth0 through the SystemControl driver and reports the cause of a failure in
 * getLastError. dial brings the card up with up to three prepareNet attempts, caches the current
 * eth0 settings in a static NetConfig, drops the default route, writes the credentials, starts
 * pppd and then polls its state every 300 ms. On failure it waits up to about 20 s for an exit
 * code, stores it and restores the cached gateway and DNS. On success it copies the ppp0 DNS into
 * the system DNS properties. setUsername and setPassword must be called before dial.
 */
package com.net;

import android.os.SystemClock;

import com.example.speed.NetUtils;
import com.net.callback.NetConfig;
import com.net.shell.BroadcastIntent;
import com.net.shell.CommShell;
import com.net.shell.ShellLog;

/**
 * PPPoE拨号具体类
 */
final class PppoeDialer extends PppoeTaskBase{

    /**
     * Static, so every PppoeDialer shares one snapshot and each dial overwrites it.
     */
    private static NetConfig config = new NetConfig();

    private String username;
    private String password;
    /**
     * 0 after success and 512 when the card does not come up. Otherwise it holds the pppd exit
     * code, which is 0 when none was published.
     */
    private int lastError = 0;

    public PppoeDialer() {
        this.username = null;
        this.password = null;

    }

    /**
     * Delegates to the driver's stop command; the returned false is fixed and does not reflect the
     * outcome.
     */
    public static boolean stopPppoe() {
    	SystemControl.getInstance().stopPppoe();
        return false;
    }

    public int getLastError() {
        return lastError;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String pwd) {
        this.password = pwd;
    }

    public boolean dial() {
        this.lastError = 0;

        // 打开网卡
        //备份网卡原始状态
        boolean wasEth0Up = SystemControl.getInstance().isEth0Up();
        int tryTimes = 0;
        // A false from prepareNet is retried at once with no delay; an interrupt ends dial with
        // 512.
        while (tryTimes < 3) {
            ShellLog.logDebug("LOGICPPPOE", "打开网卡第" + tryTimes + "次");
            try {
                if (NetUtil.prepareNet(true)) {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                this.lastError = 512;// 网卡不可用
                return false;
            }
            tryTimes++;
        }

        // tryTimes reaches 3 only when all three attempts returned false.
        if (tryTimes == 3) {
            this.lastError = 512;// 网卡不可用
            return false;
        }
        ProductModel currModel = null;
        if (SystemControl.getInstance() != null) {
            currModel = SystemControl.getInstance().productModel;
        }
        if (currModel != null) {
            // For these two model constants, a broadcast carries whether the card was up before
            // dialing: "no" if it was, "yes" if dial powered it. Any other model, or no model,
            // waits 1 s instead.
            if (currModel == ProductModel.ST306 || currModel == ProductModel.ST306B) {
                if (wasEth0Up) {
                    CommShell.sendBroadcast(new BroadcastIntent().setAction("com.senter.lanoper").putExtra("closelan", "no"));
                } else {
                    CommShell.sendBroadcast(new BroadcastIntent().setAction("com.senter.lanoper").putExtra("closelan", "yes"));
                }
            } else {
                SystemClock.sleep(1000);
            }
        } else {
            SystemClock.sleep(1000);
        }
        //缓存当前网卡配置参数
        config.setIp(NetUtil.getIpAddress());
        // Together with the IP line above, this caches the eth0 settings before the route is
        // dropped; after a failed dial only the gateway and DNS are restored.
        config.setNetmask(NetUtil.getNetmask());
        config.setDns1(NetUtil.getDns1());
        config.setDns2(NetUtil.getDns2());
        config.setGateway(NetUtil.getGateway());

        // 重置默认路由
        SystemControl.getInstance().closeDefaultRoute();

        ShellLog.logDebug("LOGICPPPOE", "关闭当前网关");

        // 设置PPPoE的用户名和密码
        SystemControl.getInstance().setCredentials(username, password);
        ShellLog.logDebug("LOGICPPPOE", "设置用户名密码");
        // 启动PPPoE拨号
        SystemControl.getInstance().startPppoe();
        ShellLog.logDebug("LOGICPPPOE", "启动底层PPPoE拨号");
        // 检测PPPoE拨号结果
        boolean isOk = false;
        int state = 2;
        // Separates a stop seen after pppd reached the dialing state from a stop seen before it
        // started.
        boolean isEverConnecting = false;
        int outTimes = 0;
        boolean keepPolling;
        // A state of 1 sets isOk, and continue jumps straight to the loop condition, which ends
        // the loop. A state 3 after a 2 ends it too; every other poll advances outTimes, so
        // states -1 and a 3 before any 2 end at the same limit as dialing.
        do {
            keepPolling = true;
            // 1 means the ppp0 operstate reads unknown, 2 that the service is running, 3 that it
            // is stopped or has no state property, and -1 anything else.
            state = SystemControl.getInstance().getPppoeState();
            ShellLog.logDebug("LOGICPPPOE", "PPPoE checked" + state);
            switch (state) {
                case 1:
                    isOk = true;
                    continue;
                case 2:
                    if (isEverConnecting == false) {
                        isEverConnecting = true;
                    }
                    break;
                case 3:
                    if (isEverConnecting == true) {
                        isOk = false;
                        outTimes++;
                        keepPolling = false;
                        continue;
                    }
                    break;
            }
            //循环超过60次后强制退出循环
            if (++outTimes > 60) {
                // 61 polls at 300 ms is about 18.3 s.
                keepPolling = false;
            }
            // 300毫秒
            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        while (keepPolling && isOk == false);

        if (isOk == false) {
            ShellLog.logDebug("LOGICPPPOE", "pppoe---------failed");
            // Counts down from 20000 ms in 300 ms steps, giving at most 67 polls or about 20 s. It
            // leaves early on a non-zero exit code or an interrupt.
            int i = 20000;
            for (; i > 0; i -= 300) {
                ShellLog.logDebug("LOGICPPPOE", "pppoe---------failed进入第" + i + "次");
                //检测到错误之后立刻退出循环
                int exitCode = SystemControl.getInstance().getPppoeExitCode();
                if (exitCode != 0) {
                    ShellLog.logDebug("LOGICPPPOE", "pppoe---------error--break" + exitCode);
                    break;
                }
                try {
                    Thread.sleep(300);
                    ShellLog.logDebug("LOGICPPPOE", "pppoe---------sleep3000");
                } catch (InterruptedException e)

                {
                    e.printStackTrace();
                    break;
                }

            }

            // Read again after the wait, so lastError is 0 when pppd published no numeric exit
            // code in time.
            lastError = SystemControl.getInstance().getPppoeExitCode();
            ShellLog.logDebug("LOGICPPPOE", "pppoe---------设置错误原因");

            NetUtil.setDefaultGateway(config.getGateway());
            NetUtil.setPrimaryDns(config.getDns1());
            NetUtil.setSecondaryDns(config.getDns2());

        } else {
            ShellLog.logDebug("LOGICPPPOE", "PPPoE OK");
            // An empty or null ppp0 DNS leaves the matching system DNS property unchanged.
            String temp = NetUtils.getSysProp("net.ppp0.dns1");
            ShellLog.logDebug("LOGICPPPOE", "DNS1 -" + temp);
            if (temp != null && temp.length() > 0) {
                NetUtils.setSysProp("net.dns1", temp);
            }
            temp = NetUtils.getSysProp("net.ppp0.dns2");
            ShellLog.logDebug("LOGICPPPOE", "DNS2 -" + temp);
            if (temp != null && temp.length() > 0) {
                NetUtils.setSysProp("net.dns2", temp);
            }

            ShellLog.logDebug("LOGICPPPOE", "PPPoE OKed");
        }

        return isOk;

    }


}
