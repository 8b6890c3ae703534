/*
 * Serializable page record holding a list of GroupWallpaperStruc items plus a count, publish time
 * and id. The fields are public and also have getters. count is stored as given and is not derived
 * from the list size.
 */
package com.calnelor.wallpaper.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 精美套图首页实体类
 */

@SuppressWarnings("serial")
public class EliteWallpaperStruc implements Serializable {
	private static final long serialVersionUID = 6944985745575275528L;
	public ArrayList<GroupWallpaperStruc> wpaLists;
	public int count;
	public String publishTime;
	public int id;

	public EliteWallpaperStruc(ArrayList<GroupWallpaperStruc> wpaLists,
			int count, String publishTime, int id) {
		this.wpaLists = wpaLists;
		this.count = count;
		this.publishTime = publishTime;
		this.id = id;
	}

	public ArrayList<GroupWallpaperStruc> getWpaLists() {
		return wpaLists;
	}

	public int getCount() {
		return count;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public int getId() {
		return id;
	}
}
