/*
 * Static wrappers over the com.net NetUtil, NetworkWaiter and SystemControl calls that bring up
 * the wired link. dial and startDhcp register a new NotifyChecker as listener, so outcomes land in
 * its static fields rather than in a return value. getPppoestate returns NetUtil's net state,
 * where Speed treats 1 as dialled.
 */
package com.example.speed;

import android.app.Activity;
import android.util.Log;

import com.net.NetUtil;
import com.net.NetworkWaiter;
import com.net.SystemControl;

public class PPPOE extends Activity {
	public static void dial(String account, String passwd) {
		NetUtil.dialPppoe(account, passwd, new NotifyChecker());
	}
	
	public static boolean isConnected() {
		SystemControl.getInstance();
		return SystemControl.isEth0Up();		
	}

	public static void stopDhcp() {
		NetworkWaiter.waitLinkDown();
	}	
	
	public static void startNetCard() {
		NetworkWaiter.waitLinkUp();
		SystemControl.getInstance();
		Log.i("startNetCard", "---->"+SystemControl.isEth0Up());
	}
	
	public static void startDhcp() {
		Log.i("startDhcp", "---->startDhcp");
		NetworkWaiter.startInBackground(new NotifyChecker());

		
	}
	
	public static void hangUp() {
		NetUtil.hangUpPppoe();
	}
	public static int getPppoestate() {
		return NetUtil.getNetState();
	}

}
