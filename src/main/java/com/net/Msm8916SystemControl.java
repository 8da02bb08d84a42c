/*
 * Controls the network card through sysfs switch nodes under one device directory. openLan writes
 * 1 to five nodes, waits a fixed 5 s, then brings eth0 up and starts the openlan service. closeLan
 * writes 0 to three of those nodes and starts closelan.
 */
package com.net;

import android.os.SystemClock;

import com.net.shell.CommShell;

/*
 * <p>
 * MSM8916 网卡控制
 * </p>
 */

final class Msm8916SystemControl extends SystemControlAbstract {

	Msm8916SystemControl()
	{
		super();
		new ControlStub(Msm8916SystemControl.this);
	}


	@Override
	public void openLan() {
		CommShell.execRootShell("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_demo_otg_en", null);
		CommShell.execRootShell("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en", null);//bat open
		CommShell.execRootShell("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_switch", null);
		CommShell.execRootShell("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_lan_usb_switch", null);
		CommShell.execRootShell("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_lan_3v3_en", null);
		// Blocks the caller for a fixed 5 s after the node writes, before ifconfig brings eth0 up.
		SystemClock.sleep(5000);
		CommShell.execRootShell("busybox ifconfig eth0 up",null);
		CommShell.execRootShell("start openlan",null);
		new Exception("当前网卡未实现完整").printStackTrace();

	}

	@Override
	public void closeLan() {
		CommShell.execRootShell("echo 0 > /sys/devices/soc.0/xt_dev.68/xt_lan_usb_switch", null);
		CommShell.execRootShell("echo 0 > /sys/devices/soc.0/xt_dev.68/xt_lan_3v3_en", null);
		CommShell.execRootShell("echo 0 > /sys/devices/soc.0/xt_dev.68/xt_demo_otg_en", null);
		CommShell.execRootShell("start closelan",null);
		new Exception("当前网卡未实现完整").printStackTrace();
	}

}
