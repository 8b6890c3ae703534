/*
 * Serializable, read-only record for a home page gallery entry. Every value is held as a String,
 * sizes and time included.
 */
package com.calnelor.wallpaper.entities;

import java.io.Serializable;

/**
 * 图集首页实体类
 */
@SuppressWarnings("serial")
public class HomePageStruc implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 图集ID
	 */
	private String id;

	/**
	 * 图集描述
	 */
	private String description;

	/**
	 * 轮换时间
	 */
	private String continuetime;

	/**
	 * 图集封面图片宽度
	 */
	private String width;

	/**
	 * 图集封面图片高度
	 */
	private String high;

	/**
	 * 图集分类
	 */
	private String category;

	/**
	 * 图集连接
	 */
	private String phourl;

	/**
	 * All seven parameters are Strings in the order id, description, continuetime, width, high,
	 * category, phourl. The compiler cannot catch two swapped arguments.
	 */
	public HomePageStruc(String id, String description, String continuetime,
			String width, String high, String category, String phourl) {
		this.id = id;
		this.description = description;
		this.continuetime = continuetime;
		this.width = width;
		this.high = high;
		this.category = category;
		this.phourl = phourl;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getContinuetime() {
		return continuetime;
	}

	public String getWidth() {
		return width;
	}

	public String getHigh() {
		return high;
	}

	public String getCategory() {
		return category;
	}

	public String getPhourl() {
		return phourl;
	}
}
