package com.net;

/**
 * pppoe操作基类
 */
public abstract class PppoeTaskBase {

}
