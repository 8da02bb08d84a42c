/*
 * Static entry points that bring the network card up or down through NetUtil.prepareNet, either
 * blocking or on a NetConfigThread given a ResultListener. Both blocking calls return false when
 * the wait is interrupted.
 */
package com.net;

import com.net.callback.ResultListener;

/**
 * <p>
 * 开关网卡的公开类
 * </p>
 */
public class NetworkWaiter {

    NetworkWaiter(String path) {

    }

    /*
     *
     * 开启网卡并阻塞等待
     */
    public static boolean waitLinkUp() {
        try {
            return NetUtil.prepareNet(true);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * 在后台线程中执行，结果通过回调返回
     */
    public static boolean startInBackground(ResultListener callback) {

        NetConfigThread worker = new NetConfigThread(callback);
        worker.start();

        // Returns right after starting the thread, so this false does not reflect the outcome.
        return false;
    }

    /*
     *
     * 关闭网卡并阻塞等待
     */
    public static boolean waitLinkDown() {

        boolean isDown = false;
        try {
            isDown = NetUtil.prepareNet(false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return isDown;

    }

}
