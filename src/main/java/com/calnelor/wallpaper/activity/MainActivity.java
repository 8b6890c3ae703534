/*
 * Hosts the main screen: a TabHost with three tabs (an elite list, a picture-group list and a
 * play-picture page) under a top bar with back and settings buttons. initView builds the tabs and
 * loads the first one. On each tab switch the listener loads the new tab's data and clears the old
 * tab's. It also reports through the shared static Tracer how long the elite or picture-group tab
 * was shown, measured from startTime. A delayed handler message waits until the bottom tab bar is
 * measured, then pads the content and sizes the divider line, and publishes that width in
 * logoWidth. Pressing back twice within two seconds exits the app.
 */
package com.calnelor.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.fragment.EliteFragment;
import com.calnelor.wallpaper.fragment.PicGroupFragment;
import com.calnelor.wallpaper.fragment.PlayPicFragment;
import com.calnelor.wallpaper.utils.SpecialDevice;
import com.calnelor.wallpaper.utils.Tracer;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	@SuppressWarnings("unused")
	private String TAG = getClass().getSimpleName();
	private Context mContext;
	private TabHost tabHost;
	/**
	 * 当前显示的fragment标签
	 */
	private String currentTag;
	private TabWidget bottomBar;
	/**
	 * Tab tags are the fragments' simple class names; getData, clearData and the tab listener
	 * compare tabIds against these strings, so a tab added under any other tag is ignored by them.
	 */
	private String mEliteFragment = EliteFragment.class.getSimpleName();
	private String mPicGroupFragment = PicGroupFragment.class.getSimpleName();
	private String mPlayPicFragment = PlayPicFragment.class.getSimpleName();

	private ImageView backButton;
	private ImageView aboutButton;
	private ImageView logo;
	private View line;
	/**
	 * Stays 0 until the SET_PADDING message finds the tab bar measured; PlayPicActivity copies it
	 * into its own divider width.
	 */
	public static int logoWidth;
	private FrameLayout tabContent;

	private final int SET_PADDING = 501;
	/**
	 * Static so that the static goBackBoot can report with them; startTime marks when the tab now
	 * shown began being shown.
	 */
	private static Tracer tracer;
	private static long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		// Hooks the analytics agent's error reporting for this activity; onResume and onPause
		// below pair its session calls.
		MobclickAgent.onError(this);
		tracer = new Tracer(mContext);
		// Start of the first dwell time, since initView shows the elite tab first.
		startTime = System.currentTimeMillis();
		initView();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The back button is visible only while the elite tab is shown, because getData hides it
		// on the other tabs, so goBackBoot reports the time under the elite tab's event code.
		case R.id.tabhost_back_img_view:
			// 直接返回到启动页
			Intent mIntent = new Intent(mContext, BootActivity.class);
			mContext.startActivity(mIntent);
			// The slide-in-from-left transition is skipped on devices listed in SpecialDevice,
			// matched by MyApplication.deviceName.
			if (!SpecialDevice.specialDevices
					.contains(MyApplication.deviceName)) {
				((Activity) mContext).overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
			goBackBoot();
			break;
		case R.id.tabhost_right_button_img_view:
			Intent intent = new Intent(mContext, SettingActivity.class);
			mContext.startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The elite tab is added first and therefore shown first, so it is the starting tag.
		currentTag = mEliteFragment;
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before addTab when the TabHost is found by id instead of being owned by
		// a TabActivity.
		tabHost.setup();
		tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
		bottomBar = (TabWidget) findViewById(android.R.id.tabs);
		// Posts the first layout check 200 ms out; the handler re-posts it until the tab bar has a
		// height.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(SET_PADDING), 200);
		backButton = (ImageView) findViewById(R.id.tabhost_back_img_view);
		backButton.setOnClickListener(this);
		aboutButton = (ImageView) findViewById(R.id.tabhost_right_button_img_view);
		aboutButton.setOnClickListener(this);
		logo = (ImageView) findViewById(R.id.tabhost_logo);
		line = findViewById(R.id.tabhost_line);
		// Each indicator is a custom layout inflated without a parent; setContent names the
		// container id that getData and clearData also use to find each fragment.
		RelativeLayout eliteTab = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.layout_elite_tab, null);
		RelativeLayout picGroupTab = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.layout_pic_group_tab, null);
		RelativeLayout playPicTab = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.layout_play_pic_tab, null);
		tabHost.addTab(tabHost
				.newTabSpec(mEliteFragment).setIndicator(eliteTab)
				.setContent(R.id.elite_fragment));
		tabHost.addTab(tabHost
				.newTabSpec(mPicGroupFragment).setIndicator(picGroupTab)
				.setContent(R.id.pic_group_fragment));
		tabHost.addTab(tabHost
				.newTabSpec(mPlayPicFragment).setIndicator(playPicTab)
				.setContent(R.id.play_pic_fragment));
		// The listener is set only after all tabs are added, so adding them loads nothing; the
		// first tab's data is loaded explicitly below.
		tabHost.setOnTabChangedListener(mOnTabChangeListener);
		tabContent.setOnTouchListener(this);
		// 初始化数据
		getData(currentTag);
	}

	/**
	 * 选择fragment重新加载数据
	 * 
	 * @param tabId
	 *            fragment名称
	 */
	private void getData(String tabId) {
		// Only the elite tab shows the back and settings buttons. The two list fragments are found
		// by container id through the support FragmentManager, while PlayPicFragment is reached
		// through static methods. A tabId matching none of the three tags changes nothing.
		if (tabId.equals(mEliteFragment)) {
			aboutButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			Fragment mFragment = ((MainActivity) mContext)
					.getSupportFragmentManager().findFragmentById(
							R.id.elite_fragment);
			((EliteFragment) mFragment).getData();
		} else if (tabId.equals(mPicGroupFragment)) {
			aboutButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			Fragment mFragment = ((MainActivity) mContext)
					.getSupportFragmentManager().findFragmentById(
							R.id.pic_group_fragment);
			((PicGroupFragment) mFragment).getData();
		} else if (tabId.equals(mPlayPicFragment)) {
			aboutButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			PlayPicFragment.getData();
		}
	}

	/**
	 * 切换时清理fragment数据
	 * 
	 * @param tabId
	 *            fragment名称
	 */
	private void clearData(String tabId) {
		// Uses the same lookups as getData; it is called with the tag being left so that tab's
		// fragment drops its data.
		if (tabId.equals(mEliteFragment)) {
			Fragment mFragment = ((MainActivity) mContext)
					.getSupportFragmentManager().findFragmentById(
							R.id.elite_fragment);
			((EliteFragment) mFragment).clearData();
		} else if (tabId.equals(mPicGroupFragment)) {
			Fragment mFragment = ((MainActivity) mContext)
					.getSupportFragmentManager().findFragmentById(
							R.id.pic_group_fragment);
			((PicGroupFragment) mFragment).clearData();
		} else if (tabId.equals(mPlayPicFragment)) {
			PlayPicFragment.clearData();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PADDING:
				// While the bar exists but is not laid out yet, its height is 0 and the check is
				// retried every 200 ms. Once measured, the content frame gets bottom padding equal
				// to the bar height, e.g. a 96 px bar gives 96 px of padding.
				if (bottomBar != null && bottomBar.getHeight() == 0) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(SET_PADDING), 200);
				} else {
					tabContent.setPadding(0, 0, 0, bottomBar.getHeight());
					// 设置line的长度
					ViewGroup.LayoutParams lParams = line.getLayoutParams();
					line.getLayoutParams();
					// The divider line is stretched to the logo's measured width, and that width
					// is kept statically for PlayPicActivity.
					lParams.width = logo.getWidth();
					logoWidth = logo.getWidth();
					line.setLayoutParams(lParams);
				}
				break;
			}
		}
	};

	TabHost.OnTabChangeListener mOnTabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// The new tab loads its data first, then the tab still named by currentTag is cleared;
			// currentTag changes only at the end, so the branches below still see the tab being
			// left.
			getData(tabId);
			clearData(currentTag);
			// Entering the play-picture tab is traced as an event of its own, on top of the dwell
			// time of the tab being left.
			if (tabId.equals(mPlayPicFragment)) {
				tracer.trace("1602015");
			}

			// Only the elite and pic-group tabs report a dwell time. Leaving any tab resets
			// startTime, so no tab's time counts toward the next one.
			if (currentTag.equals(mEliteFragment)) {
				// Example: with startTime 10000 and a switch at 25000, the elite tab reports
				// "15000", in milliseconds as a string.
				tracer.trace("1602003", System.currentTimeMillis()
						- startTime + "");
				startTime = System.currentTimeMillis();
			} else if (currentTag.equals(mPicGroupFragment)) {
				tracer.trace("1602005", System.currentTimeMillis()
						- startTime + "");
				startTime = System.currentTimeMillis();
			} else {
				startTime = System.currentTimeMillis();
			}
			currentTag = tabId;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touches on the content frame unconsumed.
		return false;
	}

	/**
	 * Time of the last back press that showed the toast; it starts at 0, so the first press always
	 * shows the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 shows the toast and sets exitTime to 10000. A press at
			// 11500 is 1500 ms later, not over 2000, so all activities close. A press at 12500
			// would instead show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.exit_toast), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				exitAllActivities();
			}
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 返回启动页记录打点
	 */
	public static void goBackBoot() {

		// Reports the time since startTime under the event code the elite tab uses on tab changes;
		// tracer and startTime are set in onCreate, so this must run only after an instance was
		// created.
		tracer.trace("1602003", System.currentTimeMillis()
				- startTime + "");
	}

}
