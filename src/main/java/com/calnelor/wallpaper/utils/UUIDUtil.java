/*
 * Returns a random UUID as its standard 36-character hyphenated text.
 */
package com.calnelor.wallpaper.utils;

import java.util.UUID;

public class UUIDUtil {

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}
}
