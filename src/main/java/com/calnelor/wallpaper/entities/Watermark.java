/*
 * Public-field holder tying a SucaiBean to a material path, a layer position and a type.
 */
package com.calnelor.wallpaper.entities;

/**
 * 水印
 */
public class Watermark {
	public SucaiBean sucai;
	/**
	 * 素材路径
	 */
	public String assertpath;
	/**
	 * 0代表底层，1代表最上层
	 */
	public int assertPosition;
	/**
	 * 0代表默认的ziti
	 */
	public int type;

}
