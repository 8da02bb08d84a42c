/*
 * Static helpers for the eth0 link and PPPoE dialing. Most of them run busybox or setprop commands
 * through CommShell.execRootShell and parse the text those commands print; link and PPPoE state
 * come from SystemControl. getNetConfig builds one snapshot from getIpAddress, getNetmask,
 * getGateway and the eth0 DNS properties. dialPppoe hands the actual dial to a PppoeDialThread,
 * which answers later through the listener.
 */
package com.net;

import com.example.speed.NetUtils;
import com.net.callback.NetConfig;
import com.net.callback.ResultListener;
import com.net.shell.CommShell;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络相关的工具类
 */
public final class NetUtil {

    static {
        /*拨号错误提示*/
        String[] errorMessages = {"start", "未知错误",
                "选项错误, 如用户名口令文件不存在",
                "没有root权限", "内核不支持",
                "用户请求退出", "端口锁操作失败",
                "端口打开操作失败", "端口连接操作失败",
                "端口连接操作失败",
                "错误678：远程计算机没反应。",
                "鉴权信息有误", "空闲超时", "连接超时",
                "对端忙,稍后重试", "对端异常", "链路断开",
                "线路检测到回环", "链路初始化失败",
                "错误691：由于域上的用户名和/或密码无效而拒绝访问",
                "业务限制", "号码禁止"};
    }

    /**
     * Always returns true. The outcome of PppoeDialer.stopPppoe is not checked.
     */
    public static boolean hangUpPppoe() {
        PppoeDialer.stopPppoe();
        return true;
    }

    /**
     * Null, empty or invalid input returns false before any command runs. Otherwise the eth0
     * default route is deleted and a new one is added through the given gateway. The delete's
     * output is ignored, so having no old default route does not cause a failure.
     */
    public static boolean setDefaultGateway(String gateway) {
        if (gateway == null || gateway.length() <= 0 || !NetUtils.isValidIp(gateway))
            return false;

        CommShell.execRootShell("busybox route del default eth0", null);
        List<String> strs = CommShell.execRootShell(String.format("busybox route add default gw %s eth0", gateway), null);
        // False when the add fails: busybox then prints the kernel's error as "route: SIOCADDRT: ..."
        // (No such process, Network is unreachable...); a route added prints nothing.
        for (String str : strs)
            if (str.contains("SIOCADDRT")) return false;

        return true;
    }

    /**
     * When the PPPoE state is 1 or 2, this returns true and does not dial. For any other state it
     * starts a dial thread and returns false at once. The real result arrives later on the
     * listener as code 162.
     */
    public static boolean dialPppoe(String username, String password, ResultListener listener) {
        int netState = NetUtil.getNetState();
        if (netState != 2 && netState != 1) {
            (new PppoeDialThread(username, password, listener)).start();
            return false;
        } else {
            return true;
        }
    }

    /**
     * With prepare true, the LAN is opened only if eth0 is down, followed by a 5-second wait; the
     * method then returns whether eth0is up now. The caller's thread blocks during that wait, and
     * an interrupt surfaces as InterruptedException. With prepare false, the LAN is closed and the
     * method always returns true.
     */
    public static boolean prepareNet(boolean prepare) throws InterruptedException {
        if (prepare) {
            SystemControl.getInstance();
            if (!SystemControl.isEth0Up()) {
                SystemControl.getInstance();
                SystemControl.openLan();
                Thread.sleep(5000L);
            }

            SystemControl.getInstance();
            return SystemControl.isEth0Up();
        } else {
            SystemControl.getInstance();
            SystemControl.closeLan();
            return true;
        }
    }

    public static int getNetState() {
        SystemControl.getInstance();
        return SystemControl.getPppoeState();
    }

    /**
     * Returning true means only that the address passed validation and setprop was run. The
     * command's output is not checked.
     */
    public static boolean setPrimaryDns(String dns) {
        boolean result = false;
        if (dns != null && dns.length() > 0 && NetUtils.isValidIp(dns)) {
            CommShell.execRootShell(String.format("setprop net.dns1 %s", dns), null);
            result = true;
        }
        return result;
    }

