/*
 * Runs the settings screen: each row is wired to this activity's onClick, which either opens the
 * feedback, recommend or account screen, starts a manual update check, or asks before clearing the
 * picture cache. A confirmed clear goes from showClearDialog through clearOnClickListener to
 * clearLocalImageHandler and then to ClearLocalImageTask, which deletes the cache directory off
 * the main thread. In parallel, CheckPlacardTask shows a notice: it takes one already kept by the
 * application object, then posts a request, parses the JSON reply, downloads its image and stores
 * the result back in the application. The dialog handlers all close whatever dialog is held in the
 * shared mDialog field.
 */
package com.calnelor.wallpaper.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.PlacardStruc;
import com.calnelor.wallpaper.utils.CheckUpdateUtil;
import com.calnelor.wallpaper.utils.DeviceInfoUtil;
import com.calnelor.wallpaper.utils.FileUtil;
import com.calnelor.wallpaper.utils.Network;
import com.calnelor.wallpaper.utils.TextTypeface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded with index 1 in onCreate and applied to every text view that initView finds, so it
     * must be set before initView runs.
     */
    private Typeface lanting;

    private Context mContext;

    private RelativeLayout topBar;

    private ImageView rightButton;

    private ImageView backButton;

    private View line;

    private TextView versionTextView;

    private RelativeLayout feedback;

    private RelativeLayout recommend;

    private RelativeLayout check;

    private RelativeLayout clean;

    private RelativeLayout binding;

    private TextView feedbackText;

    private TextView recommendText;

    private TextView checkText;

    private TextView cleanText;

    private TextView bindingText;

    private CheckUpdateUtil mCheckUpdateUtil;

    private View checkVersionDialogView;

    private String updateUrl;

    /**
     * Read only by updateOnClickListener: when true, cancelling the update dialog also exits all
     * activities instead of just closing the dialog.
     */
    private boolean isForceUpdate = false;

    /**
     * Holds the most recently shown dialog; every dialog button handler cancels through this
     * reference, so showing a new dialog replaces the one they act on.
     */
    private Dialog mDialog;

    /**
     * Null means no notice is known yet; CheckPlacardTask fills it from the application object or
     * from the network reply, and onPostExecute decides visibility from it.
     */
    private PlacardStruc mPlacardStruc = null;

    /**
     * Written on the background thread by CheckPlacardTask and also placed inside the PlacardStruc
     * kept by the application.
     */
    private Bitmap placardBitmap;

    private LinearLayout placardLinearLayout;

    private TextView placardTitle;

    private TextView placardContent;

    private ImageView placardImg;

    /**
     * The layout must be set before initView looks up views, and CheckPlacardTask starts last
     * because its onPostExecute writes to the notice views that initView assigns.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_about);
        lanting = TextTypeface.getTypeface(this, 1);

        initView();
        mCheckUpdateUtil = new CheckUpdateUtil(mContext);

        new CheckPlacardTask().execute();

    }

    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can time how long this screen is
        // in the foreground.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (placardImg != null) {
            placardImg.getDrawable();
        }

        if (placardBitmap != null) {
            placardBitmap.isRecycled();
        }
    }

    /**
     * Every clickable row registers this activity as its listener, so clicks are told apart only
     * by view id in onClick.
     */
    private void initView() {
        topBar = (RelativeLayout) findViewById(R.id.about_top_bar);
        backButton = (ImageView) topBar
                .findViewById(R.id.settings_back_img_view);
        backButton.setOnClickListener(this);
        rightButton = (ImageView) topBar
                .findViewById(R.id.settings_right_button_img_view);
        rightButton.setVisibility(View.GONE);
        feedback = (RelativeLayout) findViewById(R.id.about_feedback);
        feedback.setOnClickListener(this);
        feedbackText = (TextView) findViewById(R.id.about_feedback_textview);
        feedbackText.setTypeface(lanting);

        recommend = (RelativeLayout) findViewById(R.id.about_recommend);
        recommend.setOnClickListener(this);
        recommendText = (TextView) findViewById(R.id.about_recommend_textview);
        recommendText.setTypeface(lanting);

        check = (RelativeLayout) findViewById(R.id.about_check);
        check.setOnClickListener(this);
        checkText = (TextView) findViewById(R.id.about_check_textview);
        checkText.setTypeface(lanting);

        clean = (RelativeLayout) findViewById(R.id.about_clean);
        clean.setOnClickListener(this);
        cleanText = (TextView) findViewById(R.id.about_clean_textview);
        cleanText.setTypeface(lanting);

        binding = (RelativeLayout) findViewById(R.id.about_binding);
        binding.setOnClickListener(this);
        bindingText = (TextView) findViewById(R.id.about_binding_textview);
        bindingText.setTypeface(lanting);

        versionTextView = (TextView) findViewById(R.id.text_version);
        // Keeps the label text from the layout and appends the software version reported by
        // DeviceInfoUtil, so the shown text is that label followed directly by the version string.
        versionTextView.setText(versionTextView.getText()
                + DeviceInfoUtil.getDeviceInfo(mContext).getSoftVersion());
        versionTextView.setTypeface(lanting);

        placardLinearLayout = (LinearLayout) findViewById(R.id.about_placard_layout);
        placardTitle = (TextView) findViewById(R.id.about_placard_title);
        placardTitle.setTypeface(lanting);
        placardContent = (TextView) findViewById(R.id.about_placard_content);
        placardContent.setTypeface(lanting);
        placardImg = (ImageView) findViewById(R.id.about_placard_img);

        line = topBar.findViewById(R.id.settings_line);
        ViewGroup.LayoutParams lParams = line.getLayoutParams();
        line.getLayoutParams();
        // The separator under the top bar takes its width from the static MainActivity.logoWidth,
        // so it matches whatever value MainActivity last stored there.
        lParams.width = MainActivity.logoWidth;
        line.setLayoutParams(lParams);
        versionTextView.setTypeface(lanting);
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setTypeface(lanting);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_feedback:
                Intent mIntent = new Intent(mContext, FeedbackActivity.class);
                mContext.startActivity(mIntent);
                break;
            case R.id.about_recommend:
                Intent mRecommendIntent = new Intent(mContext, RecommendActivity.class);
                mContext.startActivity(mRecommendIntent);
                break;
            case R.id.about_check:
                // The whole update check, including any dialog it shows, is delegated to
                // CheckUpdateUtil.
                mCheckUpdateUtil.manualCheckUpdate();
                break;
            case R.id.about_clean:
                showClearDialog();
                break;
            case R.id.about_binding:
                Intent mIntent2 = new Intent(mContext, AccountActivity.class);
                mContext.startActivity(mIntent2);
                break;
            case R.id.dialog_single_button_ok:
                // Reached only if a view with this id was given this activity as its listener; it
                // closes whatever dialog mDialog currently holds.
                mDialog.cancel();
                break;
            case R.id.settings_back_img_view:
                ((BaseActivity) mContext).exitCurrentActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * Buttons of an update dialog: OK opens updateUrl in an app that can view it, and cancel exits
     * the whole app when the update is forced.
     */
    View.OnClickListener updateOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_double_button_ok:
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(updateUrl));
                    mContext.startActivity(intent);
                    mDialog.cancel();
                    break;
                case R.id.dialog_double_button_cancel:
                    if (isForceUpdate) {
                        mDialog.cancel();
                        exitAllActivities();
                    } else {
                        mDialog.cancel();
                    }
                    break;
            }
        }
    };

    /**
     * Builds the two-button confirm view first, then shows an empty AlertDialog and swaps in that
     * view as the window content, so the layout's own buttons replace the builder's default ones.
     */
    private void showClearDialog() {
        checkVersionDialogView = View.inflate(mContext,
                R.layout.dialog_double_button, null);

        TextView title = (TextView) checkVersionDialogView.findViewById(R.id.dialog_double_button_title);
        TextView left_button = (TextView) checkVersionDialogView.findViewById(R.id.dialog_double_button_ok_text);
        TextView right_button = (TextView) checkVersionDialogView.findViewById(R.id.dialog_double_button_cancel_text);
        title.setText(getString(R.string.clear_cache_title));
        left_button.setText(getString(R.string.clear_cache_ok));
        right_button.setText(getString(R.string.clear_cache_cancel));

        LinearLayout ok = (LinearLayout) checkVersionDialogView.findViewById(R.id.dialog_double_button_ok);
        ok.setOnClickListener(clearOnClickListener);

        LinearLayout cancel = (LinearLayout) checkVersionDialogView
                .findViewById(R.id.dialog_double_button_cancel);
        cancel.setOnClickListener(clearOnClickListener);

        // setContentView is applied to the window after show(), because the window content is
        // replaced only once the dialog exists.
        mDialog = new AlertDialog.Builder(mContext).show();
        Window window = mDialog.getWindow();
        window.setContentView(checkVersionDialogView);
    }

    View.OnClickListener clearOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_double_button_ok:
                    // Deletion is not started here; a message is posted so the handler starts it
                    // on the main thread after this click returns.
                    clearLocalImageHandler.sendMessage(clearLocalImageHandler
                            .obtainMessage());
                    mDialog.cancel();
                    break;
                case R.id.dialog_double_button_cancel:
                    mDialog.cancel();
                    break;
                default:
                    break;
            }
        }
    };

    Handler clearLocalImageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // External storage must be mounted, both to delete anything and to show the start
            // toast; otherwise the click does nothing visible.
            boolean hasSdCard = true;
            if (Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState())) {
                hasSdCard = true;
            } else {
                hasSdCard = false;
            }
            // The cache is only cleared when external storage is mounted; the finish toast follows
            // the deletion.
            if (hasSdCard) {
                Toast.makeText(mContext,
                        getString(R.string.clear_cache_begin), Toast.LENGTH_SHORT).show();
                ClearLocalImageTask clearLocalImageTask = new ClearLocalImageTask();
                // The task reads no parameters, so an empty array is passed.
                clearLocalImageTask.execute(new String[]{});
            }
        }
    };

    /**
     * Deletes the cached pictures in the background and then shows a finish toast on the main
     * thread.
     */
    class ClearLocalImageTask extends AsyncTask<String, Void, Void> {
        boolean hasSdCard = true;

        protected void onPreExecute() {
            // Checks the mount state again on the main thread just before the work starts, since
            // it can change after the handler's own check.
            if (android.os.Environment.MEDIA_MOUNTED.equals(
                    android.os.Environment.getExternalStorageState())) {
                hasSdCard = true;
            } else {
                hasSdCard = false;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Shown whenever the task ends, whether or not anything was deleted.
            Toast.makeText(mContext,
                    getString(R.string.clear_cache_finish), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(String... params) {
            if (hasSdCard) {
                // Removes everything under MyDirectory.PIC_CACHE through FileUtil.
                FileUtil.deleteAllFiles(MyDirectory.PIC_CACHE);
            }
            return null;
        }
    }

    /**
     * 检测公告状态
     */
    private class CheckPlacardTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            // If the application already holds a notice, it is stored in mPlacardStruc so the
            // screen can show it without waiting for the network.
            mPlacardStruc = ((MyApplication) getApplication())
                    .getPlacardStruc();
            if (mPlacardStruc != null) {
                // Calling onPostExecute directly fills the views at once; doInBackground still
                // runs afterwards and may replace mPlacardStruc with a newer reply.
                this.onPostExecute(null);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            // Posts a CHECK_PLACARD request with no extra parameters; a null reply skips all
            // parsing, returns null and leaves mPlacardStruc unchanged.
            String responseStr = Network
                    .getInstance()
                    .requestByPostMethod(mContext, null, null,
                            InterfaceType.CHECK_PLACARD);
            if (responseStr != null) {
                try {
                    JSONObject root = new JSONObject(responseStr);
                    // Expects a reply such as {"Contents":{"title":…,"content":…,"imgurl":…}}; if
                    // any of these keys is missing a JSONException is thrown and no new notice is
                    // stored.
                    JSONObject contentsJson = root.getJSONObject("Contents");
                    String title = contentsJson.getString("title");
                    String content = contentsJson.getString("content");
                    String imgUrl = contentsJson.getString("imgurl");
                    WindowManager wm = (WindowManager) mContext
                            .getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getWidth();

                    // A failed image download is only logged, so the notice is still built, with
                    // whatever placardBitmap already holds, which is null on a first failure.
                    try {
                        placardBitmap = getImage(imgUrl);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    mPlacardStruc = new PlacardStruc(title, content, imgUrl,
                            placardBitmap);
                    ((MyApplication) getApplication())
                            .setPlacardStruc(mPlacardStruc);
                    bitmap = placardBitmap;
                } catch (JSONException e) {
                    e.printStackTrace();
                    bitmap = placardBitmap;
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // With no notice the whole block is hidden; with a notice whose title and content are
            // both non-empty, everything is shown and filled; if either is empty, the views keep
            // whatever visibility they already had.
            if (mPlacardStruc == null) {
                placardLinearLayout.setVisibility(View.GONE);
                placardTitle.setVisibility(View.INVISIBLE);
                placardContent.setVisibility(View.INVISIBLE);
                placardImg.setVisibility(View.INVISIBLE);
            } else if (mPlacardStruc.getTitle().length() != 0
                    && mPlacardStruc.getContent().length() != 0) {
                placardLinearLayout.setVisibility(View.VISIBLE);
                placardTitle.setVisibility(View.VISIBLE);
                placardContent.setVisibility(View.VISIBLE);
                placardImg.setVisibility(View.VISIBLE);
                placardTitle.setText(mPlacardStruc.getTitle());
                placardContent.setText(mPlacardStruc.getContent());
                // The bitmap may be null if the download failed, which leaves the image view
                // without a picture.
                placardImg.setImageBitmap(mPlacardStruc.getBitmap());
            }
        }
    }

    /**
     * 下载并返回Bitmap图片，IO异常时抛出Exception
     */
    public static Bitmap getImage(String url) throws Exception {
        // Opens the URL, decodes the stream into a Bitmap and returns it; decodeStream returns
        // null when the data is not an image, and an IOException is rethrown as a plain Exception
        // carrying only its message.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            InputStream input = myFileUrl.openStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        }
        return bitmap;
    }
}
