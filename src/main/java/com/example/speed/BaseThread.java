/*
 * Empty abstract Thread subclass that the probe, launcher and network-status threads extend.
 */
package com.example.speed;

public abstract class BaseThread extends Thread{

}
