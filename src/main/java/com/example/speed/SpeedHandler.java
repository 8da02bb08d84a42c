/*
 * Runs Speed.sample for each message 3 on the Looper of the thread that constructed Speed; message
 * 5 and all others are ignored.
 */
package com.example.speed;

import android.os.Handler;
import android.os.Message;

final class SpeedHandler extends Handler {
	private Speed speed;

	SpeedHandler(Speed speed) {
		this.speed = speed;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 3: // 速度
			speed.sample();
			break;
		case 5: // 状态改变
			break;
		default:
			break;

		}
	}
}
