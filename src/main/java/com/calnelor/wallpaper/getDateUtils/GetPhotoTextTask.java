/*
 * Requests the photo-text list for play IDs 5 through 9 in turn on a background thread. Each reply
 * is parsed into PhotoText items tagged with that ID, and a non-empty list is handed to
 * PhotoTextKeeperUtil.keepPhotoTextList. Nothing is returned to the caller: doInBackground returns
 * null and there is no onPostExecute. Each ID has its own try block, so an exception for one ID
 * does not stop the others.
 */
package com.calnelor.wallpaper.getDateUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.entities.PhotoText;
import com.calnelor.wallpaper.utils.Network;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.PhotoTextKeeperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>GetPhotoTextTask</code>
 * <p/>
 * 功能：获取拍照的文字内容的集合
 */
public class GetPhotoTextTask extends AsyncTask<Void, Void, Void> {
    private String TAG = this.getClass().getSimpleName();
    private Context mContext;

    public GetPhotoTextTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        //玩法ID
        String playid;
        // i takes the values 5, 6, 7, 8 and 9, which gives five requests, each using i as its
        // playid.
        for (int i = 5; i < 10; i++) {
            try {
                if (mContext != null) {
                    // Network availability is checked before each request, so when the connection
                    // is lost the remaining IDs are skipped one by one instead of the loop
                    // stopping.
                    boolean isNetworkAvailable = NetworkUtil.isAvailable(mContext);
                    if (isNetworkAvailable) {
                        playid = String.valueOf(i);
                        HashMap<String, String> paramsValues = new HashMap<String, String>();
                        paramsValues.put("playid", playid);
                        paramsValues.put("pageindex", "1");
                        paramsValues.put("pagesize", "10000");
                        String jsonStr = Network.getInstance().requestByPostMethod(mContext, paramsValues, null, InterfaceType.PHOTO_TEXT);
                        getDateFromJson(jsonStr, playid);
                    }
                }
            } catch (Exception e) {
                System.out.println("Exception==");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores nothing when the reply is null, Code is not 0, or Data is empty. A JSONException at
     * item k still stores items 0 to k-1, because the list was created before the loop.
     */
    private void getDateFromJson(String jsonStr, String playId) {
        if (jsonStr == null) {
            return;
        }
        List<PhotoText> dataList = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject stateJson = jsonObject.getJSONObject("State");
            int code = stateJson.getInt("Code");
            if (code == 0) {
                JSONArray dataJsonArray = jsonObject.getJSONObject("Contents").getJSONArray("Data");
                dataList = new ArrayList<PhotoText>();
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    PhotoText item = new PhotoText();
                    // playId comes from the loop, not from the reply, so stored items can be told
                    // apart by the request they came from.
                    item.playId = playId;
                    item.id = dataJson.getString("id");
                    item.content = dataJson.getString("content");
                    item.publishtime = dataJson.getString("publishtime");
                    dataList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (dataList != null && dataList.size() > 0) {
            PhotoTextKeeperUtil.keepPhotoTextList(mContext, dataList);
        }
    }
}
