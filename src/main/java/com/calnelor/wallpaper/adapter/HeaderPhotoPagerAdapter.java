/*
 * Pager adapter type combining saved-state paging with per-page icon paths.
 */
package com.calnelor.wallpaper.adapter;

import com.calnelor.wallpaper.view.IconPagerAdapter;

public abstract class HeaderPhotoPagerAdapter extends WStatePagerAdapter
        implements IconPagerAdapter{}
