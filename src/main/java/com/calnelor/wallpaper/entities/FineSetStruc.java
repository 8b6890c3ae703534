/*
 * Describes a picture set with string fields for counts, sizes, time and link, plus a photoList of
 * nested FineSetStruc items. The class has getters only, with no constructor or setters of its
 * own. Numeric values such as width and likecount stay Strings, so callers must parse them.
 */
package com.calnelor.wallpaper.entities;

import java.util.ArrayList;

/**
 * 套图实体类
 */
public class FineSetStruc {
	/**
	 * 所属列表ID
	 */
	private String listId;

	/**
	 * 套图列表
	 */
	private ArrayList<FineSetStruc> photoList;

	/**
	 * 喜欢总数
	 */
	private String likecount;

	/**
	 * 下载总数
	 */
	private String downloadcount;

	/**
	 * 图片宽
	 */
	private String width;

	/**
	 * 图片ID
	 */
	private String id;

	/**
	 * 图片高
	 */
	private String high;

	/**
	 * 发表时间
	 */
	private String publishtime;

	/**
	 * 图片连接
	 */
	private String phourl;

	public String getListId() {
		return listId;
	}

	public ArrayList<FineSetStruc> getPhotoList() {
		return photoList;
	}

	public String getLikecount() {
		return likecount;
	}

	public String getDownloadcount() {
		return downloadcount;
	}

	public String getWidth() {
		return width;
	}

	public String getId() {
		return id;
	}

	public String getHigh() {
		return high;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public String getPhourl() {
		return phourl;
	}
}
