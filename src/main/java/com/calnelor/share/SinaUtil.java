/*
 * Wraps the Weibo SDK to sign in, post and sign out, and reports each outcome to an
 * OnShareListener. authorize or ssoAuthorize hands the SDK an AuthDialogListener. On a valid
 * session, that listener stores the token, expiry and uid through AccessTokenKeeper, then fetches
 * the nickname asynchronously with getUsersInfo. share reads the stored token back from
 * preferences rather than from the static accessToken. It posts an image with text when the path
 * decodes as a picture, and text alone otherwise. logout wipes the preference file and WebView
 * cookies. setOnShareListener must be called before any path that reports back, because the
 * listener is used without a null check.
 */
package com.calnelor.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.Utility;
import com.calnelor.wallpaper.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaUtil {

    private Weibo mWeibo;
    private Context mContext;
    public static final String TAG = "sinasdk";

    /**
     * Redirect address handed to Weibo.getInstance together with the consumer key.
     */
    private static final String REDIRECT_URL = "http://mobile.app.example";

    /**
     * Static, so every SinaUtil shares one token: each constructor overwrites it with the stored
     * token, and a completed login replaces it. getUsersInfo builds its request from this field.
     */
    public static Oauth2AccessToken accessToken;
    private static CookieManager mCookieManager = CookieManager.getInstance();
    /**
     * Raw token string from the latest login, copied into the UserInfo that getUsersInfo builds.
     */
    private String token;
    /**
     * Weibo user id as text. It is restored from preferences when the stored session is valid, or
     * taken from the login result, and getUsersInfo parses it as a long.
     */
    private String uid;
    private UsersAPI usersAPI;
    private UserInfo userInfo;
    private ImageView imageView;
    /**
     * Stays null until ssoAuthorize runs.
     */
    SsoHandler mSsoHandler;
    private static SinaUtil mSinaUtil;
    private Intent it = null;
    private OnShareListener mOnShareListener;

    /**
     * Returns the nickname that getUsersInfo stored, or an empty string before one exists. That
     * includes the moment just after loginSuccess, because the nickname request completes later.
     */
    public String getUserName() {
        return AccessTokenKeeper.readUserName(mContext);
    }

    public void setOnShareListener(OnShareListener l) {
        this.mOnShareListener = l;
    }
    
    /**
     * Loads the stored token into the static accessToken. Only if that session is valid does it
     * record whether the device is on Wi-Fi and restore the uid.
     */
    public SinaUtil(Context context) {
        this.mContext = context;
        mWeibo = Weibo.getInstance(ShareManager.SINA_CONSUMER_KEY, REDIRECT_URL);
        accessToken = AccessTokenKeeper.readAccessToken(mContext);
        if (accessToken.isSessionValid()) {
            Weibo.isWifi = Utility.isWifi(mContext);
            try {
                // Only logs when the API class cannot be loaded; construction carries on either
                // way.
                Class.forName("com.weibo.sdk.android.api.WeiboAPI");
            } catch (ClassNotFoundException e) {
                Log.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
            }

            new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(new Date(accessToken.getExpiresTime()));
            uid = AccessTokenKeeper.readUserId(mContext);

        }
    }

    public void authorize() {
        // Starts the SDK's web authorization, whose outcome arrives on AuthDialogListener.
        mWeibo.authorize(mContext, new AuthDialogListener());
    }

    public void ssoAuthorize() {
        // The cast needs mContext to be an Activity for single sign-on.
        mSsoHandler = new SsoHandler((Activity) mContext, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener());
    }

    /**
     * Clears stored credentials and cookies as logout does, but sends no logoutSuccess.
     */
    public void cancelAuthorize() {
        AccessTokenKeeper.clear(mContext);
    }

    public SsoHandler getmSsoHandler() {
        return mSsoHandler;
    }

    /**
     * Turns SDK authorization outcomes into OnShareListener calls. Cancel, dialog errors and Weibo
     * exceptions all become loginError, and a valid session becomes loginSuccess.
     */
    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            mOnShareListener.loginError(ShareManager.SINA_TYPE);
        }

        @Override
        public void onComplete(Bundle values) {
            token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            uid = values.getString("uid");
            accessToken = new Oauth2AccessToken(token, expires_in);
            // When the new token is not a valid session, nothing is stored and the listener gets
            // neither success nor error.
            if (accessToken.isSessionValid()) {
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(accessToken.getExpiresTime()));
                try {
                    Class.forName("com.weibo.sdk.android.api.WeiboAPI");
                } catch (ClassNotFoundException e) {
                    Log.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
                }

                // Token, expiry and uid are written before loginSuccess, so getState already
                // reports true when the listener runs.
                AccessTokenKeeper.keepAccessToken(mContext, accessToken);
                AccessTokenKeeper.keepUserId(mContext, uid);
                Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
                // Asynchronous: the nickname reaches preferences only once its response arrives,
                // which can be after the loginSuccess below.
                getUsersInfo();
                mOnShareListener.loginSuccess(ShareManager.SINA_TYPE);
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            mOnShareListener.loginError(ShareManager.SINA_TYPE);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            mOnShareListener.loginError(ShareManager.SINA_TYPE);
        }

    }

    /**
     * Requests the profile for uid with the current token. On a parseable reply it builds a
     * UserInfo of type 2 and stores its name field as the nickname. IO and API errors are dropped,
     * leaving the stored nickname unchanged. uid must be numeric text, because Long.parseLong
     * throws on anything else, null included.
     */
    private void getUsersInfo() {
        usersAPI = new UsersAPI(accessToken);
        usersAPI.show(Long.parseLong(uid), new RequestListener() {

            @Override
            public void onIOException(IOException e) {

            }

            @Override
            public void onError(WeiboException e) {

            }

            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.optString("profile_image_url");

                    userInfo = new UserInfo(jsonObject, 2);
                    userInfo.setToken(token);
                    AccessTokenKeeper.keepUserName(mContext, userInfo.getNickname());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts any stored token string as logged in without checking its expiry time; a failed read
     * is swallowed and reported as false.
     */
    public boolean getState() {
        boolean flag = false;
        try {
            Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(mContext);
            String sToken = token.getToken();
            if (!TextUtils.isEmpty(sToken)) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public void share(Context mContext, final int type, final String imageSDPath, String shareContent) {
        // Reads the token from preferences, not from the static field. Without a stored token the
        // method returns with no request and no listener call.
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(mContext);
        String sToken = token.getToken();
        if (!TextUtils.isEmpty(sToken)) {
            StatusesAPI sa = new StatusesAPI(token);

            File file = new File(imageSDPath);
            // shareContent must not be null. An empty string is replaced by the app's
            // share_null_string text.
            if (shareContent.length() == 0) {
                shareContent = mContext.getString(R.string.share_null_string);
            }
            // The picture path is used only if the file exists and decodes as a bitmap. Otherwise
            // the post falls back to text only, so a wrong path still reports shareSuccess when
            // the text update succeeds.
            if (file.exists() && isReallyPic(imageSDPath)) {
                
                // Both request forms report through the same shareSuccess and shareError calls
                // with SINA_TYPE, whatever type was passed in.
                sa.upload(shareContent, imageSDPath, "", "", new RequestListener() {

                    @Override
                    public void onIOException(IOException e) {
                        mOnShareListener.shareError(ShareManager.SINA_TYPE);
                    }

                    @Override
                    public void onError(com.weibo.sdk.android.WeiboException e) {
                        mOnShareListener.shareError(ShareManager.SINA_TYPE);
                    }

                    @Override
                    public void onComplete(String response) {
                        mOnShareListener.shareSuccess(ShareManager.SINA_TYPE);
                    }
                });
            } else {
                sa.update(shareContent, "", "", new RequestListener() {

                    @Override
                    public void onIOException(IOException e) {
                        mOnShareListener.shareError(ShareManager.SINA_TYPE);
                    }

                    @Override
                    public void onError(com.weibo.sdk.android.WeiboException e) {
                        mOnShareListener.shareError(ShareManager.SINA_TYPE);
                    }

                    @Override
                    public void onComplete(String response) {
                        mOnShareListener.shareSuccess(ShareManager.SINA_TYPE);
                    }
                });
            }

        }

    }

    /**
     * Opens, decodes and closes the file. Only whether the decode produced a bitmap is kept, and
     * the pixels are recycled at once.
     */
    private boolean isReallyPic(String filePath) {
        boolean flag = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            flag = false;
        } else {
            bitmap.recycle();
            flag = true;
        }

        return flag;
    }
    
    /**
     * Wipes all stored Weibo data, uid and nickname included, plus every WebView cookie, then
     * always reports logoutSuccess; nothing here calls logoutError.
     */
    public void logout() {
        AccessTokenKeeper.clear(mContext);
        mOnShareListener.logoutSuccess(ShareManager.SINA_TYPE);
    }
    
    /**
     * All Weibo data lives in one preference file under the keys token, expiresTime, uid and
     * sina_user_name. Each write is committed synchronously, and clear removes all of these keys
     * at once.
     */
    static class AccessTokenKeeper {
        private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

        private static void keepAccessToken(Context context, Oauth2AccessToken token) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("token", token.getToken());
            editor.putLong("expiresTime", token.getExpiresTime());
            editor.commit();
        }

        private static void clear(Context context) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.commit();
            // Removing WebView cookies as well means the next web authorization starts without the
            // old session's cookies.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }

        /**
         * Never returns null: missing entries give an empty token and an expiry of 0.
         */
        private static Oauth2AccessToken readAccessToken(Context context) {
            Oauth2AccessToken token = new Oauth2AccessToken();
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            token.setToken(pref.getString("token", ""));
            token.setExpiresTime(pref.getLong("expiresTime", 0));
            return token;
        }

        private static void keepUserId(Context context, String uid) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("uid", uid);
            editor.commit();
        }

        private static String readUserId(Context context) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            String uid = pref.getString("uid", "");
            return uid;
        }

        private static void keepUserName(Context context, String userName) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("sina_user_name", userName);
            editor.commit();
        }

        private static String readUserName(Context context) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            String userName = pref.getString("sina_user_name", "");
            return userName;
        }
    }

    /**
     * Profile holder filled from JSON according to usertype. Type 1 reads figureurl_qq_1 and
     * nickname; type 2 reads the Weibo id, name and profile_image_url; any other value leaves
     * those fields null. The constructor never sets userid, so it stays 0.
     */
    class UserInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private int userid;
        private int usertype;
        private String sourceid;
        private String token;
        private String nickname;
        private String userheadimg;

        public UserInfo(JSONObject jsonObject, int usertype) {
            this.usertype = usertype;
            switch (usertype) {
            case 1:
                this.userheadimg = jsonObject.optString("figureurl_qq_1");
                this.nickname = jsonObject.optString("nickname");
                break;
            case 2:
                // optLong returns 0 for a missing id, which makes sourceid the text "0".
                this.sourceid = String.valueOf(jsonObject.optLong("id"));
                this.nickname = jsonObject.optString("name");
                this.userheadimg = jsonObject.optString("profile_image_url");

                break;
            default:
                break;
            }
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public int getUsertype() {
            return usertype;
        }

        public void setUsertype(int usertype) {
            this.usertype = usertype;
        }

        public String getSourceid() {
            return sourceid;
        }

        public void setSourceid(String sourceid) {
            this.sourceid = sourceid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUserheadimg() {
            return userheadimg;
        }

        public void setUserheadimg(String userheadimg) {
            this.userheadimg = userheadimg;
        }

        /**
         * Fields that are still null are left out of the result, because org.json's put with a
         * null value removes the key instead of storing it.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", this.userid);
                jsonObject.put("usertype", this.usertype);
                jsonObject.put("sourceid", this.sourceid);
                jsonObject.put("token", this.token);
                jsonObject.put("nickname", this.nickname);
                jsonObject.put("userheadimg", this.userheadimg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }
}
