/*
 * Mutable, serializable bean for an app entry: name, summary, title, thumbnail, download URL and
 * image URL as Strings, size as a float and score as an int. It has no constructor of its own. A
 * new object therefore starts with null strings and zero size and score until the setters fill it.
 */
package com.calnelor.wallpaper.entities;

import java.io.Serializable;

/**
 * 推广应用
 */
public class PushAppDetailInfo implements Serializable {

	private static final long serialVersionUID = 3200616715661565481L;
	/**
	 * 应用名字
	 */
	private String pushAppName;

	/**
	 * 应用描述
	 */
	private String pushAppSummary;

	/**
	 * app大小
	 */
	private float pushAppSize;

	/**
	 * 标题
	 */
	private String pushAppTitle;

	/**
	 * 应用icon url
	 */
	private String pushAppThumbUrl;

	/**
	 * 应用下载地址
	 */
	private String pushAppDownloadUrl;

	/**
	 * 应用捷图地址
	 */
	private String pushAppImageUrl;

	/**
	 * 应用分数
	 */
	private int pushAppScore;

	public String getPushAppName() {
		return pushAppName;
	}

	public void setPushAppName(String pushAppName) {
		this.pushAppName = pushAppName;
	}

	public String getPushAppSummary() {
		return pushAppSummary;
	}

	public void setPushAppSummary(String pushAppSummary) {
		this.pushAppSummary = pushAppSummary;
	}

	public String getPushAppImageUrl() {
		return pushAppImageUrl;
	}

	public void setPushAppImageUrl(String pushAppImageUrl) {
		this.pushAppImageUrl = pushAppImageUrl;
	}

	public float getPushAppSize() {
		return pushAppSize;
	}

	/**
	 * Stores the size exactly as given, with no unit conversion or range check.
	 */
	public void setPushAppSize(float pushAppSize) {
		this.pushAppSize = pushAppSize;
	}

	public String getPushAppTitle() {
		return pushAppTitle;
	}

	public void setPushAppTitle(String pushAppTitle) {
		this.pushAppTitle = pushAppTitle;
	}

	public String getPushAppThumbUrl() {
		return pushAppThumbUrl;
	}

	public void setPushAppThumbUrl(String pushAppThumbUrl) {
		this.pushAppThumbUrl = pushAppThumbUrl;
	}

	public String getPushAppDownloadUrl() {
		return pushAppDownloadUrl;
	}

	public void setPushAppDownloadUrl(String pushAppDownloadUrl) {
		this.pushAppDownloadUrl = pushAppDownloadUrl;
	}

	public int getPushAppScore() {
		return pushAppScore;
	}

	/**
	 * Accepts any int; no range is enforced on the score.
	 */
	public void setPushAppScore(int pushAppScore) {
		this.pushAppScore = pushAppScore;
	}

}
