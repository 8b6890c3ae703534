package com.calnelor.wallpaper.entities;

/**
 * 开关切换
 */
public class Switch {
	/**
	 * Public fields, and switchFlag is 0 until it is set.
	 */
	public String id;
	/**
	 * 开关切换
	 */
	public int switchFlag;
}
