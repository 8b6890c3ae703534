/*
 * Shows a share dialog with four buttons and routes each tap to a share or login step through
 * ShareManager. showDialog must run before any click: it inflates the layout, registers this
 * object as the click handler, stores the image path, text and origin name, and builds the
 * ShareManager with a login listener for SINA_TYPE and QQ_ZONE_TYPE. onClick then either shares
 * straight to WeChat, or, for the other two targets, opens ShareActivity when getState returns
 * true or starts a login whose success callback opens the same activity with the same extras.
 */
package com.calnelor.wallpaper.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.share.OnShareListener;
import com.calnelor.share.ShareManager;
import com.calnelor.share.TencentOpenUtil;
import com.calnelor.share.WeixinUtil;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.BootActivity;
import com.calnelor.wallpaper.activity.HeaderPhotoActivity;
import com.calnelor.wallpaper.activity.ShareActivity;
import com.calnelor.wallpaper.activity.WallPaperDetailActivity;
import com.calnelor.wallpaper.activity.WaterMarkActivity;

public class ShareDialog implements OnClickListener
{

    /**
     * Created in showDialog and cancelled at the end of every click made while online.
     */
    private Dialog mDialog;
    private LinearLayout pengyouquan;
    private TextView pengyouquanTextView;
    private LinearLayout weixin;
    private LinearLayout sina;
    private LinearLayout qZone;
    private String content;
    private Context mContext;
    private Tracer tracer;

    private ShareManager mShareManager;
    private String imgPath;

    /**
     * Name of the calling activity class, compared in onClick against simple class names to pick
     * the trace event and passed to ShareActivity as the "fromAct" extra.
     */
    private String fromAct;

    public void showDialog(Context context, String path, String content, String fromAct, TencentOpenUtil.TencentCallBack txCallback)
    {

        View view = View.inflate(context, R.layout.dialog_share, null);

        tracer = new Tracer(context);
        // An alpha of 200 out of 255 leaves the background about 78% opaque.
        view.getBackground().setAlpha(200);

        pengyouquan = (LinearLayout) view.findViewById(R.id.dialog_pengyouquan_button);
        pengyouquan.setOnClickListener(this);

        pengyouquanTextView = (TextView) view.findViewById(R.id.dialog_pengyouquan_textview);

        weixin = (LinearLayout) view.findViewById(R.id.dialog_weixin_button);
        weixin.setOnClickListener(this);

        sina = (LinearLayout) view.findViewById(R.id.dialog_sina_button);
        sina.setOnClickListener(this);

        qZone = (LinearLayout) view.findViewById(R.id.dialog_q_zone_button);
        qZone.setOnClickListener(this);

        // Null text and path are replaced with placeholders, so the share calls and string extras
        // in this class never receive null.
        if (content == null)
        {
            content = " ";
        }
        if (path == null)
        {
            path = "error_path";
		}
		
		this.content = content;
		
		imgPath = path;
		mContext = context;
		this.fromAct = fromAct;
		
		// Only the SINA and QQ zone types get the login listener; the WeChat branches share
		// without a login step here.
		mShareManager = new ShareManager(mContext, txCallback);
		mShareManager.setListener(mContext, ShareManager.SINA_TYPE, shareListener);
		mShareManager.setListener(mContext, ShareManager.QQ_ZONE_TYPE, shareListener);

		// The dialog is shown before its window is sized and given the view, so the custom view
		// replaces the builder's content. Example: if DisplayUtil.wh[0] is 1080, the width is
		// (int) 993.6 = 993.
		mDialog = new AlertDialog.Builder(context).show();

		mDialog.getWindow().setLayout((int) (DisplayUtil.wh[0] * 0.92), LayoutParams.WRAP_CONTENT);
		mDialog.setCanceledOnTouchOutside(true);

		mDialog.getWindow().setContentView(view);

	}

	/**
	 * Only loginSuccess acts. It sends the same three extras that onClick sends when getState is
	 * already true, so both routes reach one screen.
	 */
	OnShareListener shareListener = new OnShareListener()
	{
		@Override
		public void shareSuccess(int flag)
		{
		}

		@Override
		public void shareError(int flag)
		{
		}

		@Override
		public void logoutSuccess(int flag)
		{

		}

		@Override
		public void logoutError(int flag)
		{

		}

		@Override
		public void loginSuccess(int flag)
		{
			Intent mIntent = new Intent(mContext, ShareActivity.class);
			mIntent.putExtra("type", flag);
			mIntent.putExtra("fromAct", fromAct);
			mIntent.putExtra("imgPath", imgPath);
			mContext.startActivity(mIntent);

		}
		
		@Override
		public void loginError(int flag)
		{

		}
	};

