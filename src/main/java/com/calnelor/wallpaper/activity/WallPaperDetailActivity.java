/*
 * Shows a swipeable full-screen pager over the wallpaper list from the application object,
 * starting at the page given by the "position" extra, with a bottom bar for like, download, share
 * and play actions. Scroll-state changes and finished like tasks both refresh the top-right like
 * icon and the "N Likes" label from the entry under the pager's current item. Page views, likes
 * and download tallies go to the server on AsyncTasks. When no storage card exists, images for
 * saving and sharing are written to temp.jpg in the app cache directory. A QQ login callback opens
 * ShareActivity with the path last computed by the share button.
 */
package com.calnelor.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.share.ShareManager;
import com.calnelor.share.TencentOpenUtil;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.WallPaperAdapter;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.CdnUtil;
import com.calnelor.wallpaper.utils.FavoriteDownloadUtil;
import com.calnelor.wallpaper.utils.MD5Util;
import com.calnelor.wallpaper.utils.Network;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.SDCardUtil;
import com.calnelor.wallpaper.utils.ShareDialog;
import com.calnelor.wallpaper.utils.Tracer;
import com.calnelor.wallpaper.utils.YokaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class WallPaperDetailActivity extends BaseActivity implements View.OnClickListener ,TencentOpenUtil.TencentCallBack{

	/**
	 * Used as the log tag, and also passed to ShareDialog and sent as the "fromAct" extra to
	 * ShareActivity.
	 */
	private String TAG = getClass().getSimpleName();
	private ViewPager viewPager;
	/**
	 * The list returned by MyApplication.getWpaLists() is also handed to the adapter. Every
	 * handler here indexes it with viewPager.getCurrentItem(), so like state and counts written by
	 * the tasks land on those same entry objects.
	 */
	private ArrayList<GroupWallpaperStruc> wpaLists;
	private Context context;
	private WallPaperAdapter adapter;
	private LinearLayout layout;
	private ImageView backBtn, downloadBtn, favBtn, shareBtn, gifrusBtn;
	private ImageView rightTopfav;// 最上面右上角的按钮
	private TextView likeCount;

	private ShareManager mShareManager; // 分享管理类
	private Tracer tracer;
	/**
	 * Default display width, used to build the cached file name in the share and play branches;
	 * the download branch uses the adapter's device width instead.
	 */
	private int screenWidth;
	/**
	 * Set only by the share button and read by tencentLoginEvent, so it stays null until share has
	 * been pressed.
	 */
	private String currentPath;
	private ShareDialog mShareDialog;
	/**
	 * phoId is the id of the entry shown at start, and fromAct comes from the intent; PVTask sends
	 * both as "phoid" and "categoryid".
	 */
	private String phoId, fromAct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
		setContentView(R.layout.layout_wpa_detail_viewpaper);
		context = this;
		Intent intent = getIntent();
		int position = intent.getIntExtra("position", 0) ;		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		tracer = new Tracer(context);

		wpaLists = ((MyApplication) context.getApplicationContext())
				.getWpaLists();
		viewPager = (ViewPager) findViewById(R.id.wallpaper_viewPager);
		mShareManager = new ShareManager(context);
		adapter = new WallPaperAdapter(this, wpaLists);
		viewPager.setAdapter(adapter);
		// The "position" extra defaults to 0 when absent.
		viewPager.setCurrentItem(position );
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {// 提取当前fav和likes的值并显示
				GroupWallpaperStruc wpaStruc = wpaLists.get(viewPager
						.getCurrentItem());
				if (wpaStruc.isClicked()) {
					rightTopfav.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.detail_right_top_liked));
				} else {
					rightTopfav.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.detail_right_top_dislike));
				}
				// A likecount of "12" displays as "12 Likes".
				likeCount.setText(new StringBuilder().append(wpaStruc.getLikecount()).append(" Likes").toString());
			}
		});
		// initUI must run after the adapter and current item are set, because it reads the entry
		// under getCurrentItem() for the initial like state.
		initUI();
		fromAct = intent.getStringExtra("fromAct");
		// With an empty list, phoId stays null and the report sends a null "phoid".
		if (wpaLists.size() > 0) {
			phoId = wpaLists.get(viewPager.getCurrentItem()).getId();
		}
		if(NetworkUtil.isAvailable(getApplicationContext())){
			// The page-view report is sent only when the network is available; otherwise it is
			// skipped and not retried.
			new PVTask().execute();
		}
		
		// Registers this activity as the Tencent callback receiver, which is how tencentLoginEvent
		// gets called.
		mShareManager.getTencentOpenUtil().setListener(this);

	}

	/**
	 * 浏览统计上报
	 */
	private class PVTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Any failure while reporting is swallowed, and the result is never used.
			try {
				HashMap<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("phoid", phoId);
				requestParams.put("categoryid", fromAct);
				Network.getInstance().requestByPostMethod(context.getApplicationContext(), requestParams, null,
						InterfaceType.PV);
			} catch (Exception e) {

			}
			return null;
		}

		protected void onPostExecute(Void result) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public ViewPager getViewPager() {
		return viewPager;
	}

	public LinearLayout getBottomLayout() {
		return layout;
	}

	public ImageView getRightTopfav() {
		return rightTopfav;
	}

	public TextView getLikeCount() {
		return likeCount;
	}

	/**
	 * Binds the views and shows the starting entry's like state. Click listeners are attached only
	 * when the list is non-empty, so on an empty list every button does nothing.
	 */
	private void initUI() {
		layout = (LinearLayout) findViewById(R.id.wallpaper_layout);
		// An alpha of 200 out of 255 makes the bottom bar's background about 78% opaque.
		layout.getBackground().setAlpha(200);
		backBtn = (ImageView) findViewById(R.id.detail_back_btn);
		downloadBtn = (ImageView) findViewById(R.id.detail_download_btn);
		favBtn = (ImageView) findViewById(R.id.detail_fav_btn);
		shareBtn = (ImageView) findViewById(R.id.detail_share_btn);
		gifrusBtn = (ImageView) findViewById(R.id.detail_gifrus_btn);
		rightTopfav = (ImageView) findViewById(R.id.right_top_fav);
		likeCount = (TextView) findViewById(R.id.likes_count);
		
		if(wpaLists.size() != 0){
			GroupWallpaperStruc wpaStruc = wpaLists.get(viewPager
					.getCurrentItem());
			if (wpaStruc.isClicked()) {
				rightTopfav.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.detail_right_top_liked));
			} else {
				rightTopfav.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.detail_right_top_dislike));
			}
			likeCount.setText(new StringBuilder().append(wpaStruc.getLikecount()).append(" Likes").toString());
			

			rightTopfav.setOnClickListener(this);
			backBtn.setOnClickListener(this);
			downloadBtn.setOnClickListener(this);
			favBtn.setOnClickListener(this);
			shareBtn.setOnClickListener(this);
			gifrusBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_top_fav:
			if (wpaLists.size() != 0) {
				GroupWallpaperStruc wpsStrucRightTopFav = wpaLists
						.get(viewPager.getCurrentItem());
				//截止服务端双击处理
		        if (System.currentTimeMillis() - lastTime > 200L) {
				// The two like buttons share lastTime, so a press within 200 ms of the last
				// accepted press on either button is dropped. For example, a press at 1000 ms is
				// accepted, one at 1150 ms is ignored (150 is not above 200), and one at 1250 ms
				// is accepted.
				new AsyncTaskFavorite(wpsStrucRightTopFav.getId(),
						wpsStrucRightTopFav).execute();
		           lastTime  = System.currentTimeMillis();
		        }
			}
			break;
		case R.id.detail_back_btn:
			exitCurrentActivity(this);
			break;
		case R.id.detail_download_btn:
			if (wpaLists.size() != 0) {
				GroupWallpaperStruc wpsStruc = wpaLists.get(viewPager
						.getCurrentItem());
				WallPaperAdapter adapter = (WallPaperAdapter)viewPager.getAdapter();
				// The URL is sized to the device screen width so that it matches the key of a
				// bitmap the adapter has already loaded. A null bitmap means the image is still
				// loading, so the branch exits without reporting or saving.
				String url = CdnUtil.createCdnUrl(wpsStruc.getPhourl(), adapter.device.getScreenWidth());				
				Bitmap mBitmap = adapter.getBitmapByUrl(url, adapter.device.getScreenWidth(), adapter.device.getScreenHeight());
				if(mBitmap == null){
				    FavoriteDownloadUtil.showDownloadToast(context, "图片加载中,请完成后再操作!");
				    break;
				}
				// The download tally is reported before any save is attempted, so it is sent even
				// when the file already exists.
				new AsyncTaskDownload(wpsStruc.getId(), wpsStruc).execute();
				// The media store name is the MD5 of the original phourl, not of the CDN URL, so
				// the same wallpaper counts as existing whatever width was loaded.
				boolean isExist = BitmapUtil.isExistByMediaStoreName(MD5Util.stringToMD5(wpsStruc.getPhourl()));
				// With a card and no existing file, the image is saved to the media store. Without
				// a card, it goes to the app cache. With a card and an existing file, only a
				// notice is shown.
				if(SDCardUtil.sdCardExists() && !isExist){
					String path = BitmapUtil.saveImageToMediaStore(context,mBitmap, MD5Util.stringToMD5(wpsStruc.getPhourl())); // 图片名字命名
					if (!TextUtils.isEmpty(path)) {
						FavoriteDownloadUtil.showDownloadToast(context, "保存成功");
					}else{
						FavoriteDownloadUtil.showDownloadToast(context, "保存失败");
					}
				}else if(!SDCardUtil.sdCardExists()){
					try {
						saveMyBitmapToAppCache(mBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					FavoriteDownloadUtil.showDownloadToast(context, "保存成功"+"/data/data/com.calnelor.wallpaper/cache/temp.jpg");
				}else if(isExist){
					FavoriteDownloadUtil.showDownloadToast(context, "文件已存在");
				}
			}
			break;
		case R.id.detail_fav_btn:
			if (wpaLists.size() != 0) {
				GroupWallpaperStruc wpsStrucFavBtn = wpaLists.get(viewPager
						.getCurrentItem());
				//截止服务端双击处理
		        if (System.currentTimeMillis() - lastTime > 200L) {
		                new AsyncTaskFavorite(wpsStrucFavBtn.getId(),
		                		wpsStrucFavBtn).execute();
		           lastTime  = System.currentTimeMillis();
		        }
			}
			break;
		case R.id.detail_share_btn:
			if (wpaLists.size() != 0) {
				GroupWallpaperStruc wpsStrucShare = wpaLists.get(viewPager
						.getCurrentItem());
				// The path is built the same way as in the play branch: directory, then the MD5 of
				// the width-specific CDN URL, then ".jpg&width=" plus the width.
				currentPath = MyDirectory.WALLPAPER_PIC+ MD5Util.stringToMD5(CdnUtil.createCdnUrl(wpsStrucShare.getPhourl(), screenWidth))+".jpg"+"&width="+screenWidth;
				if(!SDCardUtil.sdCardExists()){
					WallPaperAdapter tempAdapter = (WallPaperAdapter)viewPager.getAdapter();
					Bitmap tempBitmap = tempAdapter.getBitmapByUrl(CdnUtil.createCdnUrl(wpsStrucShare.getPhourl(), adapter.device.getScreenWidth()), adapter.device.getScreenWidth() , adapter.device.getScreenHeight());
					try {
						saveMyBitmapToAppCache(tempBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Without a card, the share path points at the cache file written just above.
					currentPath = context.getCacheDir().getPath()+File.separator+"temp.jpg";
				}
				mShareDialog = new ShareDialog();
				// Wallpaper shares pass null as the link.
				mShareDialog.showDialog(this, currentPath, null, TAG, this);// 壁纸分享列表没有分享链接
			}
			break;
		case R.id.detail_gifrus_btn:
			if (wpaLists.size() != 0) {
				if (SDCardUtil.sdCardExists()) {
					tracer.trace("1602014");
					GroupWallpaperStruc wpsStrucPlayPic = wpaLists.get(viewPager
							.getCurrentItem());
					String playPicPath = MyDirectory.WALLPAPER_PIC
							+ MD5Util.stringToMD5(CdnUtil.createCdnUrl(wpsStrucPlayPic.getPhourl(), screenWidth))
							+ ".jpg"+"&width="+screenWidth;
					// The play screen opens only once the width-specific cached file exists; until
					// then a loading notice is shown.
					if (!new File(playPicPath).exists()) {
						FavoriteDownloadUtil.showDownloadToast(context, "图片加载中，请完成后再操作");
					}else{
						Intent intent = new Intent();
						intent.putExtra("path", playPicPath);
						intent.setClass(context, PlayPicActivity.class);
						context.startActivity(intent);
					}
				} else {
					 String msg = context.getResources().getString(
					 R.string.no_storage_card);
					 FavoriteDownloadUtil.showDownloadToast(context, msg);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 收藏异步处理
	 */
	private class AsyncTaskFavorite extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Holds the entry captured at click time. The result updates that entry, and the icon and
		 * label are set from it rather than being re-read from the current page.
		 */
		String id;
		private GroupWallpaperStruc wpsStruc;

		public AsyncTaskFavorite(String id, GroupWallpaperStruc wpsStruc) {
			this.id = id;
			this.wpsStruc = wpsStruc;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int responseCount = FavoriteDownloadUtil.favoriteAndDownload(context
					.getApplicationContext(), id, InterfaceType.FAVORITE);
			return responseCount;
		}

		@Override
		protected void onPostExecute(Integer responseCount) {
			super.onPostExecute(responseCount);
			// favoriteAndDownload returns -1 on failure; any other value is taken as the new like
			// count and stored as a string.
			if (responseCount != -1) {
				FavoriteDownloadUtil.showToast(context.getApplicationContext(),
						responseCount);
				wpsStruc.setLikecount(responseCount + "");
				wpsStruc.setClicked(true);
				rightTopfav.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.detail_right_top_liked));
				likeCount.setText(new StringBuilder().append(wpsStruc.getLikecount()).append(" Likes").toString());
			} else {
				FavoriteDownloadUtil.showDownloadToast(context, "喜欢失败");
			}
		}

	}

	/**
	 * 下载统计异步处理
	 */
	private class AsyncTaskDownload extends
			AsyncTask<Integer, Integer, Integer> {

		String id;
		private GroupWallpaperStruc wpsStruc;

		public AsyncTaskDownload(String id, GroupWallpaperStruc wpsStruc) {
			this.id = id;
			this.wpsStruc = wpsStruc;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int downloadCount = FavoriteDownloadUtil.favoriteAndDownload(context
					.getApplicationContext(), id, InterfaceType.DOWNLOAD_PV);
			return downloadCount;
		}

		@Override
		protected void onPostExecute(Integer downloadCount) {
			super.onPostExecute(downloadCount);
			if (downloadCount != -1) {
				// Stores the returned tally and asks the adapter to redraw its pages so the new
				// count shows.
				wpsStruc.setDownloadCount(downloadCount);
				((WallPaperDetailActivity) context).adapter
						.notifyChildDataSetChanged();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YokaLog.d(TAG, "摧毁WallPaperDetailActivity");
		// Clears the adapter's cache before leaving the activity.
		adapter.clearCache();
		exitCurrentActivity(this);
	}

	/**
	 * 在无sdcard存储时，生成的图片以缓存在本软件内部
	 * @param b Bitmap
	 * @throws IOException
	 */
	public void saveMyBitmapToAppCache(Bitmap b) throws IOException{
		// The fixed name means each save overwrites the previous one; the download and share
		// branches both use this single file.
		File f=new File(context.getCacheDir().getPath()+File.separator+"temp.jpg");
		f.createNewFile();		
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality value 50 has no effect, and the file holds PNG data
		// despite its .jpg name. A null bitmap leaves the empty file created above.
		if(b!=null)
		b.compress(Bitmap.CompressFormat.PNG, 50, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//记录上次点击时间  
    private long lastTime = 0;  
    /**
	 * 将回调结果交给腾讯SDK处理
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Forwards activity results to the Tencent instance so its login and share listeners are
		// notified.
		mShareManager.getTencentOpenUtil().mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 腾讯登录回调，跳转到分享页面
	 */
	@Override
	public void tencentLoginEvent(int code) {
			// Opens the QQ zone share screen with the last share path, whatever the code value.
			Intent mIntent = new Intent(context, ShareActivity.class);
			mIntent.putExtra("type", ShareManager.QQ_ZONE_TYPE);
			mIntent.putExtra("fromAct", TAG);
			mIntent.putExtra("imgPath", currentPath);
			context.startActivity(mIntent);
	}

	@Override
	public void tencentLogoutEvent() {
		
	}

	@Override
	public void shareToTencentWeiboEvent(int code) {
		
	}

	@Override
	public void getUserInfoEvent(int code, String nickName) {
		
	}

}
