/*
 * Shows a two-level list of preset blessing texts fetched from the server and lets the user pick
 * or edit one, returning it to the caller. GetPostcardwordsTask posts a request in the background,
 * and its result, the "Data" array under "Contents", is handed to MyExpandableListAdapter, where
 * each group holds a "name" and a "list" of children that each carry a "content" string. Tapping a
 * child copies its text into the edit box. Confirm returns the box's text as the "content" extra
 * with RESULT_OK, and cancel finishes with no result set. The empty view doubles as status text
 * and as a retry button.
 */
package com.calnelor.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.utils.DisplayUtil;
import com.calnelor.wallpaper.utils.Network;
import com.calnelor.wallpaper.utils.YokaLog;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceBlessingActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "ChoiceBlessingActivity";

	public Context mContext;

	/**
	 * Shown by the list while the adapter has no groups; it carries the loading or failure text
	 * set by the task and is clickable to retry.
	 */
	public TextView empty;
	ExpandableListView expandableListView;
	EditText content;
	MyExpandableListAdapter mAdapter;

	/**
	 * Latest load task, kept so a retry can check whether it is still running and so onDestroy can
	 * cancel it.
	 */
	GetPostcardwordsTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choiceblessing);
		mContext = this;

		content = (EditText) findViewById(R.id.content);
		View cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		View confirm = findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		DisplayUtil.adapterUI(cancel, 110, 58);
		DisplayUtil.adapterUI(confirm, 110, 58);

		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		expandableListView.setEmptyView(empty = (TextView)findViewById(android.R.id.empty));
		empty.setOnClickListener(this);
		// Set up our adapter
		mAdapter = new MyExpandableListAdapter(new JSONArray());
		expandableListView.setAdapter(mAdapter);

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				JSONObject jsonObject = mAdapter.getChild(groupPosition,
						childPosition);
				// Overwrites whatever the user typed with the chosen child's text, which can still
				// be edited before confirming; returning false leaves the click unconsumed.
				content.setText(jsonObject.optString("content"));
				return false;
			}
		});

		// 只保持一个分组展开
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// With four groups, expanding group 2 collapses groups 0, 1 and 3.
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
		
		task =  (GetPostcardwordsTask) new GetPostcardwordsTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.empty:
			// A retry starts only when the previous task has finished, so repeated taps during a
			// load do not launch parallel requests.
			if(task.getStatus() == AsyncTask.Status.FINISHED){
				task =  (GetPostcardwordsTask) new GetPostcardwordsTask().execute();
			}
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.confirm:
			Intent intent = new Intent();
			// The caller gets the edit box's text even if no preset was chosen, which may be an
			// empty string.
			intent.putExtra("content", content.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private JSONArray source;

		public MyExpandableListAdapter(JSONArray source) {
			this.source = source;
		}

		public void setContent(JSONArray source){
			// A null array is replaced by an empty one, so getGroupCount can still call length()
			// and the empty view reappears.
			this.source = source == null ? new JSONArray() : source;
			notifyDataSetChanged();
		}
		
		// 根据组和子元素的位置能得到当前的子元素
		public JSONObject getChild(int groupPosition, int childPosition) {
			// Positions must lie within the array and each group must carry a "list" array,
			// because optJSONObject and optJSONArray yield null otherwise and the chained call
			// would throw.
			return source.optJSONObject(groupPosition).optJSONArray("list")
					.optJSONObject(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// 子元素在组里面的坐标，从0开始
			return childPosition;
		}

		// 得到组里面的子元素个数
		public int getChildrenCount(int groupPosition) {
			return source.optJSONObject(groupPosition).optJSONArray("list")
					.length();
		}

		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			TextView textView = new TextView(ChoiceBlessingActivity.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(15, 15, 15, 15);
			return textView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView;
			// A recycled view keeps the color and size it was given when created; only its
			// background and text are reset on each bind.
			if (convertView == null) {
				textView = getGenericView();
				textView.setTextColor(getResources().getColor(R.color.choicebless_item_child));
				textView.setTextSize(13);
			} else {
				textView = (TextView) convertView;
			}
			textView.setBackgroundResource(R.drawable.layout_click_selector1);
			textView.setText(getChild(groupPosition, childPosition).optString(
					"content"));
			return textView;
		}

		public JSONObject getGroup(int groupPosition) {
			return source.optJSONObject(groupPosition);
		}

		// 返回组的个数
		public int getGroupCount() {
			return source.length();
		}

		// 组的ID，即组的位置
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 和getChildView一样，设置组的View
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				textView = getGenericView();
				textView.setTextColor(getResources().getColor(R.color.choicebless_item_group));
				textView.setTextSize(15);
			} else {
				textView = (TextView) convertView;
			}
			int res = R.drawable.layout_click_selector;
			// The first group gets top-rounded corners, the last bottom-rounded, the rest the
			// plain selector; with three groups, 0 is top, 1 plain and 2 bottom, and a single
			// group gets the top background because the first test wins.
			if(groupPosition == 0){
				res = R.drawable.top_corners_bg;
			}else if(groupPosition == getGroupCount() - 1){
				res = R.drawable.bottom_corners_bg;
			}
			textView.setBackgroundResource(res);
			textView.setText(getGroup(groupPosition).optString("name"));
			return textView;
		}

		// 重新定义这个方法，表示每一个子元素都可点击
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
	}

	private class GetPostcardwordsTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			empty.setText("载入中...");
		}
		
		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("playid", ""+4);
			
			String responseStr = Network.getInstance().requestByPostMethod(mContext,
					parameters, null, InterfaceType.POSTCARD_WORDS);
			// Blank responses become null so onPostExecute shows the failure text for them.
			return StringUtils.isBlank(responseStr) ? null : responseStr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Skips all view updates once onDestroy has cancelled the task.
			if(!isCancelled()){
				super.onPostExecute(result);
				
				String failtxt = "载入失败，请点击重试";
				if(TextUtils.isEmpty(result)){
					empty.setText(failtxt);
					return;
				}
				
				try {
					// When "Contents" is absent the adapter is left unchanged and no failure text
					// is set; a parse error shows the failure text, which the user can tap to
					// retry.
					JSONObject content = new JSONObject(result).optJSONObject("Contents");
					if(content != null){
						mAdapter.setContent(content.optJSONArray("Data"));
					}
				} catch (JSONException e) {
					YokaLog.e(TAG, "", e);
					empty.setText(failtxt);
				}
			}

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(task != null){
			// Cancelling makes isCancelled true, so onPostExecute leaves the destroyed activity's
			// views alone.
			task.cancel(true);
		}
	}
}
