/*
 * Shows an adapter's items in one row that scrolls sideways. A change in the adapter sets
 * dataChanged and asks for layout; onMeasure then rebuilds every child from the adapter and
 * measures it, and onLayout places the children left to right and derives maxScroll from their
 * total width. Drags move the view's own scroll offset at once, while flings hand it to the
 * Scroller, which computeScroll reads back frame by frame; both keep the offset within 0 to
 * maxScroll. Touches reach the children first and then the GestureDetector.
 */
package com.calnelor.wallpaper.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays the adapter's views side by side and scrolls them sideways by drag and fling. A tap on an
 * item calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Set by the observer and setAdapter and cleared by onMeasure after rebuilding, so children
	 * are rebuilt once per change, not on every measure pass.
	 */
	private boolean dataChanged;
	/**
	 * Largest scroll offset: the children's total width less the view's width, never below 0. It
	 * is set in onLayout, so it is 0 until the first layout.
	 */
	private int maxScroll;
	private Scroller scroller;
	private GestureDetector gesture;
	private final DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated adapter is handled as a change, and the children are rebuilt from
			// whatever getCount then reports.
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so that a new touch holds the row where it is.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Keeps an enclosing scrolling parent from taking over the gesture once the row is
				// being dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				// dx is the distance since the last scroll event and is positive when the finger
				// moves left; e.g. scrollX 100 and dx 30 with maxScroll 120 give 130, which is
				// clamped to 120.
				scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) dx)), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because a finger moving right must lower the offset; the
				// Scroller keeps x within 0..maxScroll, and computeScroll applies it.
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					// Hit rects are in content coordinates, so the tap x is shifted by the scroll
					// offset; e.g. a tap at x 50 with scrollX 300 tests x 350. The child index is
					// the adapter position because onMeasure adds one child per item in order.
					if (rect.contains((int) e.getX() + getScrollX(), (int) e.getY())) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Builds one child per item after the data changed, and measures each at its own width. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			// Each item gets a new view, with no convertView; a null adapter leaves the row empty.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Used when the item view has no params: its own width and the row's full
					// height.
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A positive width is used exactly; WRAP_CONTENT, MATCH_PARENT or 0 let the child take
			// its natural width, so items never stretch to the row.
			int w = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			child.measure(w, h);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// Without an exact height, the row is as tall as its tallest child, capped by an
			// AT_MOST limit; e.g. AT_MOST 200 and tallest 150 give 150.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, tallest) : tallest;
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// e.g. children totalling 900 px in a 360 px wide view give maxScroll 540.
		maxScroll = Math.max(0, x - (right - left));
		// Pulls the offset back when the content has shrunk below the old position.
		scrollTo(Math.min(getScrollX(), maxScroll), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Keeps frames coming until the fling ends.
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first. The detector sees every event, even ones a child consumed,
		// so a drag still works when it starts on a clickable item.
		return gesture.onTouchEvent(ev) || handled;
	}
}
