/*
 * Holds the fixed customer ID as a string constant.
 */
package com.calnelor.wallpaper.constant;

public class Logo {

	/**
	 * 客户ID标识
	 */
	public static final String CUSTOMER_ID = "873";
}
