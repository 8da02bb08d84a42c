package com.net;

/*
 *此类封装和系统系统操作
 *比如开关网卡，启动PPPOE，停止PPPOE 等操作；
 *该类需要 ROOT 权限；
 */
interface SystemControlOps {
	/**
	 * <p/>
	 * 打开网卡电源并启动网卡;注意，由于可能该函数内部执行了一些复杂操作（各个网卡不同），可能会慢于手工直接操作，建议初步调试好后适当调整延时
	 */

	void openLan();

	/**
	 * 设置PPPoE的用户名和密码；
	 *
	 * @param username
	 * @param password
	 */
	void setCredentials(String username, String password);

	/**
	 * <p/>
	 * 关闭网卡电源并停止网卡
	 */
	void closeLan();

	/**
	 * <p/>
	 * 启动PPPOE进行拨号功能
	 */
	void startPppoe();

	/**
	 * <p/>
	 * 停止PPPOE拨号
	 */
	void stopPppoe();

	/**
	 * <p/>
	 * 启动DHCP，进行动态获取IP地址
	 */
	void startDhcp();

	/**
	 * <p/>
	 * 获取PPPoE状态：1 已连接，2 拨号中，3 已停止，-1 未知
	 */
	int getPppoeState();

	/**
	 * <p/>
	 * 检查网卡是否可用
	 */
	boolean isEth0Up();

	/**
	 * <p/>
	 * 获取PPPoE拨号后的返回码，用于判断PPPoE拨号失败的具体原因
	 */
	int getPppoeExitCode();
}
