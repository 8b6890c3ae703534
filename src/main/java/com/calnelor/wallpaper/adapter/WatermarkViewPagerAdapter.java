/*
 * Pages through every image listed under the asset folder "big", one page per file, each showing
 * the decoded image with a text view laid over the central half of the page. The constructor lists
 * the folder once into big_filenames, and getCount, instantiateItem and getItemData all index that
 * list by page position. Each page's view is also its key object, so isViewFromObject compares
 * identity, and setPrimaryItem records the shown page in currentView for getCurrentTextBitmap.
 * Taps on a page's text view are passed, with the page position, to the listener set through
 * setOnTextViewOnClickListener.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.entities.WaterMarkBean;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.view.Wordview;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WatermarkViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Optional; taps are ignored while it is null. The click handler reads this field at tap time,
	 * so setting or replacing it also applies to pages that already exist.
	 */
	OnTextViewOnClickListener onTextViewOnClickListener;
	private View currentView;
	private int viewWidth;
	private int viewHeight;
	private List<WaterMarkBean> big_filenames;
	private final String big_path = "big";

	public interface OnTextViewOnClickListener {
		public void onClickListener(int position,TextView textView);
	}

	public WatermarkViewPagerAdapter(Context context, int viewWidth) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.viewWidth = viewWidth;
		// Pages are 3:4 portrait: a width of 720 gives a height of 960, with the float product
		// truncated.
		viewHeight = (int) (viewWidth * (4.0f / 3));
		initData();
	}

	private void initData() {
		AssetManager am = mContext.getAssets();
		try {
			// AssetManager.list returns entry names without the folder prefix, so each one is
			// joined back onto "big" below; the listing order decides the page order.
			List<String> allPaths = Arrays.asList(am.list(big_path));
			big_filenames =  new ArrayList<>();
			for(int i = 0;i < allPaths.size();i++){
				String path = big_path+File.separator+allPaths.get(i);
				System.out.println("path==="+path);
				WaterMarkBean bean = new WaterMarkBean();
				bean.path=path;
				big_filenames.add(bean);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return big_filenames.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View container, final int position) {
		View inflateView = initInflaterView(position);
		inflateView.setTag(position);
		((ViewPager) container).addView(inflateView, 0);
		ViewPager viewpager = ((ViewPager) container);
		System.out.println("count==" + viewpager.getChildCount());
		System.out.println("currentItem==" + viewpager.getCurrentItem());
		initChildView(inflateView, position);
		// Returning the view itself lets isViewFromObject match it by identity and lets
		// destroyItem cast the key back to a View.
		return inflateView;
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		// The page shown; ViewPager also instantiates neighbours off screen.
		currentView = (View) object;
	}

	private View initInflaterView(int position) {
		View inflate = inflater.inflate(R.layout.watermark_viewpage_item, null);
		inflate.setTag(position);
		return inflate;
	}

	private void initChildView(View inflaterView, final int position) {
		ImageView imageView = (ImageView) inflaterView
				.findViewById(R.id.imageView);
		final Wordview wordView = (Wordview) inflaterView
				.findViewById(R.id.wordView);
		wordView.setText("agdasgasgadgdasgagasgagaagdasgasgadgdasgagasgagaagagdasgasgadgdasgagasgagaagdasgasgadgdasgagasgagaag!!!");
		// Every instantiation decodes the asset again; nothing is cached per position.
		Bitmap bitmap = BitmapUtil.decodesAssetBitmap(mContext, big_filenames.get(position).path,true);
		imageView.setImageBitmap(bitmap);

		android.widget.RelativeLayout.LayoutParams wordViewparams = (android.widget.RelativeLayout.LayoutParams) wordView
				.getLayoutParams();
		// Fractions of the page: the box runs from one quarter to three quarters in both
		// directions. With viewWidth 720 and viewHeight 960 this gives left 180, top 240, right
		// 540 and bottom 720, so width 360 and height 480.
		float[] leftMargin = new float[] { 0.25f, 0.25f };
		float[] rightMargin = new float[] { 0.75f, 0.75f };

		int left = (int) (leftMargin[0] * viewWidth);
		int top = (int) (leftMargin[1] * viewHeight);
		int right = (int) (rightMargin[0] * viewWidth);
		int bottom = (int) (rightMargin[1] * viewHeight);
		int width = right - left;
		int height = bottom - top;
		System.out.println("height==" + height);
		System.out.println("left==" + left);
		System.out.println("top==" + top);
		wordViewparams.height = height;
		wordViewparams.width = width;
		wordViewparams.leftMargin = left;
		wordViewparams.topMargin = top;
		wordView.setLayoutParams(wordViewparams);
		// Gives the view these bounds at once, before the parent's next layout pass applies the
		// margins.
		wordView.layout(left, top, right, bottom);
		wordView.getViewTreeObserver();
		
		
		wordView.setTag(1);
		wordView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured per page, so the listener learns which page's text was
				// tapped.
				if(onTextViewOnClickListener != null)
					onTextViewOnClickListener.onClickListener(position, wordView);
			}
		});
	}
	
	public Bitmap getCurrentTextBitmap(){
		Bitmap textBitmap = null;
		// Returns null until the pager has shown a page.
		if(currentView !=null){
			// Uses the page last passed to setPrimaryItem, not a page chosen by position.
			Wordview wordView = (Wordview) currentView.findViewById(R.id.wordView);
			textBitmap = wordView.getDrawingCache();
		}
		
		return textBitmap;
	}

	public Bitmap getItemData(int position) {
		// Decodes a fresh bitmap on each call; position must be in 0..getCount()-1.
		Bitmap bitmap = BitmapUtil.decodesAssetBitmap(mContext, big_filenames.get(position).path,true);
		return bitmap;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	// ============================================destoryItem =============================
	@Override
	public void destroyItem(View container, int pos, Object object) {
		// The key returned by instantiateItem is the page view, so it is removed directly.
		View view = (View) object;
		((ViewPager) container).removeView(view);
	}

	public void setOnTextViewOnClickListener(
			OnTextViewOnClickListener onTextViewOnClickListener) {
		this.onTextViewOnClickListener = onTextViewOnClickListener;
	}

}
