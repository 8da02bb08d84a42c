/*
 * Application object that holds the state shared by one speed test: the host, port and pending
 * lists, the result strings and times, and the done flag and byte volume that threads read.
 */
package com.example.speed;

import android.app.Application;

import java.io.Serializable;
import java.util.ArrayList;

public final class SpeedApp extends Application implements Serializable {
    public ArrayList pendingList;
    public ArrayList portList;
    public ArrayList hostList;
    public String speed;
    /**
     * Starts true, so MessageLoopThread posts nothing until a test sets it to false.
     */
    public volatile Boolean done = true;
    public volatile long fileVolume = 0;
    public long startTime = 0;
    public String beginTime = "";
    public String endTime = "";
    public String maxSpeed;

    public SpeedApp() {
        this.hostList = new ArrayList();
        this.portList = new ArrayList();
        this.pendingList = new ArrayList();
    }
}
