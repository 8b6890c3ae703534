/*
 * Serializable record pairing a log file path with its upload state; both can be changed through
 * setters.
 */
package com.calnelor.wallpaper.entities;

import java.io.Serializable;

/**
 * 日志更新实体
 */
public class LogEntity implements Serializable {

	/**
	 * Stores both values as given; uploadState is not checked against the documented states.
	 */
	public LogEntity(String filePath, int uploadState) {
		super();
		this.filePath = filePath;
		this.uploadState = uploadState;
	}

	private static final long serialVersionUID = -4253510261223524839L;

	/**
	 * 文件路径
	 */
	private String filePath;

	/**
	 * 上传状态
	 * 0 未上传
	 * 2 上传成功
	 * 1正在上传
	 */
	private int uploadState;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}
}
