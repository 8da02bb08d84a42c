/*
 * Timer task that stores the result of Speed.ping() in the static Speed.status, then posts what =
 * 5 to the Speed handler, so the handler sees the new status.
 */
package com.example.speed;

import android.os.Message;

import java.util.TimerTask;

public final class StatusTimerTask extends TimerTask {
    private Speed speed;

    public StatusTimerTask(Speed speed) {
        this.speed = speed;
    }

    @Override
    public final void run() {
        Speed.status = Speed.ping();
        Message message = new Message();
        message.what = 5;
        this.speed.handler.sendMessage(message);
    }
}
