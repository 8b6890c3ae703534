/*
 * Reduces a place name to a short city name. A list of region names is matched by substring in
 * order; otherwise a trailing "市" is stripped; otherwise the result is null. Any result is cut to
 * four characters.
 */
package com.calnelor.wallpaper.utils;

public class CityUtil {
	/**
	 * cityName must not be null, since contains would throw on it.
	 */
	public static String getCityName(String cityName) {
		String city = null;
		if (cityName.contains("哈密")) {
			city = "哈密";
		} else if (cityName.contains("和田")) {
			city = "和田";
		} else if (cityName.contains("伊犁")) {
			city = "伊犁";
		} else if (cityName.contains("塔城")) {
			city = "塔城";
		} else if (cityName.contains("台湾")) {
			city = "台湾";
		} else if (cityName.contains("伊犁")) {
			city = "伊犁";
		} else if (cityName.contains("香港")) {
			city = "香港";
		} else if (cityName.contains("澳门")) {
			city = "澳门";
		} else if (cityName.contains("伊犁")) {
			city = "伊犁";
		} else if (cityName.contains("黔西南")) {
			city = "黔西南";
		} else if (cityName.contains("黔东南")) {
			city = "黔东南";
		} else if (cityName.contains("日喀则")) {
			city = "日喀则";
		} else if (cityName.contains("吐鲁番")) {
			city = "吐鲁番";
		} else if (cityName.contains("阿克苏")) {
			city = "阿克苏";
		} else if (cityName.contains("阿勒泰")) {
			city = "阿勒泰";
		} else if (cityName.contains("大兴安岭")) {
			city = "大兴安岭";
		} else if (cityName.contains("西双版纳")) {
			city = "西双版纳";
		} else if (cityName.contains("博尔塔拉")) {
			city = "博尔塔拉";
		} else if (cityName.contains("巴音郭楞")) {
			city = "巴音郭楞";
		}
		// "北京市" becomes "北京", while "朝阳区" matches nothing and returns null.
		if (null==city) {
			int lastIndex = cityName.lastIndexOf("市");
			if (lastIndex >= 0 && lastIndex == (cityName.length() - 1)) {
				city = cityName.substring(0, lastIndex);
			}
		}
		// For example, "乌鲁木齐市" becomes "乌鲁木齐"; a longer prefix would be cut to its first four
		// characters.
		if (null!=city && city.length()>4) {
			city = city.substring(0, 4);
		}
		return city;
	}
}
