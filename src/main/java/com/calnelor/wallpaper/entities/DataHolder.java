/*
 * Gathers four ImageViews, an Intent, a TabHost, an icon URL with its ImageView, a local icon path
 * and a BaseAdapter so they can be passed around as one object. Every field starts null and
 * changes only through its own setter. No method checks one field or links it to another.
 */
package com.calnelor.wallpaper.entities;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TabHost;

public class DataHolder {

	private ImageView settings;
	private ImageView myBookmarks;
	private ImageView myMagazines;
	private ImageView magazineStore;

	private Intent intent;

	private TabHost tabHost;

	/**
	 * iconUrl, iconImageView and localIconImagePath are stored independently; setting one does not
	 * update the others.
	 */
	private String iconUrl;

	private ImageView iconImageView;

	private String localIconImagePath;

	/**
	 * The adapter is held by reference, so whoever calls the getter shares the same instance the
	 * setter received.
	 */
	private BaseAdapter baseAdapter;

	public ImageView getMagazineStore() {
		return magazineStore;
	}

	public void setMagazineStore(ImageView imageView) {
		magazineStore = imageView;
	}

	public ImageView getMyMagazines() {
		return myMagazines;
	}

	public void setMyMagazines(ImageView imageView) {
		myMagazines = imageView;
	}

	public ImageView getMyBookmarks() {
		return myBookmarks;
	}

	public void setMyBookmarks(ImageView imageView) {
		myBookmarks = imageView;
	}

	public ImageView getSettings() {
		return settings;
	}

	public void setSettings(ImageView imageView) {
		settings = imageView;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public TabHost getTabHost() {
		return tabHost;
	}

	public void setTabHost(TabHost tabHost) {
		this.tabHost = tabHost;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public ImageView getIconImageView() {
		return iconImageView;
	}

	public void setIconImageView(ImageView iconImageView) {
		this.iconImageView = iconImageView;
	}

	public String getLocalIconImagePath() {
		return localIconImagePath;
	}

	public void setLocalIconImagePath(String localIconImagePath) {
		this.localIconImagePath = localIconImagePath;
	}

	public BaseAdapter getBaseAdapter() {
		return baseAdapter;
	}

	public void setBaseAdapter(BaseAdapter baseAdapter) {
		this.baseAdapter = baseAdapter;
	}
}