    /**
     * If eth0 is down, no command runs and every field keeps its empty-string default. Otherwise
     * busybox ifconfig runs twice and busybox route runs once.
     */
    public static NetConfig getNetConfig() {
        NetConfig netConfig = new NetConfig();
        SystemControl.getInstance();
        if (SystemControl.isEth0Up()) {
            netConfig.setIp(NetUtil.getIpAddress());
            netConfig.setNetmask(NetUtil.getNetmask());
            netConfig.setGateway(NetUtil.getGateway());
            // The DNS values come from net.eth0.dns1 and net.eth0.dns2, not from the net.dns1 and
            // net.dns2 properties that setPrimaryDns writes and getDns1 reads.
            netConfig.setDns1(NetUtils.getSysProp("net.eth0.dns1"));
            netConfig.setDns2(NetUtils.getSysProp("net.eth0.dns2"));
        }

        return netConfig;
    }

    public static boolean setSecondaryDns(String dns) {
        boolean result = false;
        if (dns != null && dns.length() > 0 && NetUtils.isValidIp(dns)) {
            CommShell.execRootShell(String.format("setprop net.dns2 %s", dns), null);
            result = true;
        }
        return result;
    }

    public static String getIpAddress() {
        String ipDesc = "";
        List<String> execResult = CommShell.execRootShell("busybox ifconfig eth0", null);
        int execCount = execResult.size();
        if (execCount <= 0) return ipDesc;

        for (int i = 0; i < execCount; ++i) {
            String execDesc = execResult.get(i).trim();
            if (execDesc.startsWith("inet addr:")) {
                String[] ipAdds = execDesc.split(" ");
                ipDesc = "";
                for (int j = 0; j < ipAdds.length; ++j) {
                    execDesc = ipAdds[j].trim();
                    if (execDesc.startsWith("addr:")) {
                        ipDesc = execDesc.substring(ipAdds[j].indexOf(':') + 1);
                    }
                }
                break;
            }
        }
        return ipDesc;
    }

    public static String getNetmask() {
        String netmask = "";
        List<String> execResult = CommShell.execRootShell("busybox ifconfig eth0", null);
        int execCount = execResult.size();
        if (execCount <= 0) return netmask;

        for (int i = 0; i < execCount; ++i) {
            String execDesc = execResult.get(i).trim();
            //执行出的内容,根据开始标志取子串

            if (execDesc.startsWith("inet addr:")) {
                //同行有多个值,根据空格分组
                String[] ipAdds = execDesc.split(" ");
                netmask = "";
                for (int j = 0; j < ipAdds.length; ++j) {
                    execDesc = ipAdds[j].trim();

                    //子内容根据开始内容取值
                    if (execDesc.startsWith("Mask:")) {
                        netmask = execDesc.substring(ipAdds[j].indexOf(':') + 1);
                    }
                }

                break;
            }
        }
        return netmask;

    }

    public static String getGateway() {
        String gateway = "";
        List<String> execResult = CommShell.execRootShell("busybox route", null);
        int execCount = execResult.size();
        if (execCount <= 0) return gateway;

        List<String> columns = new ArrayList<String>();
        for (int i = 0; i < execCount; ++i) {
            String execDesc = execResult.get(i);
            columns.clear();
            String[] tokens = execDesc.split(" ");
            if (tokens.length <= 0) continue;

            for (int j = 0; j < tokens.length; ++j) {
                if (!tokens[j].equals(""))
                    columns.add(tokens[j].trim());
            }

            // Because && short-circuits, column 7 is read only on lines whose first column is
            // "default".
            if (columns.get(0).equals("default") && columns.get(7).equals("eth0")) {
                gateway = columns.get(1);
            }
        }

        return gateway;
    }

    /**
     * Reads the property that setPrimaryDns writes.
     */
    public static String getDns1() {
        return NetUtils.getSysProp("net.dns1");
    }

    public static String getDns2() {
        return NetUtils.getSysProp("net.dns2");
    }

}
