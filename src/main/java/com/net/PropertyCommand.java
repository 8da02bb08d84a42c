package com.net;

/*
 * <p>
 * 系统属性shell命令
 * <p/>
 * 
 */
public final class PropertyCommand {
	/*
	 * <p>
	 * 获取系统属性的shell命令
	 */
	public static String GETPROP = "getprop";

}
