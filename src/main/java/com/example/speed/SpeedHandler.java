package com.example.speed;

import android.os.Handler;
import android.os.Message;

final class SpeedHandler extends Handler {
	private Speed v;

	SpeedHandler(Speed v) {
		this.v = v;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 3: // 速度
			v.sample();
			break;
		case 5: { // 状态改变
			SpeedApp state = v.speedState;
			String statusString = Speed.status;
			break;
		}
		default:
			break;

		}
	}
}
