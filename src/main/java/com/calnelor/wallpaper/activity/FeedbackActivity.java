/*
 * Collects a required suggestion and an optional contact line and posts them to the feedback
 * service. Each edit of the suggestion box updates a remaining-character label computed from a
 * limit of 500. Pressing the top bar's right button checks network availability, then checks that
 * the suggestion is not blank, and only then runs FeedbackTask. That task URL-encodes both fields
 * into the shared parameters map, posts them off the main thread and reports the outcome by toast,
 * leaving the screen only when the server reports code 0. Taps on the top bar or the text area
 * hide the soft keyboard.
 */
package com.calnelor.wallpaper.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.utils.Network;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.TextTypeface;
import com.calnelor.wallpaper.utils.YokaLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@description: 提供意见和建议，只有意见内容是必填，其他均不是必填。
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private String TAG = getClass().getSimpleName();
	private LinearLayout mLinearLayout;
	/**
	 * Filled from the edit boxes at submit time, before FeedbackTask starts, and read by its
	 * background step.
	 */
	private String suggest; // 保存意见内容
	private String contact; // 保存联系方式
	private RelativeLayout topBar;
	private ImageView backButton;
	private ImageView rightButton;
	private EditText suggestEditText;
	private EditText contactEditText;
	private TextView textSize; // 记录意见框输入字数的标签
	/**
	 * Starting value for the remaining-count label; afterTextChanged subtracts the current length
	 * from it and never changes the field itself.
	 */
	private int overage = 500; // 记录还剩余的字符数量
	/**
	 * Created once in initView and reused by every submission, so a resend overwrites the same two
	 * keys.
	 */
	private HashMap<String, String> parameters;
	private Context mContext;
	private Toast toast;
	private View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = FeedbackActivity.this;
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	/**
	 * 需与onPause一同配对使用，用于统计页面停留时长。
	 */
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

	/**
	 * 对意见界面进行初始化
	 */
	private void initView() {
		topBar = (RelativeLayout) findViewById(R.id.about_top_bar);
		topBar.setOnClickListener(this);
		backButton = (ImageView) topBar
				.findViewById(R.id.settings_back_img_view);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) topBar
				.findViewById(R.id.settings_right_button_img_view);
		rightButton.setOnClickListener(this);
		mLinearLayout = (LinearLayout) findViewById(R.id.feedback_text_layout);
		mLinearLayout.setOnClickListener(this);
		textSize = (TextView) findViewById(R.id.feedback_text_size);
		String format = getString(R.string.feedback_text_size);
		String simpleResult = String.format(format, overage);
		// The formatted string goes through Html.fromHtml, so markup in the resource string is
		// applied; the label first shows the full 500.
		textSize.setText(Html.fromHtml(simpleResult));
		suggestEditText = (EditText) findViewById(R.id.feedback_suggest_edit);
		suggestEditText.addTextChangedListener(this);
		contactEditText = (EditText) findViewById(R.id.feedback_contact_edit);
		parameters = new HashMap<String, String>();
		line = topBar.findViewById(R.id.settings_line);

		ViewGroup.LayoutParams lParams = line
				.getLayoutParams();
		line.getLayoutParams();
		// Matches the top bar's line width to MainActivity.logoWidth.
		lParams.width = MainActivity.logoWidth;
		line.setLayoutParams(lParams);
		
		// One typeface is shared by both edit boxes and the three labels.
		Typeface lanting = TextTypeface.getTypeface(this, 1);
		suggestEditText.setTypeface(lanting);
		contactEditText.setTypeface(lanting);
		textSize.setTypeface(lanting);
		((TextView)findViewById(R.id.share_youridea)).setTypeface(lanting);
		((TextView)findViewById(R.id.feedback_contact)).setTypeface(lanting);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_top_bar:
			// Both of these clicks dismiss the keyboard using the window token of whichever view
			// currently has focus.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.feedback_text_layout:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.settings_back_img_view:
			exitCurrentActivity(this);
			break;
		case R.id.settings_right_button_img_view:
			suggest = suggestEditText.getText().toString();
			contact = contactEditText.getText().toString();
			// Network is checked before content, so with no connection the network error shows
			// even when the suggestion is empty.
			if (!NetworkUtil.isAvailable(mContext)) {
				showToast(getString(R.string.network_error));
			} else {
				// Whitespace-only input counts as blank and is refused; the contact line may be
				// empty.
				if (StringUtils.isBlank(suggest)) {
					showToast(getString(R.string.content_can_not_be_empty));
				} else {
					new FeedbackTask().execute();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String format = getString(R.string.feedback_text_size);
		// The count is recomputed from the whole text on every change: typing 20 characters shows
		// 480.
		String simpleResult = String.format(format, overage - s.length());
		textSize.setText(Html.fromHtml(simpleResult));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * 发送意见和建议的异步任务
	 * 
	 */
	private class FeedbackTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The network layer receives already percent-encoded text; if encoding throws,
				// nothing new is put for these keys before the request is sent.
				parameters.put("acontact",
						URLEncoder.encode(contact, "UTF-8"));
				parameters.put("acontents",
						URLEncoder.encode(suggest, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				YokaLog.d(TAG, "编码反馈信息内容时抛异常");
			}
			String responseStr = Network.getInstance().requestByPostMethod(
					mContext, parameters, null, InterfaceType.FEEDBACK);
			YokaLog.d(TAG, "发送反馈信息返回------>" + responseStr);
			return StringUtils.isBlank(responseStr) ? null : responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				showToast(getString(R.string.send_failed));
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getJSONObject and getInt throw JSONException when "State" or "Code" is
					// missing, and that path shows the same failure toast as a non-zero code.
					JSONObject stateJSON = jsonObject.getJSONObject("State");
					int state = stateJSON.getInt("Code");
					if (state == 0) {
						// 返回的状态是0，则发送成功
						showToast(getString(R.string.send_success));
						// Only code 0 closes the screen; any other outcome keeps the user's text
						// for another try.
						exitCurrentActivity(FeedbackActivity.this);
					} else {
						showToast(getString(R.string.send_failed));
					}
				} catch (JSONException e) {
					showToast(getString(R.string.send_failed));
				}
			}
		}
	}

	/**
	 * 自定义Toast显示信息
	 * 
	 * @param toastMsg
	 *            Toast显示的内容
	 * 
	 */
	public void showToast(final String toastMsg) {
		 // Each call creates a new short toast from the activity context.
		 Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
	}
}
