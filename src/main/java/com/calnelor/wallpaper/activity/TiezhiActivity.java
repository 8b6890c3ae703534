/*
 * Hosts a screen that either takes a photo with the in-app camera preview or loads a picked,
 * cropped or passed-in image, lets the user lay asset stickers over it, and then saves or shares
 * the composed result. The current mode lives in currentType, and changeType swaps the camera and
 * edit views to match it. The mode changes through the camera callback, the crop result,
 * onNewIntent and returnCamera. initType is fixed from the launching intent and decides whether
 * camera views are wired at all, and whether back or cancel returns to the camera or closes the
 * screen. Saving and sharing capture the sticker view with its delete buttons hidden, pass it with
 * currentBitmap to BitmapUtil, and store the result in the media store. The Sina and Tencent paths
 * keep the saved file in path so the login callbacks can hand it to ShareActivity.
 */
package com.calnelor.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.share.OnShareListener;
import com.calnelor.share.ShareManager;
import com.calnelor.share.TencentOpenUtil;
import com.calnelor.share.WeixinUtil;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.TietuSucaiAdapter;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.Tiezhi;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.FileUtil;
import com.calnelor.wallpaper.utils.SDCardUtil;
import com.calnelor.wallpaper.utils.TextTypeface;
import com.calnelor.wallpaper.utils.ToastUtil;
import com.calnelor.wallpaper.utils.Tracer;
import com.calnelor.wallpaper.view.CameraPreview;
import com.calnelor.wallpaper.view.HorizontalListView;
import com.calnelor.wallpaper.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*******************************************************************************
 * Module     : UI模块
 * Function   : 图片编辑界面
 *******************************************************************************/
public class TiezhiActivity extends Activity implements View.OnClickListener,TencentOpenUtil.TencentCallBack{
	
    /**
     * Intent extra read by initData and onNewIntent to pick the starting mode; a missing extra
     * means TYPE_CAMERA.
     */
    public static final String COMING_TYPE="coming_type";
    public static final String SUCAI_INDEX = "index";
    public static final String SUCAI_COMING="sucai_coming";
	public static final int TYPE_CAMERA=1;
	public static final int TYPE_EDIT=2;
	
	private Context mContext;
	private LinearLayout footer_camera;
	private ImageView take_photo;
	private RelativeLayout camera_setting_layout;
	private CameraPreview camera_preview;
	private ImageView light_switch;
	private ImageView switch_mode;
	/**
	 * The photo being edited. It is filled by the camera callback, by the crop result or by
	 * decoding editPath, and it is recycled when returning to the camera or on destroy.
	 */
	private Bitmap currentBitmap;
	
	/**
	 * Mode now shown. initType keeps the mode from the launching intent and is not changed after
	 * initData.
	 */
	private int currentType=TYPE_CAMERA;
	private int initType;
	private Button camera_back;
	private Button wallparper_library;
	private Button local_picture;
	private Button tools_choice;
	
	private LayoutInflater inflater;
	private LinearLayout footer_edit;
	private Button edit_cancel;
	private Button edit_save;
	private Button edit_pengyou;
	private Button edit_weixin;
	private Button edit_sina_weibo;
	private Button edit_tenxun_weibo;
	
	private ImageView edit_imageView;
	
	private int screenWidth;
	private int screenHeight;
	
	private TextView showTitle;
	private View title_bottom_line;
	
	private Tracer tracer;
	/**
	 * Sent as a string group id to GroupWallpaperActivity from the wallpaper library button.
	 */
	private int categoryId=10;//默认
	private String playId="2";//默认
	
