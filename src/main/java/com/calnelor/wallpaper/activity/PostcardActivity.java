/*
 * Lets the user build a postcard: pick or shoot a photo, crop it to 4:3, choose a blessing text,
 * type recipient and sender names and cycle a stamp. The postcard is then rendered from the
 * layout_source view into a bitmap for preview, saving or sharing. Photo sources go out through
 * startActivityForResult and come back to onActivityResult, which hands a copied or captured file
 * to CropImage and then shows the crop with setImage. Save and share buttons first play a seal
 * animation; its end plus a 500 ms delay runs save or share, and both render through getPostcard,
 * which hides empty parts and posts restoreState to show them again. currentContentTxt keeps the
 * blessing without the inline image, so the rendered card leaves that image out.
 */
package com.calnelor.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.share.OnShareListener;
import com.calnelor.share.ShareManager;
import com.calnelor.share.WeixinUtil;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.DisplayUtil;
import com.calnelor.wallpaper.utils.FileUtil;
import com.calnelor.wallpaper.utils.SDCardUtil;
import com.calnelor.wallpaper.utils.ToastUtil;
import com.calnelor.wallpaper.utils.Tracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PostcardActivity extends Activity implements OnClickListener {
	/**
	 * Only used here to start its mLocationClient during onCreate.
	 */
	MyApplication application;
	/**
	 * Main-thread Handler; delays the save and share work after the seal animation and posts
	 * restoreState after each render.
	 */
	public Handler handler;
	private Activity mContext;
	EditText toname, yourname;
	/**
	 * Built lazily on the first photo tap and reused; the btn_1 to btn_3 cases dismiss it, and
	 * those buttons exist only inside this popup, so it is set by the time they are clicked.
	 */
	SelectPicPopupWindow popw;
	/**
	 * True while the preview overlay is visible; onKeyDown reads it so Back closes the preview
	 * before leaving the activity.
	 */
	boolean preview_state;
	private Button edit_save, edit_pengyou, edit_weixin, edit_sina_weibo,
			edit_tenxun_weibo, edit_cancel;
	private ImageView image;
	private View pick_image;
	private Tracer tracer;
	
	/**
	 * Views that get the bundled typeface; each must be a TextView or subclass, because
	 * applyXiaoWanziFace casts every entry.
	 */
	ArrayList<View> txtViews = new ArrayList<View>();
	/**
	 * Resolves img tags for Html.fromHtml by parsing the src attribute as a drawable resource id,
	 * so a non-numeric src throws NumberFormatException. Bounds are set to the intrinsic size so
	 * the span has a real size when laid out inline.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {  
        public Drawable getDrawable(String source) {  
            int id = Integer.parseInt(source);
             //根据id从资源文件中获取图片对象  
             Drawable d = getResources().getDrawable(id);  
             d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
             return d;  
        }  
    }; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.activity_makepostcard);
	    mContext = this;
		handler = new Handler();
		tracer = new Tracer(mContext);
		content = (TextView) findViewById(R.id.content);
		// Read before the append below, so the saved text has no image span; getPostcard restores
		// the content from this value before drawing.
		currentContentTxt = content.getText().toString();
		content.append(Html.fromHtml("<img src='2130837596'/>", imageGetter, null));//新加第一个img标签  
		image = (ImageView) findViewById(R.id.image);
		pick_image = findViewById(R.id.pick_image);
		findViewById(R.id.rootview).setOnClickListener(this);
		findViewById(R.id.layout_source).setOnClickListener(this);
		DisplayUtil.adapterUI(image);
		DisplayUtil.adapterUI(pick_image);

		View btn_preview = findViewById(R.id.btn_preview);
		btn_preview.setOnClickListener(this);
		DisplayUtil.adapterUI(btn_preview, 110, 58);
		DisplayUtil.adapterUI(findViewById(R.id.stamp_placeholder));
		pick_image.setOnClickListener(this);

		View v_stamps = findViewById(R.id.stamps);
		DisplayUtil.adapterUI(v_stamps);
		v_stamps.setOnClickListener(this);

		findViewById(R.id.layout_preview_child).setOnClickListener(this);
		content.setOnClickListener(this);

		toname = (EditText) findViewById(R.id.toname);
		yourname = (EditText) findViewById(R.id.yourname);
		// An empty name field shows a gray background while unfocused as a visible blank. It goes
		// transparent while focused, and stays transparent once it holds text.
		View.OnFocusChangeListener focuschange = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText ed = (EditText) v;
				if (TextUtils.isEmpty(ed.getText().toString())) {
					ed.setBackgroundColor(hasFocus ? Color.TRANSPARENT : Color
							.parseColor("#D8D8D8"));
				} else {
					ed.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		};
		toname.setOnFocusChangeListener(focuschange);
		yourname.setOnFocusChangeListener(focuschange);
		
		txtViews.add(findViewById(R.id.txt_for));
		txtViews.add(toname);
		txtViews.add(content);
		txtViews.add(yourname);
		txtViews.add(findViewById(R.id.from_desc));
		applyXiaoWanziFace(txtViews);

		application = (MyApplication) getApplication();
		if (application != null) {
			application.mLocationClient.start();
		}
		// The listener is registered for SINA_TYPE and QQ_ZONE_TYPE only. Of its callbacks, just
		// loginSuccess does anything.
		mShareManager = new ShareManager(mContext);
		mShareManager.setListener(mContext.getApplicationContext(), ShareManager.SINA_TYPE, shareListener);
		mShareManager.setListener(mContext.getApplicationContext(), ShareManager.QQ_ZONE_TYPE, shareListener);
		// One instance serves the save button and all four share buttons, and it branches on the
		// clicked view's id once the animation ends.
		PreHandlerShareOrSaveListener handlerShareOrSaveListener = new PreHandlerShareOrSaveListener();
		edit_cancel = (Button) findViewById(R.id.edit_cancel);
		edit_cancel.setOnClickListener(this);
		edit_save = (Button) findViewById(R.id.edit_save);
		edit_save.setOnClickListener(handlerShareOrSaveListener);
		edit_save.setBackgroundResource(R.drawable.edit_save1);
		edit_pengyou = (Button) findViewById(R.id.edit_pengyou);
		edit_weixin = (Button) findViewById(R.id.edit_weixin);
		edit_sina_weibo = (Button) findViewById(R.id.edit_sina_weibo);
		edit_tenxun_weibo = (Button) findViewById(R.id.edit_tenxun_weibo);

		edit_pengyou.setBackgroundResource(R.drawable.watermark_pengyou1);
		edit_weixin.setBackgroundResource(R.drawable.watermark_weixin1);
		edit_sina_weibo.setBackgroundResource(R.drawable.watermark_sina_weibo1);
		edit_tenxun_weibo.setBackgroundResource(R.drawable.watermark_tenxun_weibo1);

		edit_pengyou.setOnClickListener(handlerShareOrSaveListener);
		edit_weixin.setOnClickListener(handlerShareOrSaveListener);
		edit_sina_weibo.setOnClickListener(handlerShareOrSaveListener);
		edit_tenxun_weibo.setOnClickListener(handlerShareOrSaveListener);

		DisplayUtil.adapterUI(edit_save, 90, 90);
		DisplayUtil.adapterUI(edit_pengyou, 90, 90);
		DisplayUtil.adapterUI(edit_weixin, 90, 90);
		DisplayUtil.adapterUI(edit_sina_weibo, 90, 90);
		LayoutParams lp = DisplayUtil.adapterUI(edit_tenxun_weibo, 90, 90);
		// The footer is made 10 dp taller than the last adapted button. For example, a 90-px
		// button on a screen where 10 dp is 15 px gives a 105-px footer.
		findViewById(R.id.footer_edit).getLayoutParams().height = lp.height + DisplayUtil.dipToPx(mContext, 10);
		// The extra may be missing; setImage ignores null or empty paths, leaving the pick hint
		// visible.
		String path = getIntent().getStringExtra("path");
		setImage(path);
	}

	/**
	 * Loads the font file once and applies the same Typeface to every view in the list.
	 */
	public void applyXiaoWanziFace(ArrayList<View> txtViews) {
		Typeface face = Typeface.createFromAsset(getAssets(),
				"font/xiaowanzi.ttf");
		for (View txtv : txtViews) {
			TextView cur = (TextView) txtv;
			cur.setTypeface(face);
		}
	}
	/**
	 * Hides the soft keyboard using the clicked view's window token. Clearing focus from both name
	 * fields fires their focus listener, which refreshes the gray hint background. It returns
	 * false in every case, so callers continue past their check.
	 */
	public boolean closeKeyboard(View v) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
		yourname.clearFocus();
		toname.clearFocus();
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String path = intent.getStringExtra("path");
		setImage(path);
	}

	public static final String COMING_TYPE = "coming_type";
	/**
	 * loginSuccess opens ShareActivity with SINA_TYPE whatever type arrives. The other callbacks
	 * are empty.
	 */
	OnShareListener shareListener = new OnShareListener() {
		
		@Override
		public void shareSuccess(int type) {
			
		}
		
		@Override
		public void shareError(int type) {
			
		}
		
		@Override
		public void loginSuccess(int type) {
			Intent mIntent = new Intent(mContext, ShareActivity.class);
			mIntent.putExtra("type", ShareManager.SINA_TYPE);
			mIntent.putExtra("fromAct", PostcardActivity.this.getClass().getSimpleName());
			// path is the outer field that share() sets to the saved image before it asks for a
			// login.
			mIntent.putExtra("imgPath", path);
			mContext.startActivity(mIntent);
		}
		
		@Override
		public void loginError(int type) {
			
		}
		
		@Override
		public void logoutSuccess(int type) {
			
		}
		
		@Override
		public void logoutError(int type) {
			
		}
	};
	
	/**
	 * Directory for the copy of a gallery pick, also passed to save() when sharing.
	 */
	public static final String TEMP_PHOTO_FILE_DIR = MyDirectory.TEMP_DIR;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	private TextView content;

	@Override
	public void onClick(View v) {
		if (closeKeyboard(v))
			return;
		switch (v.getId()) {
		case R.id.edit_cancel:
			finish();
			break;
		case R.id.btn_preview:
			switchPreviewState(true);
			break;
		case R.id.pick_image:
		// The photo view becomes clickable only after setImage attaches this activity as its
		// listener.
		case R.id.image:// 弹出相册和照相的窗口，相册或照相选择指定图片
			if (popw == null) {
				popw = new SelectPicPopupWindow(this, this);
			}
			popw.showAtLocation(((ViewGroup) findViewById(android.R.id.content))
					.getChildAt(0), Gravity.CENTER, 0, 0);
			break;
		// The view tag holds the current stamp's drawable id and starts as icon_stamp1 on the
		// first click; the increment then shows the next id. From icon_stamp5 it wraps to
		// icon_stamp1. The increment assumes the ids from icon_stamp1 to icon_stamp5 are
		// consecutive.
		case R.id.stamps: {// 点击邮票切换
			Object tag = v.getTag();
			if (tag == null) {
				v.setTag(R.drawable.icon_stamp1);
			}
			int icon = (Integer) v.getTag();
			if (icon == R.drawable.icon_stamp5) {
				icon = R.drawable.icon_stamp1;
			} else {
				icon++;
			}
			v.setTag(icon);
			((ImageView) v).setImageResource(icon);
		}
			break;
		case R.id.content:// 点击祝福语弹出祝福语列表
			Intent intent = new Intent(this, ChoiceBlessingActivity.class);
			// The chosen blessing comes back in onActivityResult under ACTIVITY_CHOICEBLESSING.
			startActivityForResult(intent, ACTIVITY_CHOICEBLESSING);
			break;
		case R.id.layout_preview_child:
			switchPreviewState(false);
			break;
		case R.id.btn_1:
			//拍照
			Intent cameraIntent = new Intent(mContext, PostcardCameraActivity.class);
			startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA_IMAGE);
			popw.dismiss();
			break;
		case R.id.btn_2:
			//从本地
			if (SDCardUtil.sdCardExists()) {
				// Started without a request code, so no result from it reaches onActivityResult.
				Intent i = new Intent(mContext, GroupWallpaperActivity.class);
				// 形象
				i.putExtra(GroupWallpaperActivity.INTENT_GROUP_ID, "10");
				i.putExtra(GroupWallpaperActivity.INTENT_TYPE, "5");
				mContext.startActivity(i);
			} else {
				// 没有SDCard
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			popw.dismiss();
			break;
		case R.id.btn_3:
			//相册
			if(SDCardUtil.sdCardExists()){
				Intent i = new Intent();  
	            i.setType("image/*");  
	            i.setAction(Intent.ACTION_GET_CONTENT);  
	            // The picked content comes back under PICK_FROM_FILE and is copied to the temp
	            // file there.
	            startActivityForResult(Intent.createChooser(i, "选择文件"),  
	                    PICK_FROM_FILE);//调用系统中的相册
			}else {
				// 没有SDCard
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			popw.dismiss();
			break;
		}
	}

	/**
	 * Showing the preview renders a fresh bitmap each time. The top padding equals the title bar's
	 * height only when the bitmap fits the screen height DisplayUtil.wh[1]. For example, with a
	 * 1280 px screen a 1000 px card is padded, while a 1400 px card gets 0.
	 */
	public void switchPreviewState(boolean state) {
		preview_state = state;
		if (state) {
			ScrollView layout_preview = (ScrollView) findViewById(R.id.layout_preview);
			// Resets the scroll so each preview opens at the top of the card.
			layout_preview.scrollTo(0, 0);
			layout_preview.setVisibility(View.VISIBLE);
			Bitmap bitmap = getPostcard();
			ImageView img = (ImageView) findViewById(R.id.preview_image);
			int h = bitmap.getHeight();
			img.setPadding(0,
					h > DisplayUtil.wh[1] ? 0 : findViewById(R.id.title_layout)
							.getHeight(), 0, 0);
			img.setImageBitmap(bitmap);
		} else {
			findViewById(R.id.layout_preview).setVisibility(View.GONE);
		}
	}

	/**
	 * 重置状态
	 */
	public void restoreState() {
		// Undoes what getPostcard hid. The pick hint is revived only if it was INVISIBLE, so after
		// setImage has made it GONE it stays hidden. The image span is appended again because
		// getPostcard reset the text to currentContentTxt.
		if (pick_image.getVisibility() == View.INVISIBLE) {
			pick_image.setVisibility(View.VISIBLE);
		}
		yourname.setVisibility(View.VISIBLE);
		toname.setVisibility(View.VISIBLE);
		
		content.append(Html.fromHtml("<img src='2130837596'/>", imageGetter, null));
	}

	/**
	 * Set on the first exeSealAnim call and not reset in this class. Later save or share taps skip
	 * the animation and run the listener at once.
	 */
	boolean hasCreateAnim;
	/**
	 * Built once and reused for later runs.
	 */
	AnimationSet set;

	public class PreHandlerShareOrSaveListener implements OnClickListener {

		@Override
		public void onClick(final View v) {
			if (closeKeyboard(v))
				return;
			exeSealAnim(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The 500 ms pause follows the end of the animation and comes before any
					// saving or sharing starts.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							switch (v.getId()) {
							case R.id.edit_save:
								// 保存
								System.out.println("save");
								if (SDCardUtil.sdCardExists()) {
									// Saving runs on the main thread inside this Runnable, and the
									// button is disabled around that work.
									edit_save.setClickable(false);
									// 保存到相册
									String path = save("");
									if (!TextUtils.isEmpty(path)) {
										ToastUtil.ToastShort(mContext, "保存成功");
									}
									edit_save.setClickable(true);

								} else {
									ToastUtil.ToastShort(mContext, R.string.no_storage_card);
								}
								break;
							case R.id.edit_pengyou:// 微信的保存分享
								// Returning here leaves run() without saving or sharing.
								if (!WeixinUtil.isWeiXinInstalled(mContext)) {
									Toast.makeText(mContext, mContext.getString(R.string.share_no_weixin_client),
											Toast.LENGTH_SHORT).show();
									return;
								}
								share(R.id.edit_pengyou);
								break;
							case R.id.edit_weixin:// 微信的保存分享
								if (!WeixinUtil.isWeiXinInstalled(mContext)) {
									Toast.makeText(mContext, mContext.getString(R.string.share_no_weixin_client),
											Toast.LENGTH_SHORT).show();
									return;
								}
								share(R.id.edit_weixin);
								break;
							case R.id.edit_sina_weibo:// 新浪微博的保存分享
								share(R.id.edit_sina_weibo);
								break;
							case R.id.edit_tenxun_weibo:// 腾讯微博的保存分享
								share(R.id.edit_tenxun_weibo);
								break;
							}
						}
					}, 500);
				}
			});
		}
	}

	/**
	 * @description 执行动画
	 * @param animationListener
	 */
	public void exeSealAnim(AnimationListener animationListener) {
		// The listener gets null for the animation; the listener in this class ignores that
		// argument.
		if (hasCreateAnim) {
			animationListener.onAnimationEnd(null);
		} else {
			hasCreateAnim = true;
			final ImageView seal = (ImageView) findViewById(R.id.seal);
			Animation tempani;
			// Any animation still attached to the seal is cancelled so the new set starts from its
			// first frame.
			if ((tempani = seal.getAnimation()) != null) {
				tempani.cancel();
				seal.clearAnimation();
			}
			LayoutParams lp = DisplayUtil.adapterUI(seal);
			seal.setVisibility(View.VISIBLE);
			// The seal image is redrawn on the first animated tap, so it carries the current date.
			seal.setBackgroundDrawable(new BitmapDrawable(createSeal()));
			if (set == null) {
				set = new AnimationSet(true);
				set.setInterpolator(new AccelerateDecelerateInterpolator());
				// Scales from 0.8 to 1.5 of the seal's size around its centre while the alpha
				// animation fades it in from 0.3 to full.
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.5f,
						0.8f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

				AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);

				View stamps = findViewById(R.id.stamps);
				int[] loc = new int[2];
				stamps.getLocationOnScreen(loc);
				// Moves x from lp.width to -(screenW - lp.width)/2, and y from screenH -
				// footerHeight - stampsTop to screenH/2 - (stampsTop + lp.height/2). For example,
				// with a 720x1280 screen, a 200x200 seal, a 100 px footer and stamps at y=300, x
				// runs from 200 to -260 and y from 880 to 240.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, lp.width, Animation.ABSOLUTE,
						-(DisplayUtil.wh[0] - lp.width) / 2, Animation.ABSOLUTE,
						DisplayUtil.wh[1] - findViewById(R.id.footer_edit).getHeight()
								- loc[1], Animation.ABSOLUTE, DisplayUtil.wh[1]
								/ 2 - (loc[1] + lp.height / 2));

				set.addAnimation(scaleAnimation);
				set.addAnimation(translateAnimation);
				set.addAnimation(alphaAnimation);

				set.setDuration(1100);
			}
			// Replaced on every call, so the current tap's listener receives onAnimationEnd.
			set.setAnimationListener(animationListener);
			seal.startAnimation(set);
		}
	}

	/**
	 * @description 生成一个明信片的bitmap
	 * @return
	 */
	public Bitmap getPostcard() {
		// Uses the view's measured size, so the layout must already have been measured. Empty name
		// fields are made INVISIBLE so their gray hint is not drawn. The restoreState call is
		// posted, so it runs after the caller has finished with the bitmap.
		View view = findViewById(R.id.layout_source);
		view.clearFocus();
		if (TextUtils.isEmpty(yourname.getText().toString())) {
			yourname.setVisibility(View.INVISIBLE);
		} else {
			yourname.clearFocus();
		}
		if (TextUtils.isEmpty(toname.getText().toString())) {
			toname.setVisibility(View.INVISIBLE);
		} else {
			toname.clearFocus();
		}
		if (pick_image.getVisibility() == View.VISIBLE) {
			pick_image.setVisibility(View.INVISIBLE);
		}
		// Drops the inline image span so it does not appear on the rendered card.
		content.setText(currentContentTxt);
		// 生成Bitmap
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Config.ARGB_8888);
		Canvas bitmapHolder = new Canvas(bitmap);
		// Without this fill, transparent areas of the layout would stay transparent in the
		// ARGB_8888 output.
		bitmapHolder.drawColor(Color.WHITE);
		// 将View的内容画到canvas上，也就是bitmap上
		view.draw(bitmapHolder);
		handler.post(new Runnable() {
			@Override
			public void run() {
				restoreState();
			}
		});
		return bitmap;
	}

	/**
	 * Each case in onActivityResult matches one of these request codes.
	 */
	private static final int ACTIVITY_CHOICEBLESSING = 4;
	private static final int PICK_FROM_FILE = 1;
	public static final int REQUEST_CODE_CROP_IMAGE = 2;
	private static final int REQUEST_CODE_CAMERA_IMAGE = 5;
	public String currentContentTxt;
	private ShareManager mShareManager;
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every request code before the switch, so the share helper also sees results for
		// this activity's own requests.
		mShareManager.getTencentOpenUtil().mTencent.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The picked content URI is copied into the temp file because CropImage is given a file
		// path. On any exception mFileTemp is set to null and no crop starts.
		case PICK_FROM_FILE: {
			if (data == null||data.getData()==null)
				return;
			File mFileTemp = new File(TEMP_PHOTO_FILE_DIR, TEMP_PHOTO_FILE_NAME);
			FileOutputStream out = null;
			InputStream inputStream = null;
			try {
				out = new FileOutputStream(mFileTemp);
				inputStream = getContentResolver().openInputStream(
						data.getData());
				FileUtil.copyStream(inputStream, out);
				// Each stream is set to null after a successful close so the finally block does
				// not close it a second time.
				out.close();
				out = null;
				inputStream.close();
				inputStream = null;
			} catch (Exception e) {
				mFileTemp = null;
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
			// Crop is asked for a 4:3 result, and the cropped file's path returns under
			// REQUEST_CODE_CROP_IMAGE.
			if (mFileTemp != null && mFileTemp.exists()) {
				Intent intent = new Intent(this, CropImage.class);
				intent.putExtra("image-path", mFileTemp.getPath());
				intent.putExtra("scale", true);
				intent.putExtra("aspectX", 4);
				intent.putExtra("aspectY", 3);
				startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
			}
		}
			break;
		case REQUEST_CODE_CROP_IMAGE:
			if (data != null) {
				String path = data.getStringExtra("image-path");
				if (path != null) {
					setImage(path);
				}
			}
			break;
		case SuCaiKuActivity.REQUEST_CODE_SUCAIKU:
			System.out.println("--------REQUEST_CODE_SUCAIKU--------");
			break;
		// A missing or whitespace-only blessing falls back to the prompt text. currentContentTxt
		// is captured before the image span is appended again.
		case ACTIVITY_CHOICEBLESSING: {
			if (data != null) {
				String c = data.getStringExtra("content");
				if (TextUtils.isEmpty(c) || "".equals(c.trim())) {
					content.setText(R.string.prompt_clickwrite_blessword);
				} else {
					content.setText(c);
				}
				currentContentTxt = content.getText().toString();
				content.append(Html.fromHtml("<img src='2130837596'/>", imageGetter, null));
			}
		}
			break;
		case REQUEST_CODE_CAMERA_IMAGE:
			//从拍照后返回的值
			if (data != null) {
				// The camera screen returns the path under "image_path", while crop uses
				// "image-path".
				String path = data.getStringExtra("image_path");
				if (path != null && new File(path).exists()) {
					Intent intent = new Intent(this, CropImage.class);
					intent.putExtra("image-path", path);
					intent.putExtra("scale", true);
					intent.putExtra("aspectX", 4);
					intent.putExtra("aspectY", 3);
					startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
				}
			}
			break;
		}
	}

	/**
	 * Decodes the whole file at full size and uses it as the background. Afterwards the photo
	 * itself can be tapped to choose again, and the pick hint is set to GONE for good.
	 */
	private void setImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			image.setBackgroundDrawable(new BitmapDrawable(bitmap));
			image.setOnClickListener(PostcardActivity.this);
			pick_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Last image saved for sharing; shareListener.loginSuccess reads it after a login finishes.
	 */
	private String path;

	/**
	 * Saves the card into TEMP_PHOTO_FILE_DIR before sharing and stops if saving returns nothing.
	 * For SINA_TYPE without a login it starts a login, and ShareActivity opens later from
	 * loginSuccess.
	 */
	private void share(int id) {
		// 保存并分享
		path = save(TEMP_PHOTO_FILE_DIR);
		if (!TextUtils.isEmpty(path)) {
			switch (id) {
			case R.id.edit_pengyou:
				mShareManager.share(mContext, ShareManager.WEIXIN_TYPE_SHARE_TO_GROUP, path, " ");
				tracer.trace("1602024", "4");
				break;
			case R.id.edit_weixin:
				mShareManager.share(mContext, ShareManager.WEIXIN_TYPE_SHARE_TO_FRIEND, path, " ");
				tracer.trace("1602025", "4");
				break;
			case R.id.edit_sina_weibo:
				//新浪微博
				if (!mShareManager.getState(mContext, ShareManager.SINA_TYPE)) {
					mShareManager.login(mContext, ShareManager.SINA_TYPE);
				} else {
					Intent mIntent = new Intent(mContext, ShareActivity.class);
					mIntent.putExtra("type", ShareManager.SINA_TYPE);
					mIntent.putExtra("fromAct", getClass().getSimpleName());
					mIntent.putExtra("imgPath", path);
					mContext.startActivity(mIntent);
				}
				break;
			case R.id.edit_tenxun_weibo:
				break;
			}
		}
	}

	/**
	 * Renders through getPostcard, stores the image with BitmapUtil and recycles the bitmap right
	 * away, so it must not be used after this. It returns null when the stored path is empty.
	 */
	private String save(String filePath) {
		Bitmap newBitmap = getPostcard();
		if (newBitmap != null) {
			String p = BitmapUtil.saveImageToMediaStore(mContext, newBitmap,
					true, filePath);
			newBitmap.recycle();
			if (!TextUtils.isEmpty(p)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * 实现类，即继承PopupWindow类的派生类
	 * 
	 */
	public class SelectPicPopupWindow extends PopupWindow {
		private ImageButton btn_1;
		private ImageButton btn_2;
		private ImageButton btn_3;

		/**
		 * Full-screen backdrop; a tap on it outside the three buttons dismisses the popup.
		 */
		public View mMenuView;

		public SelectPicPopupWindow(Activity context,
				OnClickListener itemsOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.layout_chanel_pickimage,
					null);
			btn_1 = (ImageButton) mMenuView.findViewById(R.id.btn_1);
			btn_2 = (ImageButton) mMenuView.findViewById(R.id.btn_2);
			btn_3 = (ImageButton) mMenuView.findViewById(R.id.btn_3);
			mMenuView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SelectPicPopupWindow.this.dismiss();
				}
			});

			// 设置按钮监听

			btn_1.setOnClickListener(itemsOnClick);
			// Clicks on the three buttons go to the activity's onClick, which dismisses the popup
			// after starting the chosen source.
			btn_2.setOnClickListener(itemsOnClick);
			btn_3.setOnClickListener(itemsOnClick);

			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimPopupWindow);
			// With focusable set and a background drawable, touches outside the content also close
			// the popup.
			this.setOutsideTouchable(true);
			Bitmap b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.bg_click_selector);
			this.setBackgroundDrawable(new BitmapDrawable(b));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open preview and consumes the key; otherwise default handling finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && preview_state) {
			switchPreviewState(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 创建印章
	 * 
	 * @return
	 */
	public Bitmap createSeal() {
		// Copies to a mutable ARGB_8888 bitmap because a Canvas needs a mutable bitmap to draw
		// into. The month is offset by 1 because Calendar.MONTH counts from 0. Parts are not
		// zero-padded, so the fifth day of the third month ends in ".3.5".
		Bitmap bit = BitmapFactory.decodeResource(getResources(),
				R.drawable.seal).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bit);
		canvas.save();
		// The rotation is about the top-left corner, so the text below lands tilted 15 degrees
		// inside the seal.
		canvas.rotate(15.0f, 0.0f, 0.0f);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		String datestring = new StringBuilder().append(
				calendar.get(Calendar.YEAR)).append(".")
				.append(calendar.get(Calendar.MONTH) + 1)
				.append(".").append(calendar.get(Calendar.DAY_OF_MONTH))
				.toString();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(18);
		paint.setColor(Color.parseColor("#7a2f11"));
		// The position (67, 127) is in the rotated coordinates set above; restore() afterwards
		// undoes the rotation.
		canvas.drawText(datestring, 67, 127, paint);
		canvas.restore();
		return bit;
	}
}
