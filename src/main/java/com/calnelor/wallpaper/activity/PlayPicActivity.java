/*
 * Shows a page of ways to use one picture, with a back button. Only the header-photo option does
 * anything: it passes the received picture path on to CropImage. The watermark, sticker and
 * postcard options show a next-release toast.
 */
package com.calnelor.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.calnelor.wallpaper.utils.Tracer;

public class PlayPicActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = getClass().getSimpleName();
	private Context mContext;
	private RelativeLayout topBar;
	private ImageView backButton;
	private ImageView rightButton;
	private View line;
	private ImageView watermark_img;
	private ImageView header_photo_img;
	private ImageView sticker_img;
	private ImageView postcard_img;
	private String path;
	private Tracer tracer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_play_pic);
		initView();
		// The "path" extra is read only to be forwarded when the header-photo option is clicked;
		// it is null if the caller did not set it.
		path = getIntent().getStringExtra("path");
		tracer = new Tracer(mContext);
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

	private void initView() {
		topBar = (RelativeLayout) findViewById(R.id.about_top_bar);
		backButton = (ImageView) topBar
				.findViewById(R.id.settings_back_img_view);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) topBar
				.findViewById(R.id.settings_right_button_img_view);
		rightButton.setVisibility(View.GONE);
		line = topBar.findViewById(R.id.settings_line);
		ViewGroup.LayoutParams lParams = line.getLayoutParams();
		line.getLayoutParams();
		// Matches the divider to the logo width MainActivity measured; the value is 0 if
		// MainActivity never got that far.
		lParams.width = MainActivity.logoWidth;
		line.setLayoutParams(lParams);

		watermark_img = (ImageView) findViewById(R.id.watermark_img);
		watermark_img.setOnClickListener(this);
		header_photo_img = (ImageView) findViewById(R.id.header_photo_img);
		header_photo_img.setOnClickListener(this);
		sticker_img = (ImageView) findViewById(R.id.sticker_img);
		sticker_img.setOnClickListener(this);
		postcard_img = (ImageView) findViewById(R.id.postcard_img);
		postcard_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.settings_back_img_view:
			exitCurrentActivity(this);
			break;
		case R.id.watermark_img:
		case R.id.sticker_img:
		case R.id.postcard_img:
			// The watermark, sticker and postcard options share one toast saying the feature comes
			// in the next release.
			Toast.makeText(mContext, "此功能下版发布，敬请期待!", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.header_photo_img:
			tracer.trace("1602019", "4");
			// Opens the cropper with picture type 2, scaling on and a 3:4 width-to-height aspect
			// for the image at path.
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("picture_type", 2);
			intent.putExtra("image-path", path);
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 4);
			startActivity(intent);
			// Finishing here means leaving the cropper does not come back to this page.
			finish();
			break;
		default:
			break;
		}
	}
}