	@Override
	public void onClick(View v)
	{
		// Offline taps show a toast and return before the switch, so the dialog stays open and
		// nothing is traced.
		if (!NetworkUtil.isConnected(mContext))
		{
			String issue_poor_network_status = mContext.getResources().getString(R.string.POOR_NETWORK_STATUS);
			ToastUtil.ToastShort(mContext, issue_poor_network_status);
			return;
		}
		Intent mIntent = null;
		switch (v.getId())
		{
		case R.id.dialog_pengyouquan_button:                    //到微信朋友圈

			// fromAct must be non-null here because equals is called on it; an origin matching
			// none of the four names records no event.
			if (fromAct.equals(BootActivity.class.getSimpleName()))
			{
				tracer.trace("1602006", "4");
			}
			else if (fromAct.equals(WallPaperDetailActivity.class.getSimpleName()))
			{
				tracer.trace("1602010", "4");
			}
			else if (fromAct.equals(HeaderPhotoActivity.class.getSimpleName()))
			{
				tracer.trace("1602036", "4");
			}
			else if (fromAct.equals(WaterMarkActivity.class.getSimpleName()))
			{
				tracer.trace("1602024", "4");
			}

			// Without the WeChat client only a toast is shown, and the dialog is still cancelled
			// below.
			if (WeixinUtil.isWeiXinInstalled(mContext))
			{
				mShareManager.share(mContext, ShareManager.WEIXIN_TYPE_SHARE_TO_GROUP, imgPath, content);
			}
			else
			{
				Toast.makeText(mContext, mContext.getString(R.string.share_no_weixin_client), Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.dialog_weixin_button:                    //到微信好友

			if (fromAct.equals(BootActivity.class.getSimpleName()))
			{
				tracer.trace("1602007", "4");
			}
			else if (fromAct.equals(WallPaperDetailActivity.class.getSimpleName()))
			{
				tracer.trace("1602011", "4");
			}
			else if (fromAct.equals(HeaderPhotoActivity.class.getSimpleName()))
			{
				tracer.trace("1602037", "4");
			}
			else if (fromAct.equals(WaterMarkActivity.class.getSimpleName()))
			{
				tracer.trace("1602025", "4");
			}

			if (WeixinUtil.isWeiXinInstalled(mContext))
			{
				mShareManager.share(mContext, ShareManager.WEIXIN_TYPE_SHARE_TO_FRIEND, imgPath, content);
			}
			else
			{
				Toast.makeText(mContext, mContext.getString(R.string.share_no_weixin_client), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.dialog_sina_button:                     //到新浪微博
			// When getState returns false, login starts and ShareActivity is opened later by
			// shareListener.loginSuccess instead of here.
			if (mShareManager.getState(mContext, ShareManager.SINA_TYPE))
			{
				mIntent = new Intent(mContext, ShareActivity.class);
				mIntent.putExtra("type", ShareManager.SINA_TYPE);
				mIntent.putExtra("fromAct", fromAct);
				mIntent.putExtra("imgPath", imgPath);
				mContext.startActivity(mIntent);
			}
			else
			{
				mShareManager.login(mContext, ShareManager.SINA_TYPE);
			}
			break;

		case R.id.dialog_q_zone_button:                     //到QQ空间


			if (mShareManager.getState(mContext, ShareManager.QQ_ZONE_TYPE))
			{
				mIntent = new Intent(mContext, ShareActivity.class);
				mIntent.putExtra("type", ShareManager.QQ_ZONE_TYPE);
				mIntent.putExtra("fromAct", fromAct);
				mIntent.putExtra("imgPath", imgPath);
				mContext.startActivity(mIntent);
			}
			else
			{
				mShareManager.login(mContext, ShareManager.QQ_ZONE_TYPE);
			}
			break;
		}
		// Runs after every case, including the branches that only showed a toast or started a
		// login.
		mDialog.cancel();
	}
}
