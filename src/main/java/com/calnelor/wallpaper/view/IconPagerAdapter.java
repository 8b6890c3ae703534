package com.calnelor.wallpaper.view;

public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * Path-string alternative to getIconResId for the same page index.
	 */
	String getIconImageAssertPath(int index);

	/**
	 * Get the number of pages in the adapter.
	 */
	int getCount();
}
