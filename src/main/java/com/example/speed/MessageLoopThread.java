/*
 * Background thread that wakes about once a second and posts a message with what = 3 to the Speed
 * handler, stopping once the shared done flag reads true.
 */
package com.example.speed;

import android.os.Message;
import android.util.Log;

public final class MessageLoopThread extends Thread {
    private Speed speed;

    public MessageLoopThread(Speed speed) {
        this.speed = speed;
    }

    @Override
    public final void run() {
        // Posts an update message every second until the test is marked done
        while (!this.speed.speedState.done.booleanValue()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.i("str", "sleeptime 异常");
            }
            Message message = new Message();
            message.what = 3;
            this.speed.handler.sendMessage(message);
        }
    }
}
