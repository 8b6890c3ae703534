/*
 * Holds a title, content, image URL and Bitmap for one placard. Unlike the neighbouring records it
 * is not Serializable, and its package-private fields are writable from the same package.
 */
package com.calnelor.wallpaper.entities;

import android.graphics.Bitmap;

/**
 * 轮播广告结构
 */
public class PlacardStruc {
	String title;
	String content;
	String imgUrl;
	Bitmap bitmap;

	public PlacardStruc(String title, String content, String imgUrl, Bitmap bitmap) {
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
		this.bitmap = bitmap;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