	/**
	 * File path from the intent's "path" extra; changeType decodes it only when currentBitmap is
	 * null.
	 */
	private String editPath="";
	/**
	 * Lets onResume tell the first resume apart from later ones.
	 */
	private boolean isFirst=true;
	private ShareManager mShareManager;
	/**
	 * Media store path of the last image saved for a Sina or Tencent share, read again by the
	 * login callbacks.
	 */
	private String path;
	/**
	 * Sticker layer drawn above the photo; its drawn content is what getCurrentEdgeBitmap
	 * captures.
	 */
	TouchImageView img;
	HorizontalListView hListView;
	/**
	 * Called when the activity is first created.
	 */
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.sticker_layout);
		
		mContext=this;
		tracer=new Tracer(mContext);
		
		//屏幕状态
		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);		
		// Stored once here; fitWindowType and fitWindowLine compare the height-to-width ratio
		// against 1.63.
		screenWidth=mMetrics.widthPixels;
		screenHeight=mMetrics.heightPixels;
						
		// initData must run before initUI, which reads initType to decide whether to wire the
		// camera; changeType then needs the views that initUI found.
		initData();
		initUI();
		changeType();
		
		mShareManager = new ShareManager(mContext,this);
		// Registers shareListener for the Sina type; Tencent events arrive through the
		// TencentCallBack methods this class implements.
		mShareManager.setListener(this, ShareManager.SINA_TYPE, shareListener);
		
		String state = Environment.getExternalStorageState();
		// The temp directory is the target for picked images and is created only when external
		// storage is mounted; without it the copy in onActivityResult fails and no crop starts.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
				File f = new File(TEMP_PHOTO_FILE_DIR);
				if(!f.exists()){
					//创建目录
					f.mkdirs();
				}
			
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		System.out.println("----------finalize-------------");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			int temp=intent.getIntExtra(COMING_TYPE,TYPE_CAMERA);
			// Only a change of mode is applied; the same mode arriving again leaves editPath
			// untouched, and a still-held currentBitmap wins over the new path. Camera mode is
			// applied only when the camera was wired.
			if(temp!=currentType&&(temp!=TYPE_CAMERA||camera_preview!=null)){
				currentType=temp;
				editPath=intent.getStringExtra("path");
				changeType();
			}
	}



	private void initData() {
		Intent intent=getIntent();
		initType=intent.getIntExtra(COMING_TYPE,TYPE_CAMERA);
		currentType=initType;
		editPath=intent.getStringExtra("path");
	}



	private void initUI() {
		showTitle=(TextView)findViewById(R.id.showTitle);
		title_bottom_line=findViewById(R.id.title_bottom_line);
				
		
		light_switch=(ImageView)findViewById(R.id.light_switch);
		light_switch.setOnClickListener(this);
		
		switch_mode=(ImageView)findViewById(R.id.switch_mode);
		switch_mode.setOnClickListener(this);
		
		edit_cancel=(Button)findViewById(R.id.edit_cancel);
		edit_cancel.setOnClickListener(this);
		edit_save=(Button)findViewById(R.id.edit_save);
		edit_save.setOnClickListener(this);
		

		
		camera_back=(Button)findViewById(R.id.camera_back);
		wallparper_library=(Button)findViewById(R.id.wallparper_library);
		local_picture=(Button)findViewById(R.id.local_picture);
		tools_choice=(Button)findViewById(R.id.tools_choice);
		
		edit_pengyou=(Button)findViewById(R.id.edit_pengyou);
		edit_weixin=(Button)findViewById(R.id.edit_weixin);
		edit_sina_weibo=(Button)findViewById(R.id.edit_sina_weibo);
		edit_tenxun_weibo=(Button)findViewById(R.id.edit_tenxun_weibo);
		
		edit_pengyou.setOnClickListener(this);
		edit_weixin.setOnClickListener(this);
		edit_sina_weibo.setOnClickListener(this);
		edit_tenxun_weibo.setOnClickListener(this);
		
		camera_back.setOnClickListener(this);
		wallparper_library.setOnClickListener(this);
		local_picture.setOnClickListener(this);
		tools_choice.setOnClickListener(this);
		

		//设置到黑体字体
		Typeface heitiFace=TextTypeface.getTypeface(mContext, 1);
		camera_back.setTypeface(heitiFace);
		wallparper_library.setTypeface(heitiFace);
		local_picture.setTypeface(heitiFace);
		tools_choice.setTypeface(heitiFace);

		edit_imageView=(ImageView)findViewById(R.id.edit_imageView);
		camera_setting_layout=(RelativeLayout)findViewById(R.id.camera_setting_layout);
		tools_choice.setText("贴纸");
		
		//设置里面的编辑和cameraUI
		footer_edit=(LinearLayout)findViewById(R.id.footer_edit);
		footer_camera=(LinearLayout)findViewById(R.id.footer_camera);
		// Camera views get listeners only when the activity starts in camera mode; otherwise
		// camera_preview and take_photo stay null, which is why onNewIntent refuses camera mode
		// and cancel or back return to the camera only when initType is TYPE_CAMERA.
		if(initType==TYPE_CAMERA){
		
			take_photo=(ImageView)findViewById(R.id.take_photo);
			take_photo.setOnClickListener(this);
			camera_preview=(CameraPreview)findViewById(R.id.camera_preview);
			camera_preview.setTakePictureListener(new CameraPreview.TakePictureListener() {
				
				@Override
				public void takePicture(Bitmap bitmap) {
					// Re-enabled on every callback, including one with a null bitmap, since the
					// take_photo click disabled it until a picture arrives.
					take_photo.setClickable(true);
					if(bitmap!=null){
						currentBitmap=bitmap;
						currentType=TYPE_EDIT;
						changeType();
						// The preview stops once the shot becomes the edit image; returnCamera
						// restarts it.
						if(camera_preview!=null){
							camera_preview.stopCamera();
						}
					}
					
				}
			});

			
		}

		img = (TouchImageView)findViewById(R.id.touchImageView);
		hListView = (HorizontalListView)findViewById(R.id.horizontal_listview);
		final TietuSucaiAdapter tieTuAdapter = new TietuSucaiAdapter(this);
		hListView.setAdapter(tieTuAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap adds a new sticker decoded from the asset at the item's path; its
				// delete button removes only the current sticker view.
				Tiezhi tiezhi = tieTuAdapter.getItem(position);
				Bitmap bitmap = BitmapUtil.decodesAssetBitmap(mContext, tiezhi.path, true);
				img.addTouchView(bitmap, new TouchImageView.BtnOnClickListener() {

					@Override
					public void onClickDel() {
						img.removeCurTouchView();
					}
				});
			}
		});
		
		
		
	}
	
	/**
	 * Shows the views for currentType: camera mode shows the preview and camera footer and hides
	 * the edit parts, and edit mode does the reverse and sets the image. Camera mode dereferences
	 * camera_preview, so it may be chosen only when the activity started in camera mode.
	 */
	private void changeType(){
		
		if(currentType==TYPE_CAMERA){
			camera_setting_layout.setVisibility(View.VISIBLE);
			camera_preview.setVisibility(View.VISIBLE);
			footer_camera.setVisibility(View.VISIBLE);
			footer_edit.setVisibility(View.GONE);
			edit_imageView.setVisibility(View.GONE);
			
			showTitle.setVisibility(View.GONE);
			
			// Without a front camera the switch button is hidden and the flash button is moved to
			// the right edge through its RelativeLayout rule.
			if(camera_preview.isSupportFrontCamera()==false){
				switch_mode.setVisibility(View.GONE);
				RelativeLayout.LayoutParams parm=(RelativeLayout.LayoutParams) light_switch.getLayoutParams();
				parm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			
		}else if(currentType==TYPE_EDIT){
			edit_imageView.setVisibility(View.VISIBLE);
			showTitle.setVisibility(View.VISIBLE);
			footer_edit.setVisibility(View.VISIBLE);
			footer_camera.setVisibility(View.GONE);
			camera_setting_layout.setVisibility(View.GONE);
			
	
			// Image source order: a bitmap already held, then the file at editPath, then the
			// bundled placeholder when decoding returns null.
			if(currentBitmap!=null){
				edit_imageView.setImageBitmap(currentBitmap);
			}else{
				System.out.println("editpath=="+editPath);
				currentBitmap=BitmapFactory.decodeFile(editPath);
				if(currentBitmap!=null){
					edit_imageView.setImageBitmap(currentBitmap);
				}else{
					edit_imageView.setImageResource(R.drawable.test);
				}
			}

			// Runs after the title was made visible above and may hide it again on shorter
			// screens.
			fitWindowType();
		}

		//调整上的条
		fitWindowLine();
	
	}
	/**
	 * 适配屏幕类型
	 */
	private void fitWindowType() {
		// Casting the height to float keeps the division from truncating. A 1920x1080 screen gives
		// 1.78 and shows the title and its line, while 960x640 gives 1.5 and hides both.
		float mAspectRatio =(float) screenHeight/ screenWidth;
		if(mAspectRatio > 1.63){
			showTitle.setVisibility(View.VISIBLE);
			title_bottom_line.setVisibility(View.VISIBLE);
		}else{
			title_bottom_line.setVisibility(View.GONE);
			showTitle.setVisibility(View.GONE);
		}
	
		}
	/**
	 * 调整上面的line
	 */
	private void fitWindowLine() {
		// Same 1.63 test as fitWindowType but only for the line, so in camera mode the title stays
		// hidden while the line still follows the screen shape; 800x480 gives 1.67, so the line
		// shows.
		float mAspectRatio =(float) screenHeight/ screenWidth;
		if(mAspectRatio > 1.63){
			title_bottom_line.setVisibility(View.VISIBLE);
		}else{
			title_bottom_line.setVisibility(View.GONE);
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause to time the session.
		MobclickAgent.onResume(this);
		// The first resume opens the camera on a background thread and skips it if the activity is
		// already finishing or the camera already stopped by onPause; later resumes reopen it on the UI thread, since onPause always stops
		// it.
		if(isFirst){
			isFirst=false;
			if(currentType==TYPE_CAMERA&&camera_preview!=null){
				final Thread startPreviewThread =new Thread(new Runnable() {
					
					public void run() {
						try{	
							if(TiezhiActivity.this.isFinishing()==false){
								camera_preview.setCameraUnlessStopped();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				startPreviewThread.start();
				
				
			}
		}else{
			if(currentType==TYPE_CAMERA&&camera_preview!=null){
				camera_preview.setCamera();
			}
		}
	}
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops the preview in either mode whenever it exists; onResume relies on this to reopen
		// it.
		if(camera_preview!=null){
			camera_preview.stopCamera();
		}
	}


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id=v.getId();
		Intent intent = null;
		switch(id){
		case R.id.camera_back://返回
			finish();
			break;
			
		case R.id.wallparper_library://壁纸库
			// Each action that reads or writes storage first checks for an SD card and shows only
			// a toast when none exists.
			if(SDCardUtil.sdCardExists()==false){
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
				return;
			}
			// Opens the wallpaper groups with categoryId as the group id and the type string "4".
			intent = new Intent(mContext, GroupWallpaperActivity.class);
			intent.putExtra(GroupWallpaperActivity.INTENT_GROUP_ID,
					String.valueOf(categoryId));
			intent.putExtra(GroupWallpaperActivity.INTENT_TYPE,
					"4");
			mContext.startActivity(intent);
			break;
		case R.id.take_photo://拍照
			if(SDCardUtil.sdCardExists()==false){
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
				return;
			}
			// take_photo stays unclickable until the takePicture callback set in initUI runs, so
			// repeated taps cannot start a second capture.
			camera_preview.takePhoto();
			take_photo.setClickable(false);
			break;
		case R.id.local_picture://本地图片
			if(SDCardUtil.sdCardExists()==false){
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
				return;
			}
			
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The pick comes back to onActivityResult under PICK_FROM_FILE, which copies and crops
			// it before editing.
			startActivityForResult(Intent.createChooser(intent, "选择文件"), PICK_FROM_FILE);
			
			break;
			
		case R.id.edit_cancel:
			// Cancel returns to the camera only when the activity began in camera mode and is now
			// editing; in every other case it closes, the same rule as onBackPressed.
			if(initType==TYPE_CAMERA){
				if(currentType!=TYPE_CAMERA){//返回
					returnCamera();
				}else{
					finish();
				}
			}else{
				finish();
			}
	
			
			break;
		case R.id.edit_save:
			System.out.println("save");
			tracer.trace("1602022");
			
			if(SDCardUtil.sdCardExists()==false){
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
				return;
			}
			
			edit_save.setClickable(false);
			// Captures the sticker layer, which goes with the photo in currentBitmap to
			// createBitmapEdge; a null from either call ends the save without a message.
			Bitmap bitmap= getCurrentEdgeBitmap();
			if(bitmap!=null){
				bitmap=BitmapUtil.createBitmapEdge(currentBitmap, bitmap, false,true);
				if(bitmap!=null){
					String img_path = BitmapUtil.saveImageToMediaStore(mContext,
							bitmap, true, null);
					// Success is reported only when the media store returns a non-empty path; a
					// failure shows nothing.
					if(!TextUtils.isEmpty(img_path)){
						ToastUtil.ToastShort(mContext, "保存成功");
					}
					
				}
	
			}
			edit_save.setClickable(true);
			
			
			break;
			
		case R.id.edit_pengyou:		
			tracer.trace("1602022");
			
			bitmap= getCurrentEdgeBitmap();
			if(bitmap!=null){
				// Here WeChat installation is checked after the capture, while edit_weixin checks
				// it before capturing.
				if(!WeixinUtil.isWeiXinInstalled(mContext)){
					Toast.makeText(mContext,
							mContext.getString(R.string.share_no_weixin_client), Toast.LENGTH_SHORT).show();
					return;
				}
				
				bitmap=BitmapUtil.createBitmapEdge(currentBitmap, bitmap, false,true);
				if(bitmap!=null){
					String img_path = BitmapUtil.saveImageToMediaStore(mContext,
							bitmap, true, "");
					if(!TextUtils.isEmpty(img_path)){
						
							// This button uses the group target and edit_weixin uses the friend
							// target; both pass a one-space text.
							mShareManager.share(mContext, ShareManager.WEIXIN_TYPE_SHARE_TO_GROUP,
									img_path, " ");
				
						tracer.trace("1602036","4");
					}
					
				}

			
			}		
			break;
		case R.id.edit_weixin:
			tracer.trace("1602022");
			
			if(!WeixinUtil.isWeiXinInstalled(mContext)){
				Toast.makeText(mContext,
						mContext.getString(R.string.share_no_weixin_client), Toast.LENGTH_SHORT).show();
				return;
				
			}
				bitmap= getCurrentEdgeBitmap();
				if(bitmap!=null){
					bitmap=BitmapUtil.createBitmapEdge(currentBitmap, bitmap, false,true);
					if(bitmap!=null){
						String img_path = BitmapUtil.saveImageToMediaStore(mContext,
								bitmap, true, "");
						if(!TextUtils.isEmpty(img_path)){
							mShareManager.share(mContext, ShareManager.WEIXIN_TYPE_SHARE_TO_FRIEND,
									img_path, " ");
							tracer.trace("1602037","4");

						}
						
					}

				
				}		

			break;
		case R.id.edit_sina_weibo:
			tracer.trace("1602022");
			
			bitmap= getCurrentEdgeBitmap();
			if(bitmap!=null){
				bitmap=BitmapUtil.createBitmapEdge(currentBitmap, bitmap, false,true);
				if(bitmap!=null){
					// The saved path is kept in a field so that, when login is needed first,
					// loginSuccess can still open the share screen with it; a failed save asks for
					// no login.
					path = BitmapUtil.saveImageToMediaStore(mContext,
							bitmap, true,MyDirectory.TEMP_DIR);
					// With a saved file but no Sina session, login starts and loginSuccess opens
					// the share screen; with a session, the share screen opens at once.
					if(!TextUtils.isEmpty(path)&&!mShareManager.getState(mContext, ShareManager.SINA_TYPE)){
						mShareManager.login(mContext, ShareManager.SINA_TYPE);
					}else{
						if(!TextUtils.isEmpty(path)){
							intent=new Intent(mContext, ShareActivity.class);
							intent.putExtra("type", ShareManager.SINA_TYPE);
							intent.putExtra("imgPath", path);
							intent.putExtra("fromAct", TiezhiActivity.this.getClass().getSimpleName());
							mContext.startActivity(intent);
						}
					}

				}

			
			}		

			break;
		case R.id.edit_tenxun_weibo:
			tracer.trace("1602022");
			
			bitmap= getCurrentEdgeBitmap();
			if(bitmap!=null){
				bitmap=BitmapUtil.createBitmapEdge(currentBitmap, bitmap, false,true);
				if(bitmap!=null){
					path = BitmapUtil.saveImageToMediaStore(mContext,
							bitmap, true,MyDirectory.TEMP_DIR);
					// Same flow as Sina but for QQ_ZONE_TYPE; after login, tencentLoginEvent opens
					// the share screen with path.
					if(!TextUtils.isEmpty(path)){
						if(!mShareManager.getState(mContext, ShareManager.QQ_ZONE_TYPE)){
							mShareManager.login(mContext, ShareManager.QQ_ZONE_TYPE);
						}else{
							if(!TextUtils.isEmpty(path)){
								intent=new Intent(mContext, ShareActivity.class);
								intent.putExtra("type", ShareManager.QQ_ZONE_TYPE);
								intent.putExtra("imgPath", path);
								intent.putExtra("fromAct", TiezhiActivity.this.getClass().getSimpleName());
								mContext.startActivity(intent);
							}
						}
					}

				}

			
			}		

			break;
		case R.id.switch_mode:
			// The front camera hides the flash toggle; any other result shows it.
			int change=camera_preview.switchFaceCamera();
			if(change==CameraInfo.CAMERA_FACING_FRONT){
				light_switch.setVisibility(View.INVISIBLE);
			}else{
				light_switch.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.light_switch:
			// The returned value only picks the icon: 0 shows light_random, 2 shows light_on and 1
			// shows light_off; any other value leaves the icon as it was.
			int setLight=camera_preview.lightSetting();
			if(setLight==0){
				light_switch.setImageResource(R.drawable.light_random);
			}else if(setLight==2){
				light_switch.setImageResource(R.drawable.light_on);
			}else if(setLight==1){
				light_switch.setImageResource(R.drawable.light_off);
			}
					
					
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获得当前的边缘
	 */
	private Bitmap getCurrentEdgeBitmap(){
		// Delete buttons are hidden so they are not drawn into the captured bitmap, then shown
		// again for further editing.
		img.setDelButtonShown(false);
		Bitmap result=BitmapUtil.getViewBitmap(img);
		img.setDelButtonShown(true);
		return result;
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Follows the same rule as edit_cancel, but falls back to the default back handling
		// instead of finish().
		if(initType==TYPE_CAMERA){
			if(currentType!=TYPE_CAMERA){//返回
		
				returnCamera();
			}else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Switches back to camera mode, reopens the preview and then releases the edited photo. The
	 * ImageView is cleared before recycle so it never draws a recycled bitmap, and currentBitmap
	 * is nulled so the next edit uses a fresh photo or editPath instead of the old bitmap.
	 */
	private void returnCamera(){
		currentType=TYPE_CAMERA;
		changeType();
		
		if(camera_preview!=null){
			camera_preview.setCamera();
		}
		if(currentBitmap!=null){
			edit_imageView.setImageBitmap(null);
			System.out.println("recycle");
			currentBitmap.recycle();
			currentBitmap=null;
		}
	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same detach-before-recycle order as returnCamera.
		if(currentBitmap!=null){
			edit_imageView.setImageBitmap(null);
			currentBitmap.recycle();;
			currentBitmap=null;
		}
			
	
		if(camera_preview!=null){
			camera_preview.stopCamera();
			// Cleared after stopping, so the null checks elsewhere then treat the camera as
			// absent.
			camera_preview=null;
		}
		
	}

	/**
	 * PICK_FROM_FILE and REQUEST_CODE_CROP_IMAGE tell the two results apart in onActivityResult.
	 */
	private static final int PICK_FROM_FILE = 1;
	public static final int REQUEST_CODE_CROP_IMAGE = 2;
	public static final String TEMP_PHOTO_FILE_DIR=MyDirectory.TEMP_DIR;
	/**
	 * Each pick overwrites this one file in TEMP_PHOTO_FILE_DIR before cropping.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";


	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	
		super.onActivityResult(requestCode, resultCode,data);
		// Every result is passed to the Tencent SDK first, whatever the request code, so its login
		// flow gets its result.
		mShareManager.getTencentOpenUtil().mTencent.onActivityResult(requestCode, resultCode, data);
		Intent intent;
		switch (requestCode){
		case PICK_FROM_FILE:{
			if (data == null){
				return;
			}

			// Only the data decides: a pick that returns no intent or no URI ends here.
			if (data.getData() == null)
				return;
			
			File mFileTemp = null;
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try{
				mFileTemp = new File(TEMP_PHOTO_FILE_DIR, TEMP_PHOTO_FILE_NAME);
				// The content URI is copied into the temp file so the crop screen gets a plain
				// file path.
				fileOutputStream = new FileOutputStream(mFileTemp);
				inputStream = getContentResolver().openInputStream(data.getData());
				FileUtil.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				fileOutputStream = null;
				inputStream.close();
				inputStream = null;
			}catch (Exception e){
				e.printStackTrace();
				// A failed copy skips the crop step, so a partial file is never cropped.
				mFileTemp = null;
			}finally{
				if (fileOutputStream != null){
					try{
						fileOutputStream.close();
						fileOutputStream = null;
					}catch (IOException e){

					}
				}

				if (inputStream != null){
					try{
						inputStream.close();
						inputStream = null;
					}catch (IOException e){
					}
				}
			}

			// Launches the crop with a 3:4 aspect and scaling; its result returns under
			// REQUEST_CODE_CROP_IMAGE.
			if (mFileTemp != null && mFileTemp.exists()){		
				intent = new Intent(this, CropImage.class);
				intent.putExtra("image-path", mFileTemp.getPath());
				intent.putExtra("scale", true);
				intent.putExtra("aspectX", 3);
				intent.putExtra("aspectY", 4);
				
				startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
			
			}
			break;
		}
		
		case REQUEST_CODE_CROP_IMAGE:{
			//剪切图片返回
			if (data == null){
				return;
			}

			final String path = data.getStringExtra("image-path");
			if (path == null){
				return;
			}
				
			// The cropped file becomes the edit image and switches the screen to edit mode; the
			// camera is then stopped as in the shutter callback.
			currentBitmap=BitmapFactory.decodeFile(path);
			currentType=TYPE_EDIT;
			changeType();
			if(camera_preview!=null){
				camera_preview.stopCamera();
			}
			
			break;		
		}
		
		}

	}

	/**
	 * Only loginSuccess acts: it opens the Sina share screen with path, saved by the last share
	 * click; every other callback does nothing.
	 */
	OnShareListener shareListener=new OnShareListener(){
		
		@Override
		public void shareSuccess(int type) {
		}

		@Override
		public void shareError(int type) {
		}

		@Override
		public void logoutSuccess(int type) {
		}

		@Override
		public void logoutError(int type) {
		}

		@Override
		public void loginSuccess(int type) {
			Intent mIntent=new Intent(mContext, ShareActivity.class);
			mIntent.putExtra("type", ShareManager.SINA_TYPE);
			mIntent.putExtra("fromAct", TiezhiActivity.this.getClass().getSimpleName());
			mIntent.putExtra("imgPath", path);
			mContext.startActivity(mIntent);
		}

		@Override
		public void loginError(int type) {
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽menu按钮
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void tencentLoginEvent(int code) {
		// Opens the QQ_ZONE share screen with the path saved by the last Tencent share click; the
		// code argument is not read.
		Intent mIntent=new Intent(mContext, ShareActivity.class);
		mIntent.putExtra("type", ShareManager.QQ_ZONE_TYPE);
		mIntent.putExtra("fromAct", getClass().getSimpleName());
		mIntent.putExtra("imgPath", path);
		mContext.startActivity(mIntent);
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
