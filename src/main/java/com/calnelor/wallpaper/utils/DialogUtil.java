/*
 * Shows one shared, static spinner dialog and dismisses it either on request or through a delayed
 * handler message sixty seconds after it was shown, so a missing response cannot leave it up for
 * good.
 */
package com.calnelor.wallpaper.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class DialogUtil {

	/**
	 * Shared by every caller; only one dialog exists at a time.
	 */
	static  ProgressDialog progressDialog =null;
 //判断加载中提示框如果被销毁时动画挂啦的
 private static final int CLOSE_DIALOG = 1;
  /**
   * Created at class load, it handles messages on that thread's Looper.
   */
  private static Handler mHandler = new Handler() {
	  @Override
	  public void handleMessage(android.os.Message msg) {
		  if (msg.what == CLOSE_DIALOG) {
			  if (progressDialog != null && progressDialog.isShowing()) {  
				  progressDialog.dismiss();  
			  } 
		  }
	  }
  };
	public static void showProgressDialog(Context mContext){
		// A dialog that is already showing is reused, so repeated calls do not stack dialogs.
		if (progressDialog == null|| !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("加载中..");
			progressDialog.show();
			// 进度提示框显示一分钟后，没有返回数据，直接销毁，避免卡死
			Message msg = new Message();
			msg.what = CLOSE_DIALOG;
			// Clearing the pending message restarts the timeout, so an older timer cannot close
			// this dialog early.
			mHandler.removeMessages(CLOSE_DIALOG);
			mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 60000);
		}	
	}
	
	public static  boolean dismissDialog(){//消除进度Dialog
		// Returns true only when a showing dialog was dismissed. Any exception is printed, and the
		// method returns false.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
