/*
 * Serializable record for a picture group: id, name, image count, description, style flag, link
 * and an extra image, all as Strings. Only beautifulImg has a setter; the constructor fixes
 * everything else.
 */
package com.calnelor.wallpaper.entities;

import java.io.Serializable;

/**
 * 图集实体类
 */
public class PicGroupStruc implements Serializable {

	private static final long serialVersionUID = 4869799715159682314L;

	/**
	 * 组图的id
	 */
	private String id;

	/**
	 * 组图的名字
	 */
	private String name;

	/**
	 * 组图下属图像的数目
	 */
	private String imgescount;

	/**
	 * 组图的描述
	 */
	private String description;

	/**
	 * 组图的类别,0表示是3D渲染的风格，1表示接近原版图片风格
	 */
	private String whetherlight;

	/**
	 * 图片链接
	 */
	private String phourl;

	/**
	 * 美女图片
	 */
	private String beautifulImg;

	public String getBeautifulImg() {
		return beautifulImg;
	}

	public void setBeautifulImg(String beautifulImg) {
		this.beautifulImg = beautifulImg;
	}

	/**
	 * Takes seven String arguments in the order id, name, imgescount, description, whetherlight,
	 * phourl, beautifulImg. The compiler cannot catch two of them swapped.
	 */
	public PicGroupStruc(String id, String name, String imgescount,
			String description, String whetherlight, String phourl,
			String beautifulImg) {
		this.id = id;
		this.name = name;
		this.imgescount = imgescount;
		this.description = description;
		this.whetherlight = whetherlight;
		this.phourl = phourl;
		this.beautifulImg = beautifulImg;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgescount() {
		return imgescount;
	}

	public String getDescription() {
		return description;
	}

	public String getWhetherlight() {
		return whetherlight;
	}

	public String getPhourl() {
		return phourl;
	}
}
