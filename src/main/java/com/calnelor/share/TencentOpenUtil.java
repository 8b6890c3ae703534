/*
 * Wraps the Tencent Open SDK for QQ login, logout, profile lookup and Qzone photo upload, and
 * reports through an optional TencentCallBack. login hands the SDK iUilistener. On ret 0, that
 * listener saves the token, openid and an absolute expiry in milliseconds to private preferences.
 * getState later rebuilds the SDK session from those entries and guards getUserInfo and
 * upLoadPicToQzone. Those two send async requests whose replies reach BaseApiListener, which picks
 * the callback method from the scope tag it was built with. logout clears the whole preference
 * file.
 */
package com.calnelor.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentOpenUtil {
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    Context context;
    public Tencent mTencent;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TencentOpenUtil instance;
    private static final String TENCENT_PREFERENCES = "tenctent_sharepreferences";

    /**
     * Scope tags given to BaseApiListener to choose which callback method a reply reaches.
     */
    static final String ADD_PIC_T = "add_pic_t";
    static final String UPLOAD_PIC = "upload_pic";
    static final String GET_USERINFO = "get_simple_userinfo";
    static final String SHARE_TO_QQ = "share_to_qq";

    /**
     * These names serve both as login-response JSON fields and as preference keys. Under
     * EXPIRES_IN the preferences hold an absolute time in milliseconds, not the seconds the
     * response carries.
     */
    static final String OPENID = "openid";
    static final String ACCESS_TOKEN = "access_token";
    static final String EXPIRES_IN = "expires_in";
    static final String RET = "ret";

    // 登录时申请的权限
    private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic"
            + ",list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo"
            + ",match_nick_tips_weibo";

    /**
     * Optional: every use is null-checked, so without a listener the results are simply not
     * reported.
     */
    TencentCallBack CallBacklistener;

    public TencentOpenUtil(Context c) {
        instance = new TencentOpenUtil();
        this.context = c;
        mTencent = Tencent.createInstance(APP_ID, context);
        preferences = c.getSharedPreferences(TENCENT_PREFERENCES, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private TencentOpenUtil() {
    }

    /**
     * Valid only with a stored openid and a stored expiry still ahead of now. For example, an
     * expiry 10,000 ms away gives remainingSeconds 10, so openid and token are pushed into
     * mTencent and its own session check decides. An expired or absent entry returns false without
     * touching mTencent.
     */
    public boolean getState() {

        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        String openId = preferences.getString(OPENID, null);
        long expiresIn = preferences.getLong(EXPIRES_IN, 0);
        boolean flag = false;
        long remainingSeconds = (expiresIn - System.currentTimeMillis()) / 1000;
        if (remainingSeconds > 0 && openId != null) {
            mTencent.setOpenId(openId);
            // Passes the stored absolute time as the expiry string, matching what the login
            // handler set.
            mTencent.setAccessToken(accessToken, "" + expiresIn);
            flag = mTencent.isSessionValid();
        } else {
            flag = false;
        }
        return flag;
    }

    public void login(Activity activity) {
        // Does nothing, and fires no callback, while the SDK already holds a valid session.
        if (!mTencent.isSessionValid()) {
            mTencent.login(activity, SCOPE, iUilistener);

        }

    }

    public void logout(Activity activity) {
        // Skipped entirely when the SDK session is not valid, so the stored preferences then
        // remain.
        if (mTencent.isSessionValid()) {
            mTencent.logout(activity);
            // Clears every entry in the Tencent preference file, not only the login keys.
            editor.clear();
            editor.commit();
            if (CallBacklistener != null) {
                CallBacklistener.tencentLogoutEvent();
            }
        }
    }

    public void shareToQQ(Activity activity, String targetUrl, String url, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("imageUrl", url);
        bundle.putString("summary", content);
        // The result goes to the same iUilistener used for login, so the login-response logic
        // handles it.
        mTencent.shareToQQ(activity, bundle, iUilistener);
    }

    public void getUserInfo() {
        // Does nothing without a valid stored session; otherwise the nickname arrives through
        // getUserInfoEvent.
        if (getState()) {
            mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener(
                    GET_USERINFO), null);
        }
    }

    public void upLoadPicToQzone(String content, String imageSDPath) {
        // Nothing is sent without a valid stored session. The whole file is read into memory. An
        // empty path or an IO failure leaves picture null, and the request is still sent. The
        // title is the current time in milliseconds plus .jpg.
        if(getState()){
        byte[] buff = null;
        Bundle params = new Bundle();
        File file;
        if (!TextUtils.isEmpty(imageSDPath)) {
            file = new File(imageSDPath);
            try {
                InputStream is = new FileInputStream(file);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // read returns -1 at the end, and only len bytes are copied on each pass. A
                // 2,500-byte file is therefore taken as 1,024, 1,024 and 452 bytes.
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                is.close();
                buff = outStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        params.putByteArray("picture", buff);
        params.putString("photodesc", content);
        params.putString("title", System.currentTimeMillis() + ".jpg");
        params.putString("x", "0-360");
        params.putString("y", "0-360");
        mTencent.requestAsync("photo/upload_pic", params, "POST", new BaseApiListener(
                UPLOAD_PIC), null);
    }
    }
    /**
     * On ret 0, the response's expires_in seconds become an absolute time: 7200 turns into now
     * plus 7,200,000 ms, which is stored and given to the SDK. The callback then gets ret whether
     * or not it was 0. A reply lacking ret, or lacking a token field when ret is 0, throws
     * JSONException before the callback and is only logged.
     */
    IUiListener iUilistener = new BaseUiListener() {
        @Override
        protected void doComplete(org.json.JSONObject values) {
            if (values != null) {
                try {
                    int flag = values.getInt(RET);
                    if (flag == 0) {
                        String token = values.getString(ACCESS_TOKEN);
                        String openId = values.getString(OPENID);
                        String time = values.getString(EXPIRES_IN);
                        long expiresTime = System.currentTimeMillis() + Long.parseLong(time) * 1000;
                        mTencent.setOpenId(openId);
                        mTencent.setAccessToken(token, "" + expiresTime);
                        editor.putString(ACCESS_TOKEN, token).commit();
                        editor.putString(OPENID, openId).commit();
                        editor.putLong(EXPIRES_IN, expiresTime).commit();
                    }
                    if (CallBacklistener != null) {
                        CallBacklistener.tencentLoginEvent(flag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    };

    /**
     * Forwards completion to doComplete for subclasses. SDK errors are only logged and
     * cancellation is ignored, so neither reaches TencentCallBack.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Log.e("Tencent", e.toString());
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * The scope given at construction routes the reply. ADD_PIC_T and UPLOAD_PIC both go to
     * shareToTencentWeiboEvent, GET_USERINFO goes to getUserInfoEvent with the nickname, and other
     * tags go nowhere.
     */
    private class BaseApiListener implements IRequestListener {

        String scope = "";

        public BaseApiListener( String scope){
            this.scope = scope;
        }
        @Override
        public void onComplete(JSONObject response, Object state) {
            doComplete(response, state);
        }

        protected void doComplete(JSONObject jsonObject, Object state) {
            String nickName = "";
            // The nickname is read only for profile replies; other scopes carry an empty name.
            if (scope.equals(GET_USERINFO)) {
                jsonObject.optString("figureurl_qq_2");
                nickName = jsonObject.optString("nickname");
            }
            if (CallBacklistener != null) {
                int code = 0;
                try {
                    // A reply without ret leaves code at 0, the same value the login handler
                    // treats as success.
                    code = jsonObject.getInt(RET);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (scope.equals(ADD_PIC_T)) {
                    CallBacklistener.shareToTencentWeiboEvent(code);
                } else if (scope.equals(UPLOAD_PIC)) {
                    CallBacklistener.shareToTencentWeiboEvent(code);
                } else if (scope.equals(GET_USERINFO)) {
                    CallBacklistener.getUserInfoEvent(code, nickName);
                }
            }
        }

        /**
         * Every transport and parse failure below is dropped, so the callback never fires for a
         * failed request.
         */
        @Override
        public void onIOException(IOException e, Object state) {

        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {

        }

        @Override
        public void onJSONException(JSONException e, Object state) {

        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {

        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e, Object state) {

        }

        @Override
        public void onUnknowException(Exception e, Object state) {

        }

        @Override
        public void onHttpStatusException(HttpStatusException e, Object state) {

        }

        @Override
        public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {

        }

    }

    public void setListener(TencentCallBack listener) {
        CallBacklistener = listener;
    }

    /**
     * The int flags are the ret codes from the SDK replies.
     */
    public interface TencentCallBack {
        void tencentLoginEvent(int flag);
        void getUserInfoEvent(int flag, String nickName);
        void tencentLogoutEvent();
        void shareToTencentWeiboEvent(int flag);
    }
}
