// Stand-in for the Tencent QQ sign-in SDK: login signs in at once with a session made up locally; requests answer locally, no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private String openId;
	private String accessToken;
	private long expiresTime;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * expiresTime is the absolute expiry in epoch milliseconds, as the callers pass it.
	 */
	public void setAccessToken(String accessToken, String expiresTime) {
		this.accessToken = accessToken;
		this.expiresTime = Long.parseLong(expiresTime);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && openId != null && System.currentTimeMillis() < expiresTime;
	}

	/**
	 * The reply carries ret 0 and a token and openid from the current time, valid for 90 days
	 * (expires_in in seconds).
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		String now = Long.toHexString(System.currentTimeMillis()).toUpperCase();
		try {
			JSONObject values = new JSONObject();
			values.put("ret", 0);
			values.put("openid", now);
			values.put("access_token", now + "T");
			values.put("expires_in", String.valueOf(90 * 24 * 3600));
			listener.onComplete(values);
		} catch (JSONException e) {
			listener.onError(new UiError(e.getMessage()));
		}
		return 0;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresTime = 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onComplete(reply(isSessionValid() ? 0 : -1, null));
	}

	/**
	 * Every request needs a valid session (ret -1 otherwise) and an upload a picture (ret -2
	 * otherwise). The user info nickname is made from the openid.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
		int ret = !isSessionValid() ? -1 : params != null && params.getByteArray("picture") == null ? -2 : 0;
		String nickname = ret == 0 && graphPath.equals("user/get_simple_userinfo") ? "qq_" + openId : null;
		listener.onComplete(reply(ret, nickname), state);
	}

	/**
	 * login finishes without another activity, so no result belongs to it.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private JSONObject reply(int ret, String nickname) {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", ret);
			response.putOpt("nickname", nickname);
		} catch (JSONException e) {
		}
		return response;
	}
}
