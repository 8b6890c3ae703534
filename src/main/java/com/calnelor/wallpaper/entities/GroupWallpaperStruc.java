/*
 * Serializable record for one picture in a set. The constructor sets its id, like count, width,
 * height, publish time and link. Afterwards only likecount, the click flag and the download count
 * can change.
 */
package com.calnelor.wallpaper.entities;

import java.io.Serializable;

/**
 * 套图实体类
 */
@SuppressWarnings("serial")
public class GroupWallpaperStruc implements Serializable {

	private static final long serialVersionUID = 9204603864229953604L;

	/** 图片标志 */
	private String id;

	/** 喜欢数 */
	private String likecount;

	/** 图片宽度 */
	private int width;

	/** 图片高度 */
	private int high;

	/** 发布时间 */
	private String publishtime;

	/** 图片链接 */
	private String phourl;

	/**
	 * The constructor does not set this; it starts false and changes only through setClicked.
	 */
	private boolean isClicked = false;

	/**
	 * Starts at 0 and is filled later through setDownloadCount, separately from the constructor
	 * values.
	 */
	private int downloadCount;

	public GroupWallpaperStruc(String id, String likecount, int width,
			int high, String publishtime, String phourl) {
		this.id = id;
		this.high = high;
		this.width = width;
		this.likecount = likecount;
		this.phourl = phourl;
		this.publishtime = publishtime;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public void setDownloadCount(int count) {
		downloadCount = count;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public String getId() {
		return id;
	}

	public String getLikecount() {
		return likecount;
	}

	public void setLikecount(String likecount) {
		this.likecount = likecount;
	}

	public int getWidth() {
		return width;
	}

	public int getHigh() {
		return high;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public String getPhourl() {
		return phourl;
	}
}
