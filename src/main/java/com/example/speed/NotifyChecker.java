/*
 * Listener that records dial and DHCP outcomes in static fields Speed polls. pppoeState: -1
 * unknown, 0 dialled, 1 failed, 2 error; dhcpState: -1 unknown, 0 ok, 1 failed. Speed resets both
 * to -1 in exit_speed.
 */
package com.example.speed;

import com.net.callback.ResultListener;

public class NotifyChecker implements ResultListener {

	public static int pppoeState = -1;
	public static int dhcpState = -1;

	
	private static int dialOkState = 0;
	private static int dialFailedState = 1;
	public static int dialExceptionState = 2;
	public static int dialSuccessState = 0;
	
	public static int dhcpFailedState = 1;
	public static int getPPPOEState() {
		
		// A NetUtil net state of 2 overwrites pppoeState with 3 before it is returned.
		if(PPPOE.getPppoestate()==2)
		{
			pppoeState = 3;
		}
		
		return pppoeState;
	}

	public static int getDHCPState() {

		return dhcpState;
	}

	@Override
	public final void onResult(final int requestId, final int error) {

		switch (requestId) {
		case 162: // PPPoE拨号结果
			// Error 0 sets 0, -1 sets 1, any other code sets 2.
			switch (error) {
			case 0:
				System.out.println("-->拨号成功");
				pppoeState = dialOkState;

				break;
			case -1:
				pppoeState = dialFailedState;
				System.out.println("-->拨号失败");

				break;
			default:
				pppoeState = dialExceptionState;
				System.out.println("-->拨号异常");

				break;
			}
			
			break;
		case 163: // DHCP结果
			// Any nonzero DHCP error is recorded as 1.
			if (error == 0) {
				dhcpState = 0;
			} else {
				dhcpState = dhcpFailedState;
				System.out.println("-->DHCP失败");
			}
			break;
		default:
			System.out.println("-->未操作");
			break;
		}
	}
}
