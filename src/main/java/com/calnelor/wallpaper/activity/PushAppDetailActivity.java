/*
 * Shows the details of one recommended app, passed in the launching Intent as a serializable
 * PushAppDetailInfo, and opens its download address with a view intent. onCreate first records a
 * push callback when the Intent came from a push. It then calls instantiate to bind the views
 * before setContent fills them, and that order matters. Each of the two images comes from a cache
 * file under MyDirectory.PUSH_APP_DETAIL when that file exists. Otherwise a DownloadTask fetches
 * it over HTTP into that file on a background thread and sets it on its view on the main thread.
 * The appUrl field, set by setContent, is what onClick opens.
 */
package com.calnelor.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.DataHolder;
import com.calnelor.wallpaper.entities.PushAppDetailInfo;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.PushCallbackTracer;
import com.calnelor.wallpaper.utils.YokaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 该activity为推荐软件详情界面
 * 
 */
public class PushAppDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * log
	 */
	private static final String TAG = "PushAppDetailActivity";

	/**
	 * Holds this activity; it is used for the tracer, for bitmap loading (including inside
	 * DownloadTask.onPostExecute) and for the intent that starts RecommendActivity.
	 */
	private Context context;

	/**
	 * 返回按钮
	 */
	private ImageButton push_app_detail_back_button;

	/**
	 * 下载按钮
	 */
	private ImageButton push_app_detail_download_button;

	/**
	 * 更多推荐软件按钮
	 */
	private ImageButton push_app_detail_more_apps_button;

	/**
	 * 软件图片
	 */
	private ImageView push_app_detail_app_image;

	/**
	 * 软件名称
	 */
	private TextView push_app_detail_app_name;

	/**
	 * 软件描述
	 */
	private TextView push_app_detail_app_summary_content;

	/**
	 * 标题
	 */
	private TextView push_app_detail_title;

	/**
	 * 软件大小
	 */
	private TextView push_app_detail_size_content;

	/**
	 * 软件图标
	 */
	private ImageView push_app_detail_icon;

	/**
	 * 软件下载地址
	 */
	private String appUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YokaLog.d(TAG, "推荐软件详情页面");
		setContentView(R.layout.layout_push_app_detail);
		context = this;

		Intent intent = getIntent();

		// A missing fromPush extra reads as false, so only launches flagged as coming from a push
		// report their push_id.
		if (getIntent() != null && getIntent().getBooleanExtra("fromPush", false)) {
			// 推送回调统计
			PushCallbackTracer mTracer = new PushCallbackTracer(context);
			mTracer.tracePush(getIntent().getStringExtra("push_id"));
		}

		// instantiate must run before setContent, because setContent writes into the view fields
		// that instantiate assigns.
		if (intent != null) {
			// Intent中取出推荐软件详情信息
			PushAppDetailInfo pushAppDetailInfo = (PushAppDetailInfo) intent.getSerializableExtra("PushAppDetailInfo");
			// 实例

			instantiate();
			// 设置内容

			setContent(pushAppDetailInfo);
		}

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
	 * 实例化
	 * 
	 */
	public void instantiate() {

		// Creates the cache directory, with any missing parents, so that DownloadTask can create
		// its files inside it; the result of mkdirs is not checked.
		File direct = new File(MyDirectory.PUSH_APP_DETAIL);
		if (!direct.exists()) {
			direct.mkdirs();
		}

		push_app_detail_back_button = (ImageButton) findViewById(R.id.push_app_detail_back_button);
		push_app_detail_download_button = (ImageButton) findViewById(R.id.push_app_detail_download_button);
		push_app_detail_more_apps_button = (ImageButton) findViewById(R.id.push_app_detail_more_apps_button);
		push_app_detail_app_image = (ImageView) findViewById(R.id.push_app_detail_app_image);

		// All four listeners are this activity; onClick tells the views apart by id.
		push_app_detail_app_image.setOnClickListener(this);
		push_app_detail_back_button.setOnClickListener(this);
		push_app_detail_download_button.setOnClickListener(this);
		push_app_detail_more_apps_button.setOnClickListener(this);

		push_app_detail_app_name = (TextView) findViewById(R.id.push_app_detail_app_name);
		push_app_detail_app_summary_content = (TextView) findViewById(R.id.push_app_detail_app_summary_content);
		push_app_detail_title = (TextView) findViewById(R.id.push_app_detail_title);
		push_app_detail_size_content = (TextView) findViewById(R.id.push_app_detail_size_content);
		push_app_detail_icon = (ImageView) findViewById(R.id.push_app_detail_icon);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.push_app_detail_back_button:
			exitCurrentActivity(this);
			break;
		// Tapping the large image does the same as the download button: both open appUrl with
		// ACTION_VIEW, and both do nothing when appUrl is null, empty or only whitespace.
		case R.id.push_app_detail_app_image:
			if (StringUtils.isNotBlank(appUrl)) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
				startActivity(it);
			}
			break;
		case R.id.push_app_detail_download_button:
			if (StringUtils.isNotBlank(appUrl)) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
				startActivity(it);
			}
			break;
		case R.id.push_app_detail_more_apps_button:

			Intent intent = new Intent(context, RecommendActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}

	}

	/**
	 * 设置内容
	 * 
	 * @param pushAppDetailInfo
	 *            推荐软件详情信息
	 */
	public void setContent(PushAppDetailInfo pushAppDetailInfo) {
		appUrl = pushAppDetailInfo.getPushAppDownloadUrl();
		push_app_detail_app_name.setText(pushAppDetailInfo.getPushAppName());
		push_app_detail_app_summary_content.setText(pushAppDetailInfo.getPushAppSummary());
		push_app_detail_title.setText(pushAppDetailInfo.getPushAppName());
		// String concatenation turns the size into text, so the String overload of setText is used
		// whatever type the getter returns.
		push_app_detail_size_content.setText(pushAppDetailInfo.getPushAppSize() + "");

		String pushAppImageUrl = pushAppDetailInfo.getPushAppImageUrl();
		String localAppImagePath = MyDirectory.PUSH_APP_DETAIL
				+ pushAppImageUrl.substring(pushAppImageUrl.lastIndexOf(File.separator), pushAppImageUrl.length());
		File fileImage = new File(localAppImagePath);
		// 本地缓存大图
		if (fileImage.exists()) {
			// On a cache hit the bitmap is decoded here on the main thread, and no network request
			// is made.
			Bitmap bitmap = BitmapUtil.loadLocalBitmap(context, localAppImagePath);
			push_app_detail_app_image.setImageBitmap(bitmap);
		} else {
			// The holder carries the URL, the target file and the target view into the task, and
			// the same object comes back in onPostExecute, so the task needs no other state.
			DataHolder dataHolder = new DataHolder();
			dataHolder.setLocalIconImagePath(localAppImagePath);
			dataHolder.setIconImageView(push_app_detail_app_image);
			dataHolder.setIconUrl(pushAppImageUrl);
			new DownloadTask().execute(new DataHolder[] { dataHolder });
		}

		// The thumbnail follows the same cache-or-download scheme for the icon view, in its own
		// task, so two downloads can run at the same time.
		String pushAppThumbUrl = pushAppDetailInfo.getPushAppThumbUrl();
		String localAppThumbPath = MyDirectory.PUSH_APP_DETAIL
				+ pushAppThumbUrl.substring(pushAppThumbUrl.lastIndexOf(File.separator), pushAppThumbUrl.length());
		File fileThumb = new File(localAppThumbPath);
		if (fileThumb.exists()) {
			Bitmap bitmap = BitmapUtil.loadLocalBitmap(context, localAppThumbPath);
			push_app_detail_icon.setImageBitmap(bitmap);
		} else {
			DataHolder dataHolder = new DataHolder();
			dataHolder.setLocalIconImagePath(localAppThumbPath);
			dataHolder.setIconImageView(push_app_detail_icon);
			dataHolder.setIconUrl(pushAppThumbUrl);
			new DownloadTask().execute(new DataHolder[] { dataHolder });
		}

	}

	/**
	 * 下载任务
	 */
	private class DownloadTask extends AsyncTask<DataHolder, Void, DataHolder> {
		/**
		 * Only params[0] is used. The method returns that holder after a 200 response and null
		 * after any other status or an exception.
		 */
		@Override
		protected DataHolder doInBackground(DataHolder... params) {

			DataHolder dataHolderReturn = null;

			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0].getIconUrl());
				HttpResponse response = httpClient.execute(httpGet);

				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					return dataHolderReturn;
				} else {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						File file = new File(params[0].getLocalIconImagePath());
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						InputStream is = entity.getContent();
						// Reads until read returns -1 at end of stream, and writes only byteCount
						// bytes because the last read can fill the 2048-byte buffer only partly.
						int byteCount = -1;
						byte[] buffer = new byte[2048];
						while ((byteCount = is.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, byteCount);
						}
						is.close();
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					if (entity != null) {
						// consumeContent releases what the entity still holds of the connection.
						entity.consumeContent();
					}
				}

				dataHolderReturn = params[0];

			} catch (Exception e) {
				// Any network or file error is reported as failure by returning null, and a partly
				// written file is removed so that it is not taken for the cache later.
				new File(params[0].getLocalIconImagePath()).delete();
				return dataHolderReturn;
			} finally {
				// Runs on every path, including the early return for a non-200 status and the
				// return from the catch block, so each request's client is shut down.
				httpClient.getConnectionManager().shutdown();
			}

			return dataHolderReturn;
		}

		@Override
		protected void onPostExecute(DataHolder result) {
			super.onPostExecute(result);
			// A null result means the download failed, and the view keeps whatever image it had.
			if (result != null) {
				Bitmap bitmap = BitmapUtil.loadLocalBitmap(context, result.getLocalIconImagePath());
				result.getIconImageView().setImageBitmap(bitmap);
			}
		}

	}

}
