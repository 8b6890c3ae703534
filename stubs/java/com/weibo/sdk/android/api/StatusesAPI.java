// Stand-in for the Weibo statuses API: posts nowhere; a valid session and a readable picture give a reply with the status.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * update and upload both answer through post; lat and lon are ignored, unlike the Weibo SDK, which
 * sends them with the status when given.
 */
public class StatusesAPI {
	private Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		if (!new File(file).canRead()) {
			listener.onIOException(new FileNotFoundException(file));
			return;
		}
		post(content, file, listener);
	}

	private void post(String content, String file, RequestListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new WeiboException("invalid token"));
			return;
		}
		try {
			JSONObject status = new JSONObject();
			status.put("id", System.currentTimeMillis());
			status.put("text", content);
			status.put("pic", file);
			listener.onComplete(status.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
