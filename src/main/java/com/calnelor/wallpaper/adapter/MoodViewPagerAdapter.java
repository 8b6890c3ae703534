/*
 * Builds the pages of a ViewPager for one category: first the finished downloaded materials stored
 * in the database for categoryId, each shown as a cached image with an optional text box, then
 * eleven built-in templates. instantiateItem creates each page in two steps. initInflaterView
 * picks the root view, and initAssertChildView or initSDcard fills its children, chosen by whether
 * the entry's type is 0. Taps on a page and on its text children are passed with the page position
 * to the listeners held by the base class. destroyItem detaches the page and its background.
 * viewWidth and the derived viewHeight size every text overlay.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.entities.PhotoText;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.entities.Watermark;
import com.calnelor.wallpaper.utils.DateUtil;
import com.calnelor.wallpaper.utils.MD5Util;
import com.calnelor.wallpaper.utils.PhotoTextKeeperUtil;
import com.calnelor.wallpaper.utils.PinyinHelperUtil;
import com.calnelor.wallpaper.utils.WaterMarkKeeperUtil;
import com.calnelor.wallpaper.view.Wordview;
import com.calnelor.wallpaper.watermark.Mood_1;
import com.calnelor.wallpaper.watermark.Mood_10;
import com.calnelor.wallpaper.watermark.Mood_11;
import com.calnelor.wallpaper.watermark.Mood_2;
import com.calnelor.wallpaper.watermark.Mood_3;
import com.calnelor.wallpaper.watermark.Mood_4;
import com.calnelor.wallpaper.watermark.Mood_5;
import com.calnelor.wallpaper.watermark.Mood_6;
import com.calnelor.wallpaper.watermark.Mood_7;
import com.calnelor.wallpaper.watermark.Mood_8;
import com.calnelor.wallpaper.watermark.Mood_9;

import java.util.ArrayList;
import java.util.List;

public class MoodViewPagerAdapter extends WStatePagerAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * viewWidth is the page width in pixels given by the caller; viewHeight is derived from it,
	 * and both scale the fractional text box of a downloaded material.
	 */
	private int viewWidth, viewHeight;
	private View currentView;
	/**
	 * Page list in display order, where the index equals the pager position: downloaded materials
	 * first, then the templates. It is filled once in the constructor and not changed afterwards,
	 * so getCount stays fixed.
	 */
	private List<Watermark> big_filenames;
	/**
	 * Category key used by the database query and by the text shuffler; it is also parsed as an
	 * int for downloaded entries.
	 */
	private String categoryId;

	public MoodViewPagerAdapter(Context context, int viewWidth, String categoryId) {
		this.mContext = context;

		inflater = LayoutInflater.from(mContext);
		this.viewWidth = viewWidth;
		this.categoryId = categoryId;
		// Pages use a 3:4 width-to-height frame, so a width of 540 gives a height of 720, with any
		// fraction truncated by the cast.
		viewHeight = (int) (viewWidth * 4.0f / 3.0f);
		// Must run after the fields above are set, since the database query reads mContext and
		// categoryId.
		initData();
	}

	/**
	 * Builds big_filenames from the downloaded materials of categoryId and then appends one entry
	 * per built-in template. A null or empty query result leaves only the eleven templates, so the
	 * pager is never empty.
	 */
	private void initData() {
		big_filenames = new ArrayList<Watermark>();

		List<SucaiBean> filenames = SucaiDbUtil.getInstance(mContext).getAllFinishInfo(categoryId);
		if (filenames != null && filenames.size() > 0) {
			for (int i = 0; i < filenames.size(); i++) {
				Watermark watermark = new Watermark();
				SucaiBean sucaiBean = filenames.get(i);
				// Integer.valueOf throws NumberFormatException if categoryId is not a decimal
				// integer; this is reached only when the query returns rows. A categoryId of 0
				// would send these rows down the built-in path in instantiateItem.
				watermark.type = Integer.valueOf(categoryId);
				watermark.sucai = sucaiBean;
				big_filenames.add(watermark);
			}
		}

		// Built-in entries set only assertPosition 1 to 11, which initAssertView maps to Mood_1
		// through Mood_11; instantiateItem treats an entry whose type is 0 as built-in.
		for (int i = 1; i < 12; i++) {
			Watermark watermark = new Watermark();
			watermark.assertPosition = i;
			big_filenames.add(watermark);
		}
	}

	@Override
	public int getCount() {
		return big_filenames.size();
	}

	@Override
	public void startUpdate(View container) {

	}

	/**
	 * Creates the page view, tags it with its position, adds it at index 0 of the pager, then
	 * fills its children by entry kind. The returned view is also the page key, which is why
	 * isViewFromObject compares by identity.
	 */
	@Override
	public Object instantiateItem(View container, final int position) {
		final View inflateView = initInflaterView(position);
		inflateView.setTag(position);
		((ViewPager) container).addView(inflateView, 0);
		Watermark watermark = big_filenames.get(position);

		// Uses the same test as initInflaterView, so the child setup always matches the kind of
		// view that was created.
		boolean isAssert = (watermark != null && 0 == watermark.type) ? true : false;
		if (isAssert) {
			initAssertChildView(inflateView, position);
		} else {
			initSDcard(inflateView, position, watermark);
		}

		// Taps on the page itself go to the base-class listener with the position and the page
		// view; taps on text children go separately to onTextViewOnClickListener.
		inflateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onViewPagerOnClickListener != null) {
					onViewPagerOnClickListener.onViewPagerClickListener(position, inflateView);
				}

			}
		});
		return inflateView;
	}

	/**
	 * 初始化SDcard中本地照片对应的控件
	 * 
	 * @param view
	 * @param position
	 * @param watermark
	 */
	private void initSDcard(final View view, final int position, Watermark watermark) {

		// Fills a downloaded page: the image is read from the local material folder and, when the
		// material defines a text box, a white 19sp TextView is laid over it. A null sucai leaves
		// the inflated layout as it is.
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		SucaiBean sucaiBean = watermark.sucai;

		if (sucaiBean != null) {
			String phourl = sucaiBean.phourl;
			// Keeps the extension with its dot, so a url ending in photo.jpg gives .jpg, and the
			// local name is the MD5 of the whole url plus that extension. A url with no dot makes
			// lastIndexOf return -1, and substring then throws.
			String extend = phourl.substring(phourl.lastIndexOf("."), phourl.length());
			String name = MD5Util.stringToMD5(phourl) + extend;
			String path = MyDirectory.SUCAI + name;

			// decodeFile returns null when the file is missing or unreadable, and
			// setImageBitmap(null) then shows no image.
			Bitmap decodeFile = BitmapFactory.decodeFile(path);
			imageView.setImageBitmap(decodeFile);

			float marginleft, margintop, height, width;
			marginleft = (float) sucaiBean.x;
			margintop = (float) sucaiBean.y;
			height = (float) sucaiBean.texthight;
			width = (float) sucaiBean.textwidth;
			int pictureWidth = sucaiBean.width;
			int pictureHeight = sucaiBean.height;

			// The overlay is added only when the material is flagged for text and all four sizes
			// are nonzero; pictureWidth and pictureHeight are checked here but not used in the
			// layout math.
			if (sucaiBean.whethertext == 1 && height != 0 && width != 0 && pictureWidth != 0 && pictureHeight != 0) {
				final TextView wordView = new TextView(mContext);
				wordView.setBackgroundColor(Color.TRANSPARENT);
				wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				// Gives the overlay the same id as the editable text in built-in templates, so
				// lookups by R.id.edit_textview find it on either kind of page.
				wordView.setId(R.id.edit_textview);
				wordView.setTextColor(Color.WHITE);

				// 从照片轮替文字中取内容
				PhotoText photoText = PhotoTextKeeperUtil.getShufflePhotoText(mContext,categoryId);

				// With no shuffled text the overlay stays empty, but it still fills its box and
				// still receives taps.
				if (photoText != null && !TextUtils.isEmpty(photoText.content)) {
					wordView.setText(photoText.content);
				}

				// WRAP_CONTENT is only a starting value; width and height are replaced by the
				// computed box below.
				RelativeLayout.LayoutParams wordViewparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				// 把设计图的空间被屏幕的比例算出来，再设置WordView
				float percentageWidth = marginleft;
				float percentageHeight = margintop;
				float percentageitemHeight = height;
				float percentageitemWidth = width;

				// x, y, textwidth and texthight are fractions of the picture, which the page
				// stretches to viewWidth × viewHeight. For example, 720 × 0.1 gives leftMargin 72,
				// and the cast truncates.
				int leftMargin = (int) (viewWidth * percentageWidth);
				int topMargin = (int) (viewHeight * percentageHeight);
				int itemWidth = (int) (viewWidth * percentageitemWidth);
				int itemHeight = (int) (viewHeight * percentageitemHeight);

				// The height comes from viewHeight × texthight (960 × 0.25 = 240), and the width
				// comes from viewWidth × textwidth.
				wordViewparams.height = itemHeight;
				wordViewparams.width = itemWidth;

				wordViewparams.leftMargin = leftMargin;
				wordViewparams.topMargin = topMargin;

				wordView.setLayoutParams(wordViewparams);

				wordView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onTextViewOnClickListener != null) {
							onTextViewOnClickListener.onClickListener(position, wordView);
						}

					}
				});

				// The inflated layout's root must be a RelativeLayout for this cast and for the
				// margins to place the overlay; because it is added last, the overlay draws above
				// the image.
				RelativeLayout parent = (RelativeLayout) view;
				parent.addView(wordView, wordViewparams);
			}
		}

	}

	/*
	 * 初始化显示內容，区分来自哪里的数据
	 */
	private View initInflaterView(int position) {
		// Chooses the page root: a template view for built-in entries, otherwise the photo layout
		// inflated without a parent so that ViewPager.addView supplies the layout params.
		View view = null;
		Watermark watermark = big_filenames.get(position);

		boolean isAssert = (watermark != null && 0 == watermark.type) ? true : false;
		if (isAssert) {
			view = initAssertView(position, watermark);
		} else {
			view = inflater.inflate(R.layout.header_photo_viewpage_item, null);
		}

		return view;
	}

	/**
	 * 根据内置模版序号创建对应的水印控件
	 * 
	 * @param position
	 * @param watermark
	 * @return View
	 */
	private View initAssertView(int position, Watermark watermark) {
		View view = null;

		boolean isAssert = (watermark != null && 0 == watermark.type) ? true : false;
		if (isAssert) {
			// Positions 1 to 11 select Mood_1 to Mood_11; any other value, or an entry that is not
			// built-in, leaves view null.
			int assertPosition = watermark.assertPosition;
			switch (assertPosition) {
			case 1:
				view = new Mood_1(mContext);
				break;
			case 2:
				view = new Mood_2(mContext);
				break;
			case 3:
				view = new Mood_3(mContext);
				break;
			case 4:
				view = new Mood_4(mContext);
				break;
			case 5:
				view = new Mood_5(mContext);
				break;
			case 6:
				view = new Mood_6(mContext);
				break;
			case 7:
				view = new Mood_7(mContext);
				break;
			case 8:
				view = new Mood_8(mContext);
				break;
			case 9:
				view = new Mood_9(mContext);
				break;
			case 10:
				view = new Mood_10(mContext);
				break;
			case 11:
				view = new Mood_11(mContext);
				break;

			default:
				break;
			}
		}

		return view;
	}

	/**
	 * 初始化內置模版控件
	 *
	 */
	private void initAssertChildView(View view, final int position) {
		// Each template contains only some of these children, so any lookup may return null and
		// each block below is guarded.
		final TextView editTextview = (TextView) view.findViewById(R.id.edit_textview);
		final TextView locationTextview = (TextView) view.findViewById(R.id.edit_location);
		final TextView edit_location_pinyin = (TextView) view.findViewById(R.id.edit_location_pinyin);
		TextView weatherTextview = (TextView) view.findViewById(R.id.edit_weather);
		TextView dateTextview = (TextView) view.findViewById(R.id.edit_date);

		TextView dateShortDotTextview = (TextView) view.findViewById(R.id.edit_date_short_dot);

		TextView edit_date_mm_day_slash = (TextView) view.findViewById(R.id.edit_date_mm_day_slash);
		TextView edit_date_short_mid_ling = (TextView) view.findViewById(R.id.edit_date_short_mid_ling);

		// The GPS info is read once and shared by the city and pinyin fields; when it is null,
		// those fields keep the text from their layout.
		WaterMarkKeeperUtil.LocationInfo info = WaterMarkKeeperUtil.getGpsInfo(mContext);
		// 切换城市
		if (locationTextview != null) {

			if (info != null) {
				locationTextview.setText(info.city);
			}

			locationTextview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onTextViewOnClickListener != null) {
						onTextViewOnClickListener.onClickListener(position, locationTextview);
					}

				}
			});

		}

		// 切换拼音
		if (edit_location_pinyin != null) {
			if (info != null) {
				edit_location_pinyin.setText(PinyinHelperUtil.Pinyin4jUtil(info.city));
			}

			edit_location_pinyin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onTextViewOnClickListener != null) {
						onTextViewOnClickListener.onClickListener(position, edit_location_pinyin);
					}

				}
			});

		}

		// 切換天气
		if (weatherTextview != null) {
			// Weather is set to a fixed string and gets no click handler.
			weatherTextview.setText("沙尘暴");
		}

		// 切換日期
		if (dateTextview != null) {
			// Only the first date view found in this order is filled; DateUtil picks the format
			// from the view's id, so each template shows its own date style.
			dateTextview.setText(DateUtil.getCurrentDate(dateTextview.getId()));
		} else if (dateShortDotTextview != null) {
			String currentDate = DateUtil.getCurrentDate(dateShortDotTextview.getId());
			dateShortDotTextview.setText(currentDate);
		} else if (edit_date_mm_day_slash != null) {

			String currentDate = DateUtil.getCurrentDate(edit_date_mm_day_slash.getId());
			edit_date_mm_day_slash.setText(currentDate);
		} else if (edit_date_short_mid_ling != null) {

			String currentDate = DateUtil.getCurrentDate(edit_date_short_mid_ling.getId());
			edit_date_short_mid_ling.setText(currentDate);
		}

		if (editTextview != null) {
			editTextview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onTextViewOnClickListener != null) {
						onTextViewOnClickListener.onClickListener(position, editTextview);
					}
				}
			});
		}
	}

	/**
	 * Returns the drawing cache of the wordView child of currentView, or null when currentView is
	 * null; getDrawingCache can itself return null when no cache has been built.
	 */
	public Bitmap getCurrentTextBitmap() {
		Bitmap bitmap = null;
		if (null != currentView) {
			Wordview word = (Wordview) currentView.findViewById(R.id.wordView);
			bitmap = word.getDrawingCache();
		}
		return bitmap;
	}

	public Bitmap getItemData(int position) {
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view as its key, so a page matches only its own view.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Removes the page from the pager, then detaches its background drawable so the drawable
		// no longer holds a callback to the discarded view.
		View view = ((View) object);
		((ViewPager) container).removeView(view);
		clearChildViewCache(view);
	}

	private void clearChildViewCache(View view) {

		Drawable drawable = view.getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
		}

		view.setBackgroundDrawable(null);
	}
}
