/*
 * Hashes a string to MD5 hex text.
 */
package com.calnelor.wallpaper.utils;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * 32 lowercase hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Writes the high then the low nibble of each byte, masked so negative bytes work,
				// e.g. -1 gives ff.
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
