/*
 * Mutable holder for an interface's IP address, netmask, gateway and two DNS servers.
 * NetUtil.getNetConfig fills it and NetConfigThread reads it. Every field starts as "", so an
 * unfilled config reads back empty strings; the setters store whatever they are given, null
 * included.
 */
package com.net.callback;

public final class NetConfig {
    private String ip = "";
    private String netmask = "";
    private String gateway = "";
    private String dns1 = "";
    private String dns2 = "";

    public final String getIp() {
        return this.ip;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final String getNetmask() {
        return this.netmask;
    }

    public final void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public final String getGateway() {
        return this.gateway;
    }

    public final void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public final String getDns1() {
        return this.dns1;
    }

    public final void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public final String getDns2() {
        return this.dns2;
    }

    public final void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    @Override
    public final String toString() {
        return String.format("IP:%s,Netmask:%s,Gateway:%s,DNS1:%s,DNS2:%s", this.ip, this.netmask, this.gateway, this.dns1, this.dns2);
    }
}
