/*
 * Pairs a path string with a SucaiBean; both fields are public and start null.
 */
package com.calnelor.wallpaper.entities;

public class Tiezhi {

	public String path;
	public SucaiBean sucai;
}
