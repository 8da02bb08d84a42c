package com.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.example.speed.NetUtils;
import com.net.shell.BroadcastIntent;
import com.net.shell.CommShell;

import org.junit.Test;

import wifi.soft.com.wifiassistant.AppTestBase;

/**
 * The rules that device control rests on, against the device stand-in: model mapping, busybox ifconfig and route
 * once the route and the LAN are closed, the PPPoE state and exit code, and the shell quoting of
 * credentials and broadcasts.
 */
public class SystemControlRulesTest extends AppTestBase {

    /**
     * Re-inits with the three properties and checks the detected model; a null model means
     * getInstance must return null, and which labels any failure.
     */
    private static void detects(String name, String label, String brand, ProductModel model, ChipType chip)
            throws Exception {
        DeviceStandIn.init("ro.product.name=" + name, "pt.label=" + label, "ro.product.brand=" + brand);
        String which = name + "/" + label + "/" + brand;
        SystemControl control = SystemControl.getInstance();
        if (model == null) {
            assertNull(which, control);
        } else {
            assertEquals(which, model, control.productModel);
        }
        // The chip is checked even when there is no instance, where it must be Unknown.
        assertEquals(which, chip, SystemControl.getChipType());
    }

    @Test
    public void modelComesFromNameThenLabelThenBrand() throws Exception {
        detects("ST306", "", "Senter", ProductModel.ST306, ChipType.MSM7625);
        // Lowercase names are expected to map the same as uppercase ones.
        detects("st306b", "", "Senter", ProductModel.ST306B, ChipType.MSM7627);
        detects("ST307", "", "Senter", ProductModel.ST307, ChipType.MSM7627);
        detects("xst308", "", "Senter", ProductModel.ST317, ChipType.MSM8625);
        detects("ST309", "", "Senter", ProductModel.ST317, ChipType.MSM8625);
        detects("ST317", "", "", ProductModel.ST317, ChipType.MSM8625);
        detects("st907", "", "", ProductModel.ST907, ChipType.MSM8625);
        detects("ST327", "", "", ProductModel.ST327, ChipType.MSM8916);
        // PDA_ names go by pt.label, other names by their label's ST-T1 / ST-4
        detects("PDA_X", "ST-317", "", ProductModel.ST317, ChipType.MSM8625);
        detects("Other", "st-t1", "", ProductModel.ST907, ChipType.MSM8625);
        detects("Other", "ST-400", "", ProductModel.ST327, ChipType.MSM8916);
        // otherwise the vendor's brand alone runs in the compatible mode (ST327's control)
        detects("PDA_X", "ST-9", "Senter", ProductModel.Unknown, ChipType.MSM8916);
        // A brand with surrounding spaces and in lowercase still counts as the vendor's.
        detects("Other", "", " senter ", ProductModel.Unknown, ChipType.MSM8916);
        // With an unknown brand there is no instance and the chip is Unknown.
        detects("PDA_X", "ST-9", "Acme", null, ChipType.Unknown);
        detects("Other", "", "Acme", null, ChipType.Unknown);
    }

    @Test
    public void closedRouteAndLanLeaveNothingToParseForEth0() throws Exception {
        DeviceStandIn.init();
        SystemControl.getInstance();
        SystemControl.startDhcp();
        // Waits for a lease so that the closes below have an address and a gateway to clear.
        DeviceStandIn.waitFor("the lease", 10, () -> !NetUtil.getIpAddress().isEmpty());

        SystemControl.closeDefaultRoute();
        assertEquals("", NetUtil.getGateway());
        // with the card off, ifconfig only complains
        SystemControl.closeLan();
        assertEquals("", NetUtil.getIpAddress());
        assertEquals("", NetUtil.getNetmask());
    }

    @Test
    public void pppoeStateAndExitCodeComeFromTheProperties() throws Exception {
        DeviceStandIn.init();
        SystemControl.getInstance();
        // Pairs of property value and expected state: empty reads as stopped (3), restarting as
        // -1.
        String[][] states = {{"running", "2"}, {"stopped", "3"}, {"", "3"}, {"restarting", "-1"}};
        for (String[] s : states) {
            NetUtils.setSysProp("init.svc.pppd_aim_pppoe", s[0]);
            assertEquals(s[0], Integer.parseInt(s[1]), SystemControl.getPppoeState());
        }
        // An empty or negative exit code reads as 0.
        String[][] codes = {{"19", "19"}, {"", "0"}, {"-1", "0"}};
        for (String[] c : codes) {
            NetUtils.setSysProp("net.gprs.ppp-exit", c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), SystemControl.getPppoeExitCode());
        }
    }

    @Test
    public void credentialsAndBroadcastExtrasReachTheShellAsLiteralWords() throws Exception {
        DeviceStandIn.init();
        SystemControl.getInstance();
        // Strings with quotes and command substitution, used to check that they stay literal.
        SystemControl.setCredentials("it's", "$(setprop pwned 1)'; setprop pwned 2; '");
        CommShell.sendBroadcast(new BroadcastIntent().setAction("com.senter.lanoper")
                .putExtra("closelan", "it's $(setprop pwned 3)"));

        // A single quote inside a word is written as '\'' (close the quote, escaped quote,
        // reopen), and $(...) stays inside single quotes.
        assertEquals("am broadcast '-a' 'com.senter.lanoper' '--es' 'closelan' 'it'\\''s $(setprop pwned 3)'\n",
                DeviceStandIn.read("broadcasts"));
        // nothing inside the quotes ran
        assertFalse(DeviceStandIn.read("commands.log").contains("setprop 'pwned'"));
    }
}
