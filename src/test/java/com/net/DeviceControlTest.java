package com.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import com.example.speed.NetUtils;
import com.net.DeviceStandIn.Results;
import com.net.shell.CommShell;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import wifi.soft.com.wifiassistant.AppTestBase;

/**
 * The com.net library's own calls drive the vendor handset, here the device stand-in (stubs/device):
 * model detection, LAN power, DHCP through NetworkWaiter, the net config, PPPoE dial and hang up,
 * gateway and DNS.
 */
public class DeviceControlTest extends AppTestBase {

    private static final String LEASE =
            "IP:192.168.1.100,Netmask:255.255.255.0,Gateway:192.168.1.1,DNS1:192.168.1.1,DNS2:192.168.1.2";

    @Test
    public void detectsOpensLanLeasesAddressAndReadsConfigBack() throws Exception {
        // Starting with the card off lets the test see that startInBackground brings eth0 up.
        DeviceStandIn.init("--lan-off");
        assertNotNull(SystemControl.getInstance());
        assertEquals(ChipType.MSM8625, SystemControl.getChipType());
        assertFalse(SystemControl.isEth0Up());

        Results results = new Results();
        // startInBackground returns false at once; the DHCP outcome arrives later through results.
        assertFalse(NetworkWaiter.startInBackground(results));
        // next waits up to 20 s; on a timeout it returns null and the check fails.
        assertEquals("163/0", results.next(20));
        String config = NetUtil.getNetConfig().toString();
        System.out.println("com.net on the device stand-in: " + config);
        assertEquals(LEASE, config);
        // the lease's DNS became the system's, and the config is kept in net.nc.*
        assertEquals("192.168.1.1", NetUtil.getDns1());
        assertEquals("192.168.1.2", NetUtil.getDns2());
        // Polled because the property may be written a little after the report.
        DeviceStandIn.waitFor("net.nc.dns2", 5, () -> "192.168.1.2".equals(NetUtils.getSysProp("net.nc.dns2")));
        assertEquals("192.168.1.100", NetUtils.getSysProp("net.nc.ip"));

        // After the link goes down, eth0 reads as down and every config field is empty.
        assertTrue(NetworkWaiter.waitLinkDown());
        assertFalse(SystemControl.isEth0Up());
        assertEquals("IP:,Netmask:,Gateway:,DNS1:,DNS2:", NetUtil.getNetConfig().toString());
    }

    @Test
    public void dhcpWithoutAnAddressReports163Failed() throws Exception {
        // With no DHCP server the card still comes up, but no address is leased and the report is
        // 163/-1.
        DeviceStandIn.init("--no-dhcp-server");
        Results results = new Results();
        NetworkWaiter.startInBackground(results);
        assertEquals("163/-1", results.next(20));
        assertTrue(SystemControl.getInstance().isEth0Up());
        assertEquals("", NetUtil.getIpAddress());
    }

