/*
 * Abstract PagerAdapter base that holds two optional click callbacks, one for a TextView in a page
 * and one for a whole page view. Subclasses invoke them with the page position. The setters only
 * store the callbacks, and either may remain null.
 */
package com.calnelor.wallpaper.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.TextView;

public abstract class WStatePagerAdapter extends PagerAdapter {

	public interface OnTextViewOnClickListener {
		public void onClickListener(int position, TextView view);
	}
	
	public interface OnViewPagerOnClickListener {
		public void onViewPagerClickListener(int position, View view);
	}
	
	/**
	 * Null until the matching setter is called, so subclasses must check before calling.
	 */
	protected OnTextViewOnClickListener onTextViewOnClickListener;
	protected OnViewPagerOnClickListener onViewPagerOnClickListener;

	public void setOnTextViewOnClickListener(
			OnTextViewOnClickListener onTextViewOnClickListener) {
		this.onTextViewOnClickListener = onTextViewOnClickListener;
	}
	
	public void setOnViewPagerOnClickListener(OnViewPagerOnClickListener onViewPagerOnClickListener) {
		this.onViewPagerOnClickListener = onViewPagerOnClickListener;
	}
}
