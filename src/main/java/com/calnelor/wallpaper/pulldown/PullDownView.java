package com.calnelor.wallpaper.pulldown;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a ScrollOverListView whose first header row is the pull-to-refresh header and whose
 * footer row is the "more" row. A pull past REFRESH_DIP calls onRefresh; a scroll that stops at
 * the bottom, or a tap on the footer, calls onMore.
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private static final int REFRESH_DIP = 50;
	private ScrollOverListView listView;
	private TextView headerText, footerText;
	private int refreshHeight;
	private OnPullDownListener onPullDownListener;
	private boolean refreshing, loadingMore, noMore, footerShown = true;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		refreshHeight = (int) (REFRESH_DIP * getResources().getDisplayMetrics().density);
		listView = new ScrollOverListView(context);
		listView.setOnScrollOverListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Each row is a box whose text is GONE when hidden, so the row takes no height.
		LinearLayout header = new LinearLayout(context);
		headerText = newText(context);
		header.addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerText.setVisibility(View.GONE);
		listView.addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = newText(context);
		footer.addView(footerText, new LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
		footerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		listView.addFooterView(footer, null, false);
		updateFooter();
	}

	private TextView newText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		return text;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		onPullDownListener = listener;
	}

	public ScrollOverListView getListView() {
		return listView;
	}

	private void setHeaderHeight(int height, String text) {
		headerText.getLayoutParams().height = height;
		headerText.setText(text);
		headerText.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		headerText.requestLayout();
	}

	@Override
	public void onPullDown(int distance) {
		if (!refreshing) {
			int height = distance / 2;
			setHeaderHeight(height, height >= refreshHeight ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public void onPullRelease() {
		if (refreshing) {
			return;
		}
		if (headerText.getVisibility() == View.VISIBLE
				&& headerText.getLayoutParams().height >= refreshHeight) {
			setRefreshing();
			if (onPullDownListener != null) {
				onPullDownListener.onRefresh();
			}
		} else {
			setHeaderHeight(0, "");
		}
	}

	@Override
	public void onBottom() {
		// Only when the list holds rows besides its header and footer.
		if (listView.getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount()) {
			loadMore();
		}
	}

	private void loadMore() {
		if (onPullDownListener != null && footerShown && !noMore && !loadingMore && !refreshing) {
			loadingMore = true;
			updateFooter();
			onPullDownListener.onMore();
		}
	}

	/** Shows the refresh header without calling onRefresh. */
	public void setRefreshing() {
		refreshing = true;
		setHeaderHeight(refreshHeight, "正在刷新...");
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void RefreshComplete() {
		refreshing = false;
		setHeaderHeight(0, "");
	}

	public void notifyDidMore() {
		loadingMore = false;
		updateFooter();
	}

	/** true turns the footer to its end state, where it loads no more; false turns it back. */
	public void changeMoreView(boolean noMore) {
		this.noMore = noMore;
		updateFooter();
	}

	public void setHideFooter() {
		footerShown = false;
		updateFooter();
	}

	public void setShowFooter() {
		footerShown = true;
		updateFooter();
	}

	private void updateFooter() {
		footerText.setVisibility(footerShown ? View.VISIBLE : View.GONE);
		footerText.setText(noMore ? "没有更多了" : loadingMore ? "正在加载..." : "更多");
	}
}
