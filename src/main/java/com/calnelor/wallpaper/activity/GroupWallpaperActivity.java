/*
 * Lists the wallpapers of one group, named by the launching intent, with pull-to-refresh and
 * load-more. onCreate shows the list read back from a local file through GetGroupWallpaperUtil and
 * at once requests fresh data; later requests come from the pull-down callbacks onRefresh and
 * onMore. Results return through the util's listener, which hands the list to
 * GroupWallpaperAdapter and ends the refresh or more states. Errors either toggle the no-data
 * notice and footer or show a network toast. Adapter redraws go through a Handler message so they
 * run on the main thread.
 */
package com.calnelor.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.GroupWallpaperAdapter;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.getDateUtils.GetGroupWallpaperUtil;
import com.calnelor.wallpaper.pulldown.PullDownView;
import com.calnelor.wallpaper.pulldown.ScrollOverListView;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.TextTypeface;
import com.calnelor.wallpaper.utils.YokaLog;

import java.util.ArrayList;

/**
 * 类的作用：分组壁纸列表的Activity
 */
public class GroupWallpaperActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, View.OnClickListener {
	public static final String TAG = "GroupWallpaperActivity";
	private Context context;
	private ScrollOverListView listView;
	private PullDownView pullView;
	private ArrayList<GroupWallpaperStruc> dataList = new ArrayList<GroupWallpaperStruc>();
	private GroupWallpaperAdapter adapter;
	public static final int NOTIFICATION_ADAPTER = 10001;
	/**
	 * This and categoryType come from intent extras and are passed to every data request.
	 */
	public String groupId; // 当前页面专属的groupId
	public String categoryType; // 当前页面专属的categoryType
	GetGroupWallpaperUtil getWallpaperDataUtil;
	String titleName;
	/**
	 * Intent extra keys that callers use when starting this activity.
	 */
	public static String INTENT_TYPE = "categoryType";
	public static String INTENT_MEIHAO = "Beautiful";
	public static String INTENT_GROUP_ID = "groupId";
	public static String INTENT_TITLE_NAME = "titleName";
	private boolean fromBeautiful = false;
	private ImageView backButton;
	private View line;
	TextView noDataWarn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_wallpaper_listview);
		context = this;
		Intent intent = getIntent();
		groupId = intent.getStringExtra(INTENT_GROUP_ID);
		categoryType = intent.getStringExtra(INTENT_TYPE);
		// A category type of "1" takes its title from the intent; any other type derives it from
		// groupId through getCurrentName.
		if (categoryType.equals("1")) {
			titleName = intent.getStringExtra(INTENT_TITLE_NAME);
		} else {

			titleName = getCurrentName(groupId);
		}
		fromBeautiful = intent.getBooleanExtra(INTENT_MEIHAO, false);

		getWallpaperDataUtil = new GetGroupWallpaperUtil(
				this.getApplicationContext(), categoryType);
		getWallpaperDataUtil
				.setOnGetDataListener(new GetGroupWallpaperUtil.OnGetDataByIdListener() {

					@Override
					public void onGetDataSuccess(
							ArrayList<GroupWallpaperStruc> dataList) {
						// Success ends both pending states, so the same callback serves the
						// initial load, a refresh and a load-more; the received list goes to the
						// adapter through setData.
						if (pullView != null && pullView.isRefreshing()) {
							pullView.RefreshComplete();
						}
						pullView.notifyDidMore();
						adapter.setData(dataList);
						handler.sendEmptyMessage(NOTIFICATION_ADAPTER);
					}

					@Override
					public void onGetDataError(int state) {
						// NO_MORE with an empty adapter means the group has nothing at all, so the
						// notice is shown and the footer hidden; with items present the footer
						// stays visible.
						if (state == GetGroupWallpaperUtil.RequestDataState.NO_MORE) {
							if (adapter.getData().size() == 0) {
								noDataWarn.setVisibility(View.VISIBLE);
								pullView.setHideFooter();
							} else {
								noDataWarn.setVisibility(View.GONE);
								pullView.setShowFooter();
							}
							pullView.changeMoreView(true);

						} else if (state == GetGroupWallpaperUtil.RequestDataState.NETWORK_ERROR) {
							Toast.makeText(context.getApplicationContext(),
									"网络不给力", Toast.LENGTH_SHORT).show();
						}
						// Both error kinds, and any other state, still finish the refresh and more
						// states so the pull view does not stay busy.
						if (pullView.isRefreshing()) {
							pullView.RefreshComplete();
						}
						pullView.notifyDidMore();
					}
				});
		// The callbacks use pullView, adapter and noDataWarn, so any result delivered by
		// getNewDate must arrive after those fields are assigned below.
		ArrayList<GroupWallpaperStruc> localDataList = getWallpaperDataUtil
				.readDateFromFile(groupId);
		getWallpaperDataUtil.getNewDate(groupId);
		noDataWarn = (TextView) findViewById(R.id.group_wallpaper_no_data_warn);
		noDataWarn.setVisibility(View.GONE);
		pullView = (PullDownView) findViewById(R.id.group_wallpaper_pulldown_view);
		listView = (ScrollOverListView) pullView.getListView();
		// The adapter starts with the locally stored list so items show before the request
		// returns.
		adapter = new GroupWallpaperAdapter(this, localDataList, categoryType,
				fromBeautiful);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setBackgroundColor(Color.WHITE);

		pullView.setOnPullDownListener(this);
		pullView.setBackgroundColor(Color.WHITE);

		TextView logoTv = (TextView) findViewById(R.id.tabhost_logo_textview);
		ImageView logo = (ImageView) findViewById(R.id.tabhost_logo);
		logo.setVisibility(View.GONE);
		logoTv.setVisibility(View.VISIBLE);
		logoTv.setText(titleName);

		Typeface heitiFace = TextTypeface.getTypeface(this, 1);
		logoTv.setTypeface(heitiFace);

		backButton = (ImageView) findViewById(R.id.tabhost_back_img_view);
		backButton.setOnClickListener(this);
		line = findViewById(R.id.tabhost_line);
		
		ViewGroup.LayoutParams lParams = line
				.getLayoutParams();
		lParams = line.getLayoutParams();
		// Matches the title bar's line width to MainActivity.logoWidth.
		lParams.width = MainActivity.logoWidth;
		line.setLayoutParams(lParams);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YokaLog.d(TAG, "已经摧毁" + titleName + dataList.size());
		adapter.clearCache();

		exitCurrentActivity(this);
	}

	@Override
	public void onRefresh() {
		YokaLog.d(TAG, "------------------------刷新");
		dataList = getWallpaperDataUtil.getNewDate(groupId);
		// Passes false, where a NO_MORE result passes true, so a refresh resets the more footer.
		pullView.changeMoreView(false);
		handler.sendEmptyMessage(NOTIFICATION_ADAPTER);
		// The request is issued before the network check, so the toast only warns and does not
		// stop the refresh.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMore() {
		YokaLog.d(TAG, "------------------------加载更多");
		// The adapter's index is sent, as a string, as the paging position for the next batch.
		int index = adapter.getIndex();
		dataList = getWallpaperDataUtil.getMoreDate(groupId, index + "");
		handler.sendEmptyMessage(NOTIFICATION_ADAPTER);
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 主线程显示使用
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The Handler is built as a field while the activity is constructed on the main
			// thread, so this runs there and other threads can request a redraw by message.
			case NOTIFICATION_ADAPTER: {
				adapter.notifyDataSetChanged();
				break;
			}
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabhost_back_img_view:
			exitCurrentActivity(this);
			break;
		}

	}

	private String getCurrentName(String categoryId) {
		String name = "";
		if (!TextUtils.isEmpty(categoryId)) {
			// Integer.valueOf throws NumberFormatException on a non-numeric id; ids 5 to 10 map to
			// fixed names, for example "7" gives "天气", and any other number leaves the title
			// empty.
			int currentCategoryId = Integer.valueOf(categoryId);
			switch (currentCategoryId) {
			case 5:
				name = "心情";
				break;
			case 6:
				name = "地点";
				break;
			case 7:
				name = "天气";
				break;
			case 8:
				name = "美食";
				break;
			case 9:
				name = "大头贴";
				break;
			case 10:
				name = "明信片";
				break;
			}
		}
		return name;
	}

}
