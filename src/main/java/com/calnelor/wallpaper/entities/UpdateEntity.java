package com.calnelor.wallpaper.entities;

import java.io.Serializable;

/**
 * 升级信息
 */
public class UpdateEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 0 不升级，1 可选升级，2 强制升级 */
	private int update;
	private String url;
	private String version;
	private String pSize;
	private String description;
	private String expireDays;

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getpSize() {
		return pSize;
	}

	public void setpSize(String pSize) {
		this.pSize = pSize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExpireDays(String expireDays) {
		this.expireDays = expireDays;
	}
}
