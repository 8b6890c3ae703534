/*
 * Holds a mutable static list of five device model strings, filled once when the class is first
 * loaded.
 */
package com.calnelor.wallpaper.utils;

import java.util.ArrayList;

/**
 * 功能：记录需要特殊处理的设备型号标识
 */
public class SpecialDevice {
	
	public static ArrayList<String> specialDevices=new ArrayList<String>();
	static{
		specialDevices.add("LT26ii");
		specialDevices.add("GT-N7102");
		specialDevices.add("GT-I9220");
		specialDevices.add("SCH-I959");
		specialDevices.add("GT-I9300");
	}
}