    @Test
    public void refusedDialEnds162FailedWithPppdExitAndRestoresGateway() throws Exception {
        // ST306 tells the vendor's LAN service, by broadcast, whether to close the card after
        DeviceStandIn.init("ro.product.name=ST306");
        Results results = new Results();
        NetworkWaiter.startInBackground(results);
        assertEquals("163/0", results.next(20));
        // Clears the log so that only the dial's NCOperUtil entries are searched below.
        ShadowLog.clear();

        // dialPppoe returns false at once; its outcome comes later as a 162 report.
        assertFalse(NetUtil.dialPppoe("user", "secret", results));
        assertEquals("162/-1", results.next(30));
        // pppd here can't read the credentials file (/data/... can't exist off the device): exit 2
        assertEquals(2, SystemControl.getPppoeExitCode());
        boolean told = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NCOperUtil")) {
            // |= keeps the result true once any entry matches.
            told |= item.msg.equals("PPPOE拨号失败发出通知2");
        }
        assertTrue("the dialer's last error is the pppd exit code", told);
        assertTrue(DeviceStandIn.read("broadcasts")
                .contains("am broadcast '-a' 'com.senter.lanoper' '--es' 'closelan' 'no'\n"));
        // the dial removed the default route; the failed dial puts the old gateway back
        assertEquals("192.168.1.1", NetUtil.getGateway());
        // Here a dial in progress reads as 2 and a stopped one as 3.
        assertEquals(3, NetUtil.getNetState());
    }

    @Test
    public void hangUpStopsADialInProgress() throws Exception {
        DeviceStandIn.init();
        Results results = new Results();
        assertFalse(NetUtil.dialPppoe("user", "secret", results));
        // Waits until the dial is running so the hang-up stops a live pppd.
        DeviceStandIn.waitFor("dialing", 10, () -> NetUtil.getNetState() == 2);

        assertTrue(NetUtil.hangUpPppoe());
        assertEquals(3, NetUtil.getNetState());
        assertEquals("162/-1", results.next(30));
        // pppd stopped on request ("用户请求退出")
        assertEquals(5, SystemControl.getPppoeExitCode());
        assertTrue(DeviceStandIn.read("commands.log").contains("stop 'pppd_aim_pppoe'\n"));
    }

    @Test
    public void msm7627OpensLanWithAStoredMacAddress() throws Exception {
        DeviceStandIn.init("ro.product.name=ST307");
        SystemControl.getInstance();
        assertEquals(ChipType.MSM7627, SystemControl.getChipType());
        SystemControl.openLan();

        String mac = NetUtils.getSysProp("net.nc.mac");
        // Expected form: D8800F11, then three digits and a final even digit.
        assertTrue(mac, mac.matches("D8800F11\\d\\d\\d[02468]"));
        // set on eth0 while it was down, then eth0 brought up again
        String eth0 = CommShell.execRootShell("busybox ifconfig eth0", null).toString();
        // The regex adds a colon after every pair but the last, so D8800F110002 becomes
        // D8:80:0F:11:00:02 as ifconfig prints it.
        assertTrue(eth0, eth0.contains("HWaddr " + mac.replaceAll("(..)(?!$)", "$1:")));
        assertTrue(eth0, eth0.contains(" UP "));
    }

    @Test
    public void gatewayAndDnsSettersTakeOnlyValidAddresses() throws Exception {
        DeviceStandIn.init();
        Results results = new Results();
        NetworkWaiter.startInBackground(results);
        assertEquals("163/0", results.next(20));

        assertTrue(NetUtil.setDefaultGateway("192.168.1.254"));
        assertEquals("192.168.1.254", NetUtil.getGateway());
        // An octet of 256 is rejected and the earlier gateway stays.
        assertFalse(NetUtil.setDefaultGateway("192.168.1.256"));
        assertEquals("192.168.1.254", NetUtil.getGateway());

        assertTrue(NetUtil.setPrimaryDns("192.168.1.53"));
        assertTrue(NetUtil.setSecondaryDns("192.168.1.54"));
        // A host name and an empty string are rejected, so the DNS values set above remain.
        assertFalse(NetUtil.setPrimaryDns("dns.example"));
        assertFalse(NetUtil.setSecondaryDns(""));
        assertEquals("192.168.1.53", NetUtil.getDns1());
        assertEquals("192.168.1.54", NetUtil.getDns2());
    }

    @Test
    public void dialEndsWhilePppdKeepsRestarting() throws Exception {
        DeviceStandIn.init();
        Results results = new Results();
        assertFalse(NetUtil.dialPppoe("user", "secret", results));
        DeviceStandIn.waitFor("dialing", 10, () -> NetUtil.getNetState() == 2);
        // init keeps restarting pppd after it ended on a dropped link (16): the state stays -1
        NetUtils.setSysProp("init.svc.pppd_aim_pppoe", "restarting");
        NetUtils.setSysProp("net.gprs.ppp-exit", "16");
        // Stopping pppd while its properties say restarting must still end the dial, within 60 s.
        CommShell.execRootShell("stop pppd_aim_pppoe", null);

        assertEquals("162/-1", results.next(60));
    }

    @Test
    public void leaseWithoutDnsEndsDhcpWithTheAddress() throws Exception {
        DeviceStandIn.init();
        Files.write(Paths.get(System.getenv("DEVICE_STATE"), "dhcp.conf"),
                "dns1=\ndns2=\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        Results results = new Results();
        NetworkWaiter.startInBackground(results);
        assertEquals("163/0", results.next(20));
        assertEquals("192.168.1.100", NetUtil.getIpAddress());
    }

    @Test
    public void gatewayOffTheLanIsNotReportedSet() throws Exception {
        DeviceStandIn.init();
        Results results = new Results();
        NetworkWaiter.startInBackground(results);
        assertEquals("163/0", results.next(20));

        assertFalse(NetUtil.setDefaultGateway("10.0.0.1"));
    }
}
