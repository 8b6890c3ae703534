/*
 * Shows a grid of material items for one category and lets the user download an item by tapping
 * it. onCreate reads the category and play ids, then initUI fills the grid from a database cursor
 * returned by SucaiDbUtil.selectSucai(categoryId). init then fetches fresh items with
 * GetMaterialTask, inserts them and requeries the adapter. Each row's DOWNLOADSTATE column holds
 * the download progress: 0 when not downloaded, 1 once a download starts, 2 after success and 0
 * again after failure. All rows are updated through DownloadContentProvider.SUCAI_CONTENT_URI by
 * M_ID. The finish button and Back both return RESULT_OK with an empty extras bundle.
 */
package com.calnelor.wallpaper.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.SucaikuAdapter;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.download.DownloadContentProvider;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.getDateUtils.GetMaterialTask;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.MD5Util;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.ToastUtil;

import java.util.List;

/**
 * 素材库界面
 *
 * @category com.calnelor.wallpaper.activity
 */
public class SuCaiKuActivity extends BaseActivity {

    private GridView gridview;
    private ImageView finishButton;
    private List<SucaiBean> dataList = null;
    public static final int REQUEST_CODE_SUCAIKU = 3;
    private SucaikuAdapter adapter;

    private String categoryId;
    public static final String CATEGORY_ID = "categoryId";
    private String playId;
    /**
     * The extra key is spelled exactly as shown, so callers must put the play id under this
     * constant.
     */
    public static final String PLAY_ID = "palyid";

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sucai);
        // The application context is used for the content resolver, the database helper and both
        // tasks.
        mContext = getApplicationContext();
        Intent intent = getIntent();
        categoryId = intent.getStringExtra(CATEGORY_ID);
        playId = intent.getStringExtra(PLAY_ID);
        initUI();
        // init runs after initUI because its success callback calls requery on the adapter that
        // initUI creates.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    private void initUI() {
        gridview = (GridView) findViewById(R.id.gridView);
        gridview.setBackgroundColor(Color.parseColor("#FFFFFF"));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns its cursor positioned at the tapped row, so the columns
                // below are read from that item.
                Cursor cursor = (Cursor) adapter.getItem(position);
                String url = cursor.getString(cursor.getColumnIndex("PHOURL"));
                cursor.getString(cursor.getColumnIndex("PLAY_ID"));
                final String sucaiId = cursor.getString(cursor.getColumnIndex("M_ID"));
                final int state = cursor.getInt(cursor.getColumnIndex("DOWNLOADSTATE"));
                // Only a row in state 0 starts a download; taps on rows in state 1 or 2 do
                // nothing.
                if (state == 0) {//未下载
                    if (NetworkUtil.isAvailable(mContext)) {
                        ContentValues values = new ContentValues();
                        // The row is marked 1 before the task starts, so a second tap on it while
                        // the download runs is ignored.
                        values.put("DOWNLOADSTATE", 1);
                        mContext.getContentResolver().update(DownloadContentProvider.SUCAI_CONTENT_URI, values, "M_ID=?", new String[]{sucaiId});
                        DownloadImageTask exeDownloadImageTask = new DownloadImageTask(mContext, url);
                        exeDownloadImageTask.setOnDownloadListener(new DownloadImageTask.DownloadListener() {
                            @Override
                            public void onDownloadListener(int state) {
                                ContentValues values = new ContentValues();
                                values.put("DOWNLOADSTATE", state);
                                // state is 2 on success or 0 on failure, as passed by
                                // onPostExecute, which writes the row back to that value.
                                mContext.getContentResolver().update(DownloadContentProvider.SUCAI_CONTENT_URI, values, "M_ID=?", new String[]{sucaiId});
                            }
                        });
                        exeDownloadImageTask.execute();
                    } else {
                        ToastUtil.ToastShort(mContext, R.string.network_error);
                    }
                }
            }
        });
        finishButton = (ImageView) findViewById(R.id.finish);
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                data.putExtras(bundle);
                // The extras bundle is empty.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // The adapter is backed by a database cursor for this category and is closed in onDestroy.
        adapter = new SucaikuAdapter(this, SucaiDbUtil.getInstance(mContext).selectSucai(categoryId));

        gridview.setAdapter(adapter);

    }

    private void init() {

        GetMaterialTask task = new GetMaterialTask(mContext.getApplicationContext(), categoryId, playId);

        task.setOnGetDataListener(new GetMaterialTask.OnGetMaterialListener() {

            @Override
            public void onGetDataSuccess(List<SucaiBean> dataList) {
                System.out.println("---------onGetDataSuccess-----");
                // A null or empty result leaves the grid showing what the database already held.
                if (dataList != null && dataList.size() > 0) {
                    SuCaiKuActivity.this.dataList = dataList;
                    SucaiDbUtil.getInstance(mContext).insert(SuCaiKuActivity.this.dataList, playId, categoryId);
                    // requery re-reads the cursor so newly inserted rows appear in the grid.
                    adapter.requery();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onGetDataError() {
                // A failed fetch is only logged; the grid keeps its current rows.
                System.out.println("---------onGetDataError-----");

            }
        });
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.close();
    }


    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity, so the caller
        // receives RESULT_OK.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        data.putExtras(bundle);
        this.setResult(RESULT_OK, data);

        super.onBackPressed();
    }

    static class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        String url;
        DownloadListener listener;

        public void setOnDownloadListener(DownloadListener listener) {
            this.listener = listener;
        }

        DownloadImageTask(Context context, String url) {
            mContext = context;
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The file name is the MD5 string of the URL plus everything from its last dot, e.g.
            // ".../b.png" yields that string followed by ".png". The same URL therefore always
            // maps to the same file in MyDirectory.SUCAI.
            String extension = url.substring(url.lastIndexOf("."), url.length());
            String name = MD5Util.stringToMD5(url);
            String fileName = name + extension;
            System.out.println("fileName==" + fileName);
            return BitmapUtil.downLoadFile(url, MyDirectory.SUCAI, fileName);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both branches call the listener, so setOnDownloadListener must be called before
            // execute.
            if (result) {
                System.out.println("#################download success");
                listener.onDownloadListener(2);

            } else {
                System.out.println("#################download fail");
                listener.onDownloadListener(0);

            }
        }

        /**
         * Receives the new DOWNLOADSTATE value for the row: 2 after a successful download, 0 after
         * a failed one.
         */
        public interface DownloadListener {
            public void onDownloadListener(int state);
        }
    }
}
