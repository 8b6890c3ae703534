/*
 * Wraps the Weixin open SDK for sharing text and images from this app. All methods share one
 * lazily created IWXAPI instance. A boolean flag in the private "WeiXin" preferences file records
 * that registerApp has been called, so the text and image send methods register only when that
 * flag is missing. Image sends decode the file, shrink it to a 120×120 JPEG thumbnail, attach it,
 * and send the request with a timestamp transaction id. clearWeiXinInfo undoes registration by
 * wiping the flag file and unregistering the app.
 */
package com.calnelor.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.calnelor.wallpaper.utils.YokaLog;

import java.io.ByteArrayOutputStream;

public class WeixinUtil {

	private static final String TAG = "WeixinUtil";

	private static final String WEIXIN_FILE = "WeiXin";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private static IWXAPI iWXAPI;

	/**
	 * Thumbnail edge length in pixels; width and height are both forced to it, so a 1080×1920
	 * photo becomes a stretched 120×120 thumbnail.
	 */
	private static final int THUMB_SIZE = 120;

	// 判断手机微信客户端版本是否支持只有朋友圈功能
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Creates the API object on the first call and caches it in a static field; later calls ignore
	 * their context argument and return the same instance.
	 */
	public static IWXAPI getWeiXinAPI(Context context) {
		if (iWXAPI == null)
			iWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID",
					true);
		return iWXAPI;
	}

	public static boolean isWeiXinInstalled(Context context) {
		IWXAPI api = getWeiXinAPI(context);
		return api.isWXAppInstalled();
	}

	public static boolean isSupportWeiXinFriends(Context context) {
		IWXAPI api = getWeiXinAPI(context);
		// Compares the API level reported by the installed client numerically against the
		// threshold; any level at or above it counts as supporting timeline sharing.
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}

	/**
	 * Reflects only the locally stored flag, not state held by the client; it is false until
	 * registerToWeiXin has run and again after clearWeiXinInfo.
	 */
	public static boolean isWeiXinRegistered(Context context) {
		return fetchWeiXinInfo(context);
	}

	public static void storeWeiXinInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(WEIXIN_FILE,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the next isWeiXinRegistered call sees the flag at once.
		sp.edit().putBoolean("weixin_registered", true).commit();
	}

	public static boolean fetchWeiXinInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(WEIXIN_FILE,
				Context.MODE_PRIVATE);
		return sp.getBoolean("weixin_registered", false);
	}

	public static void clearWeiXinInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(WEIXIN_FILE,
				Context.MODE_PRIVATE);
		// clear removes every key in the WeiXin file, not only the registration flag.
		sp.edit().clear().commit();
		getWeiXinAPI(context).unregisterApp();
	}

	/**
	 * True only when the client is installed and the registration flag is set; each branch logs
	 * which check decided the result.
	 */
	public static boolean isWeiXinBinded(Context context) {
		if (isWeiXinInstalled(context)) {
			YokaLog.d(TAG, "安装了微信");
			if (isWeiXinRegistered(context)) {
				YokaLog.d(TAG, "注册了微信");
				return true;
			} else {
				YokaLog.d(TAG, "未注册微信");
				return false;
			}
		} else {
			YokaLog.d(TAG, "未安装微信");
			return false;
		}
	}

	public static void registerToWeiXin(Context context) {
		getWeiXinAPI(context).registerApp("YOUR_WEIXIN_APP_ID");
		// The flag is written after registerApp so later send calls skip registering again.
		storeWeiXinInfo(context);
	}

	public static void sendTextToWeiXin(Context context, String content) {
		// Registers lazily on the first send; once the flag is stored this step is skipped.
		if (!isWeiXinRegistered(context)) {
			registerToWeiXin(context);
		}

		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The same text doubles as the message description.
		msg.description = content;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;

		// No scene is set here, so the request goes out with the Req default.
		getWeiXinAPI(context).sendReq(req);
	}

	public static void sendImageToWeiXin(Context context, String imagePath) {
		if (!isWeiXinRegistered(context)) {
			registerToWeiXin(context);
		}

		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(imagePath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		YokaLog.d(TAG, "imagePath------>" + imagePath);
		// decodeFile returns null when the path cannot be decoded; the message is then sent
		// without a thumbnail.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		YokaLog.d(TAG, "bmp------>" + bmp);
		if (bmp != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			// The full-size decode is recycled right after scaling because only the thumbnail is
			// kept.
			bmp.recycle();
			msg.thumbData = bitmapToByteArray(thumbBmp, true);
			YokaLog.d(TAG, "msg.thumbData------>" + msg.thumbData.length);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Image shares from this method always target the timeline scene.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		getWeiXinAPI(context).sendReq(req);
	}

	/**
	 * Compresses to JPEG at quality 50 and returns the bytes; with needRecycle true the bitmap is
	 * unusable afterwards, so callers must not touch it again.
	 */
	private static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Registers on every call, unlike the other send methods. content must not be null because its
	 * length is read; an empty string leaves the description unset.
	 */
	public static void sendToWeiXin(Context context, String localImagePath,
			String content, int type) {
		getWeiXinAPI(context).registerApp("YOUR_WEIXIN_APP_ID");

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(localImagePath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		if (content.length() != 0)
			msg.description = content;
		else {
			imgObj = new WXImageObject();
			imgObj.setImagePath(localImagePath);
			msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
		}
		// 设置缩略图
		Bitmap bmp = BitmapFactory.decodeFile(localImagePath);
		if (bmp != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = bitmapToByteArray(thumbBmp, true);
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// type picks the scene: WEIXIN_TYPE_SHARE_TO_FRIEND sends to a chat session,
			// WEIXIN_TYPE_SHARE_TO_GROUP to the timeline, and any other value leaves scene unset.
			switch (type) {
			case ShareManager.WEIXIN_TYPE_SHARE_TO_FRIEND:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				break;
			case ShareManager.WEIXIN_TYPE_SHARE_TO_GROUP:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
			}
		} else {
			// Without a decodable image the message is sent with no thumbnail data.
			req.message = msg;
			switch (type) {
			case ShareManager.WEIXIN_TYPE_SHARE_TO_FRIEND:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				break;
			case ShareManager.WEIXIN_TYPE_SHARE_TO_GROUP:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
			}
		}

		getWeiXinAPI(context).sendReq(req);
	}
}
