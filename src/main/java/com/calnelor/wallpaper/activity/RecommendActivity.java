/*
 * Lists recommended apps fetched from the server. onCreate binds the views in initView and then
 * starts AchieveRecommendTask. That task posts to the SOFTWARE_RECOMMENDED interface off the main
 * thread and parses the JSON arrays "comhot" and "yokahot", in that order, into RecommendInfo
 * items in recommendList. On the main thread, onPostExecute hands that list to a RecommendAdapter
 * once a reply arrived and at least one item was parsed. The back button closes the screen, and
 * the title bar's right button is hidden.
 */
package com.calnelor.wallpaper.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.RecommendAdapter;
import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.RecommendInfo;
import com.calnelor.wallpaper.utils.Network;
import com.calnelor.wallpaper.utils.TextTypeface;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该Activity是“推荐应用界面”。
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Taken from the runtime class, so a subclass would log under its own name.
	 */
	private String TAG = this.getClass().getSimpleName();

	private Context mContext;

	/**
	 * 标题栏布局
	 */
	private RelativeLayout topBar;

	/**
	 * 返回键
	 */
	private ImageView backButton;

	/**
	 * 右键布局（不需要，隐藏）
	 */
	private ImageView rightButton;

	/**
	 * 下面线
	 */
	private View line;

	/**
	 * 推荐应用列表
	 */
	private ListView recommend_list_view;

	/**
	 * 布局
	 */
	private LayoutInflater layoutInflater;

	/**
	 * 推荐应用列表项
	 */
	private ArrayList<RecommendInfo> recommendList;

	/**
	 * 推荐应用适配器
	 */
	private RecommendAdapter recommendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_recommend);
		initView();
		new AchieveRecommendTask().execute();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		topBar = (RelativeLayout) findViewById(R.id.about_top_bar);
		// Both buttons are looked up inside topBar rather than in the whole window.
		backButton = (ImageView) topBar.findViewById(R.id.settings_back_img_view);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) topBar.findViewById(R.id.settings_right_button_img_view);
		rightButton.setVisibility(View.GONE);
		// Kept so it can be handed to RecommendAdapter once the data arrives.
		layoutInflater = LayoutInflater.from(mContext);
		recommend_list_view = (ListView) findViewById(R.id.recommend_list_view);

		ListView lv = recommend_list_view;
		// The header is added before any adapter is set, which older Android versions require.
		// From then on ListView positions count the header as position 0.
		View header = LayoutInflater.from(this).inflate(R.layout.group_listview_header_view, null);
		lv.addHeaderView(header);
		// Fully transparent, so the list background shows through.
		header.setBackgroundColor(Color.TRANSPARENT);
		TextView txttitle = (TextView) header.findViewById(R.id.group_left_img);
		txttitle.setText(R.string.recommend_title);
		txttitle.setTypeface(TextTypeface.getTypeface(this, 1));

		line = topBar.findViewById(R.id.settings_line);
		ViewGroup.LayoutParams lParams = line.getLayoutParams();
		// The divider under the title bar takes its width from the static MainActivity.logoWidth,
		// read at the moment this runs.
		lParams.width = MainActivity.logoWidth;
		line.setLayoutParams(lParams);
	}

	/**
	 * 监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back_img_view:
			exitCurrentActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 获得推荐应用信息的异步任务
	 */
	private class AchieveRecommendTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... args) {
			// 0 means no reply; 1 means a reply arrived, even if parsing it failed part way.
			int ret = 0;
			InterfaceType remoteUrl = InterfaceType.SOFTWARE_RECOMMENDED;
			String response = Network.getInstance().requestByPostMethod(mContext, null, null, remoteUrl);
			System.out.print(response);
			if (response == null) {
				ret = 0;
			} else {
				ret = 1;
				// The list is created only when a reply exists. It is filled on the background
				// thread and read in onPostExecute, which runs only after this method returns.
				recommendList = new ArrayList<RecommendInfo>();
				File direct = new File(MyDirectory.RECOMMEND_APPLICATIONS);
				if (!direct.exists()) {
					direct.mkdirs();
				}

				try {
					// A JSONException, from a missing key or a wrong type, stops parsing at that
					// point. Items already added stay in the list and ret stays 1, so a failure in
					// "yokahot" still shows the parsed "comhot" items.
					JSONObject responseJson = new JSONObject(response);

					JSONArray comhotJsonArray = responseJson.getJSONArray("comhot");
					// Each item needs all five keys (id, title, details, iconimg, storeurl),
					// because getString throws when any one is missing.
					for (int i = 0; i < comhotJsonArray.length(); i++) {
						JSONObject comhotJsonObject = comhotJsonArray.getJSONObject(i);
						String comhotJsonId = comhotJsonObject.getString("id");
						String comhotJsonTitle = comhotJsonObject.getString("title");
						String comhotJsonDetails = comhotJsonObject.getString("details");
						String comhotJsonIconimg = comhotJsonObject.getString("iconimg");
						String comhotJsonStoreurl = comhotJsonObject.getString("storeurl");
						RecommendInfo recommendInfo = new RecommendInfo();
						recommendInfo.setId(comhotJsonId);
						recommendInfo.setName(comhotJsonTitle);
						recommendInfo.setDescription(comhotJsonDetails);
						recommendInfo.setIconImg(comhotJsonIconimg);
						recommendInfo.setStoreUrl(comhotJsonStoreurl);
						recommendList.add(recommendInfo);
					}

					JSONArray yokaJsonArray = responseJson.getJSONArray("yokahot");
					for (int i = 0; i < yokaJsonArray.length(); i++) {
						JSONObject yokahotJsonObject = yokaJsonArray.getJSONObject(i);
						String yokahotJsonId = yokahotJsonObject.getString("id");
						String yokahotJsonTitle = yokahotJsonObject.getString("title");
						String yokahotJsonDetails = yokahotJsonObject.getString("details");
						String yokahotJsonIconimg = yokahotJsonObject.getString("iconimg");
						String yokahotJsonStoreurl = yokahotJsonObject.getString("storeurl");
						RecommendInfo recommendInfo = new RecommendInfo();
						recommendInfo.setId(yokahotJsonId);
						recommendInfo.setName(yokahotJsonTitle);
						recommendInfo.setDescription(yokahotJsonDetails);
						recommendInfo.setIconImg(yokahotJsonIconimg);
						recommendInfo.setStoreUrl(yokahotJsonStoreurl);
						recommendList.add(recommendInfo);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Testing result == 1 first short-circuits, so recommendList, which is only created
			// when a reply arrived, is not read after a failed request. An empty list sets no
			// adapter, and the ListView then shows just its header.
			if (result == 1 && recommendList.size() > 0 && recommendList != null) {
				recommendAdapter = new RecommendAdapter(mContext, recommendList, layoutInflater, recommend_list_view);
				recommend_list_view.setAdapter(recommendAdapter);
			}
		}
	}

}
