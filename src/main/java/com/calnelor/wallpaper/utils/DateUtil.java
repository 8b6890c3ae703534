package com.calnelor.wallpaper.utils;

import com.calnelor.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Today's date (or time) in the format of the watermark date view with that id, e.g.
	 * edit_date_dot gives "2013.08.19" and edit_date_short_china "08月19日".
	 */
	public static String getCurrentDate(int viewId) {
		String pattern;
		if (viewId == R.id.edit_date_mid_line) {
			pattern = "yyyy-MM-dd";
		} else if (viewId == R.id.edit_date_oblique) {
			pattern = "yyyy/MM/dd";
		} else if (viewId == R.id.edit_date_short_dot) {
			pattern = "MM.dd";
		} else if (viewId == R.id.edit_date_short_mid_ling) {
			pattern = "MM-dd";
		} else if (viewId == R.id.edit_date_mm_day_slash) {
			pattern = "MM/dd";
		} else if (viewId == R.id.edit_date_short_china) {
			pattern = "MM月dd日";
		} else if (viewId == R.id.edit_date_week) {
			pattern = "EEEE";
		} else if (viewId == R.id.edit_date_time_hm) {
			pattern = "HH:mm";
		} else {
			pattern = "yyyy.MM.dd";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
