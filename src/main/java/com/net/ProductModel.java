package com.net;

/*
 *产品型号枚举类
 *
 */

public enum ProductModel {
	
	/*<p>
	 * 未知型号
	 * */
	Unknown,
	
	/*
	 * <p>
	 * ST306 命名的; MSM7625芯片
	 */
	ST306,
	/*
	 * <p>
	 * ST306B 命名的; MSM7627芯片
	 */
	ST306B,
	/*
	 * <p>
	 * ST307 命名的; MSM7627芯片
	 */
	ST307,
	/*
	 * <p>
	 * ST317 命名的; MSM8625芯片
	 */
	ST317,
	/*
	 * <p>
	 * ST907 命名的; MSM8625芯片
	 */
	ST907,
	/*
	 * <p>
	 * ST327 命名的; MSM8916芯片
	 */
	ST327
	
}
