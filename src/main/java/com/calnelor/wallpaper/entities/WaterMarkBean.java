/*
 * Public-field holder for a path, width, height, text flag, two float corner arrays and a layer
 * property.
 */
package com.calnelor.wallpaper.entities;

public class WaterMarkBean {

	public String path;
	public int width;
	public int height;
	public boolean hasText;
	public float[] left_top;
	public float[] right_bottom;
	/**
	 * 0代表底层，1代表最上层
	 */
	public int property;
}
