package com.calnelor.wallpaper.imagecrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.BaseActivity;
import com.calnelor.wallpaper.activity.HeaderPhotoActivity;
import com.calnelor.wallpaper.activity.PostcardActivity;
import com.calnelor.wallpaper.activity.TiezhiActivity;
import com.calnelor.wallpaper.activity.WaterMarkActivity;
import com.calnelor.wallpaper.constant.MyDirectory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片裁剪：extras image-path、scale、aspectX、aspectY、picture_type。
 * 无picture_type时以"image-path"返回裁剪后的文件；picture_type 1到4时交给水印、头像、贴纸、明信片编辑页
 */
public class CropImage extends BaseActivity implements View.OnClickListener {

	/** 裁剪结果文件 */
	private static final String CROP_FILE = MyDirectory.TEMP_DIR + "crop_photo.jpg";
	/** 图片最长边上限，超过则按2的幂缩小解码 */
	private static final int MAX_SIDE = 2048;

	private static final Class<?>[] EDITORS = { WaterMarkActivity.class,
			HeaderPhotoActivity.class, TiezhiActivity.class, PostcardActivity.class };

	private CropImageView cropView;
	private int pictureType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		Intent intent = getIntent();
		pictureType = intent.getIntExtra("picture_type", 0);
		Bitmap bitmap = decode(intent.getStringExtra("image-path"));
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropView = (CropImageView) findViewById(R.id.crop_image_view);
		cropView.setImage(bitmap, intent.getIntExtra("aspectX", 1),
				intent.getIntExtra("aspectY", 1), intent.getBooleanExtra("scale", false));
		findViewById(R.id.crop_cancel).setOnClickListener(this);
		findViewById(R.id.crop_confirm).setOnClickListener(this);
	}

	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_confirm:
			String path = save(cropView.getCroppedBitmap());
			if (path == null) {
				setResult(RESULT_CANCELED);
			} else if (pictureType >= 1 && pictureType <= EDITORS.length) {
				Intent intent = new Intent(this, EDITORS[pictureType - 1]);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("coming_type", 2);
				intent.putExtra("path", path);
				startActivity(intent);
			} else {
				setResult(RESULT_OK, new Intent().putExtra("image-path", path));
			}
			finish();
			break;
		case R.id.crop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private String save(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			new File(MyDirectory.TEMP_DIR).mkdirs();
			FileOutputStream out = new FileOutputStream(CROP_FILE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return CROP_FILE;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
