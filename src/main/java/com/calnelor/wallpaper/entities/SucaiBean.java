/*
 * Plain record of one SUCAI_DB row as SucaiDbUtil maps it. toString prints only the id, position
 * and image and text sizes, and omits the URLs and time.
 */
package com.calnelor.wallpaper.entities;

public class SucaiBean {

	public String playId;
	public String categoryId;
	public String id;
	public int width;
	public int height;
	public double x;
	public double y;
	public double texthight;
	public double textwidth;
	public String publishtime;
	public String previewurl;
	public String phourl;
	public int whethertext;

	@Override
	public String toString() {
		return "id=" + id + " x=" + x + " y=" + y + "   width" + width
				+ "  height=" + height + " texthight=" + texthight
				+ " textwidth" + textwidth;
	}
}
