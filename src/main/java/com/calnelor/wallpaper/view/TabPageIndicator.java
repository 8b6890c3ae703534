/*
 * Keeps a scrollable row of square tabs in step with a ViewPager. setViewPager makes this view the
 * pager's page listener and rebuilds the tabs from the pager's IconPagerAdapter: an optional text
 * tab tagged SUCAIKU_TAB comes first, then one icon tab per page, tagged with its page index. Tab
 * clicks move the pager. Page changes from either side go through select, which highlights the tab
 * whose tag matches and centres it. Page events are passed on to the listener given to
 * setOnPageChangeListener.
 */
package com.calnelor.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A sideways row of page icons, decoded from IconPagerAdapter.getIconImageAssertPath (an asset
 * path, or a file path when it starts with "/"). A tap selects the page; with the material
 * library on, a first tab calls onSucaikuClick.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);

		void onSucaikuClick();
	}

	/**
	 * Half-transparent white is drawn behind the selected tab.
	 */
	private static final int SELECTED_COLOR = 0x80FFFFFF;
	/**
	 * Tag of the extra text tab; -1 matches no page index, so select never highlights that tab.
	 */
	private static final int SUCAIKU_TAB = -1;
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnTabReselectedListener tabReselectedListener;
	private boolean hasSucaiku;
	/**
	 * Tab edge in pixels (60 dp), set in init; it is also the target size when icons are decoded.
	 */
	private int tabSize;

	private final OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// addTab set this tag to either a page index or SUCAIKU_TAB.
			int index = (Integer) v.getTag();
			if (index == SUCAIKU_TAB) {
				if (tabReselectedListener != null) {
					tabReselectedListener.onSucaikuClick();
				}
				return;
			}
			// Read before setCurrentItem, so a tap on the page already shown is reported as a
			// reselect rather than a change.
			int old = viewPager.getCurrentItem();
			setCurrentItem(index);
			if (old == index && tabReselectedListener != null) {
				tabReselectedListener.onTabReselected(index);
			}
		}
	};

	public TabPageIndicator(Context context) {
		super(context);
		init(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		tabSize = (int) (60 * getResources().getDisplayMetrics().density);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setHasSucaiku(boolean hasSucaiku) {
		this.hasSucaiku = hasSucaiku;
		// Before a pager is attached there is nothing to rebuild; setViewPager rebuilds later and
		// reads the flag then.
		if (viewPager != null) {
			notifyDataSetChanged();
		}
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager != null && viewPager != view) {
			// Detaches from the previous pager so that it stops calling this view.
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		if (hasSucaiku) {
			TextView sucaiku = new TextView(getContext());
			sucaiku.setText("素材库");
			sucaiku.setTextColor(Color.WHITE);
			sucaiku.setGravity(Gravity.CENTER);
			addTab(sucaiku, SUCAIKU_TAB);
		}
		// The pager's adapter has to be an IconPagerAdapter, or this cast throws.
		IconPagerAdapter adapter = viewPager == null ? null : (IconPagerAdapter) viewPager.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			icon.setPadding(4, 4, 4, 4);
			// A null decode result leaves the tab without an image.
			icon.setImageBitmap(decodeIcon(adapter.getIconImageAssertPath(i)));
			addTab(icon, i);
		}
		if (viewPager != null) {
			// Re-marks the current page, because the new tabs start unselected.
			select(viewPager.getCurrentItem());
		}
	}

	private void addTab(View tab, int index) {
		tab.setTag(index);
		tab.setFocusable(true);
		tab.setOnClickListener(tabClickListener);
		// Every tab is a tabSize square; e.g. at density 2 each tab is 120 px.
		tabLayout.addView(tab, new LinearLayout.LayoutParams(tabSize, tabSize));
	}

	private Bitmap decodeIcon(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			decode(path, options);
			// Shrinks by the shorter side over the tab size, rounded down, with at least 1. For
			// example, a 600x400 image with tabSize 120 gives 400/120 = 3, which BitmapFactory
			// rounds down to the power of two 2.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / tabSize);
			options.inJustDecodeBounds = false;
			return decode(path, options);
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		if (path.startsWith("/")) {
			// A path that starts with / is read as a file; any other path is opened as an asset.
			return BitmapFactory.decodeFile(path, options);
		}
		InputStream in = getContext().getAssets().open(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is closed after the decode, whether it succeeded or not.
			in.close();
		}
	}

	/** Marks the page's tab and scrolls it into the middle. */
	private void select(int item) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			final View tab = tabLayout.getChildAt(i);
			// The text tab's tag -1 never equals a page, so only icon tabs can be marked.
			boolean selected = (Integer) tab.getTag() == item;
			tab.setSelected(selected);
			tab.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
			if (selected) {
				// Posted so that the scroll uses the tab's position after any pending layout; just
				// after notifyDataSetChanged, the new tabs are not yet laid out.
				post(new Runnable() {

					@Override
					public void run() {
						// Centres the tab; e.g. a tab with left 600 and width 120 in a 360 wide
						// strip scrolls to 480. HorizontalScrollView clamps the value to its
						// range.
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs a pager that was set through setViewPager first.
		viewPager.setCurrentItem(item);
		// Marks the tab here as well as in onPageSelected, so the highlight follows even when the
		// pager raises no page-change event.
		select(item);
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes on the pager land here, so the highlight follows the pager.
		select(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
