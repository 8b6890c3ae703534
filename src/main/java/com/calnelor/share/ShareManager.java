/*
 * Dispatches login, logout, login-state, user-name, share and listener calls by an int platform
 * code to one of three helpers: SinaUtil for SINA_TYPE, the static WeixinUtil for both Weixin
 * codes, and TencentOpenUtil for QQ_ZONE_TYPE. Sina results arrive on the OnShareListener given to
 * setListener. Tencent results arrive on the TencentCallBack given to the constructor or to
 * getTencentOpenUtil().setListener. Codes outside the four constants fall through every switch and
 * do nothing. For Sina, setListener must come before login, logout or share, because SinaUtil
 * calls its listener without a null check.
 */
package com.calnelor.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ShareManager {
    private SinaUtil mSinaUtil;
    private TencentOpenUtil mTencentOpenUtil;

    /**
     * Platform codes shared by every dispatch method and passed back in OnShareListener calls, so
     * that one listener can tell the platforms apart.
     */
    public static final int SINA_TYPE = 1;
    public static final int WEIXIN_TYPE_SHARE_TO_FRIEND = 2;
    public static final int WEIXIN_TYPE_SHARE_TO_GROUP = 3;
    public static final int QQ_ZONE_TYPE = 4;

    /**
     * SinaUtil's constructor reads this as the app key it gives to Weibo.getInstance.
     */
    public static final String SINA_CONSUMER_KEY = "YOUR_SINA_APP_KEY";
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public TencentOpenUtil getTencentOpenUtil() {
        return mTencentOpenUtil;
    }

    /**
     * The callback receives the results of Tencent login, logout, user-info requests and Qzone
     * uploads.
     */
    public ShareManager(Context c, TencentOpenUtil.TencentCallBack callback) {
        mSinaUtil = new SinaUtil(c);
        mTencentOpenUtil = new TencentOpenUtil(c);
        mTencentOpenUtil.setListener(callback);
    }

    public ShareManager(Context c) {
        mSinaUtil = new SinaUtil(c);
        mTencentOpenUtil = new TencentOpenUtil(c);
    }

    /**
     * Only SINA_TYPE returns a name, read from the nickname stored after login. Tencent codes
     * start an async request whose nickname arrives through TencentCallBack.getUserInfoEvent, so
     * this method returns null for them.
     */
    public String getUserName(Context mContext, int type) {
        String name = null;
        switch (type) {
        case SINA_TYPE:
            name = mSinaUtil.getUserName();
            break;
        case WEIXIN_TYPE_SHARE_TO_FRIEND:
        case WEIXIN_TYPE_SHARE_TO_GROUP:
        case QQ_ZONE_TYPE:
            mTencentOpenUtil.getUserInfo();
            break;
        }
        return name;
    }

    /**
     * Weixin codes keep no login state here and always report false.
     */
    public boolean getState(Context mContext, int type) {
        boolean flag = false;
        switch (type) {
        case SINA_TYPE:
            flag = mSinaUtil.getState();
            break;
        case WEIXIN_TYPE_SHARE_TO_FRIEND:

            break;
        case WEIXIN_TYPE_SHARE_TO_GROUP:

            break;
        case QQ_ZONE_TYPE:
            flag = mTencentOpenUtil.getState();
            break;
        }
        return flag;
    }

    public void share(Context mContext, int type, String localImagePath, String content) {
        switch (type) {
        case SINA_TYPE:
            mSinaUtil.share(mContext, SINA_TYPE, localImagePath, content);

            break;
        case WEIXIN_TYPE_SHARE_TO_FRIEND:
            WeixinUtil.sendToWeiXin(mContext, localImagePath, content, type);
            break;
        case WEIXIN_TYPE_SHARE_TO_GROUP:
            WeixinUtil.sendToWeiXin(mContext, localImagePath, content, type);
            break;
        case QQ_ZONE_TYPE:
            // The upload happens only when a valid Tencent session is stored, and its result comes
            // through TencentCallBack.shareToTencentWeiboEvent.
            mTencentOpenUtil.upLoadPicToQzone(content, localImagePath);
            break;
        }

    }

    public void login(Context mContext, int type) {
        switch (type) {
        case SINA_TYPE:
            mSinaUtil.authorize();
            break;
        case WEIXIN_TYPE_SHARE_TO_FRIEND:
            break;
        case WEIXIN_TYPE_SHARE_TO_GROUP:
            break;
        case QQ_ZONE_TYPE:
            // The cast requires the context to be an Activity for QQ login and logout.
            mTencentOpenUtil.login((Activity) mContext);
            break;
        }

    }

    public void logout(Context mContext, int type) {
        switch (type) {
        case SINA_TYPE:
            mSinaUtil.logout();
            break;
        case WEIXIN_TYPE_SHARE_TO_FRIEND:
            break;
        case WEIXIN_TYPE_SHARE_TO_GROUP:
            break;
        case QQ_ZONE_TYPE:
            mTencentOpenUtil.logout((Activity) mContext);
            break;
        }

    }

    public void setListener(Context mContext, int type, OnShareListener l) {
        switch (type) {
        case SINA_TYPE:
            // Only the Sina helper takes an OnShareListener; the other codes ignore it.
            mSinaUtil.setOnShareListener(l);
            break;
        case WEIXIN_TYPE_SHARE_TO_FRIEND:
            break;
        case WEIXIN_TYPE_SHARE_TO_GROUP:
            break;
        case QQ_ZONE_TYPE:
            break;
        }

    }

    /**
     * Returns true when the file decodes to a bitmap, and recycles that bitmap at once because
     * only whether it decodes is needed.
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
        if (bitmap == null) {
            flag = false;
        } else {
            bitmap.recycle();
            flag = true;
        }

        return flag;
    }
}
