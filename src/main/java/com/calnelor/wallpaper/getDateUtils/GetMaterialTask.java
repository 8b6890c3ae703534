/*
 * Fetches the material items for one category and play with a POST request on a background thread,
 * and reports the result to a listener on the UI thread. doInBackground builds the request,
 * getDateFromJson turns a reply whose State.Code is 0 into a list of SucaiBean, and onPostExecute
 * chooses success or error by whether that list has items. The listener has to be set before
 * onPostExecute runs, or the outcome is dropped. writeDateToFile and readDateFromFile store and
 * load beans as one object stream in a file, apart from the request path.
 */
package com.calnelor.wallpaper.getDateUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.utils.Network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>GetMaterialTask</code>
 * <p/>
 * 功能：获取图片素材
 */
public class GetMaterialTask extends AsyncTask<Void, Integer, List<SucaiBean>> {
    private String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private OnGetMaterialListener mListener;
    private String categoryId;
    //玩法ID
    private String playid;


    /**
     * onGetDataSuccess only ever receives a list with at least one item; a null or empty result
     * goes to onGetDataError instead.
     */
    public interface OnGetMaterialListener {
        void onGetDataSuccess(List<SucaiBean> dataList);

        void onGetDataError();
    }

    /**
     * categoryId is sent as "categoryid" and playid as "playid". Paging is fixed in doInBackground.
     */
    public GetMaterialTask(Context context, String categoryId, String playid) {
        this.mContext = context;
        this.playid = playid;
        this.categoryId = categoryId;
    }

    /**
     * Can be called after execute, as long as it happens before onPostExecute; a null listener
     * means neither callback is made.
     */
    public void setOnGetDataListener(OnGetMaterialListener l) {
        this.mListener = l;
    }

    @Override
    protected List<SucaiBean> doInBackground(Void... params) {
        // Stays null when the response is empty or the request throws, so onPostExecute reports an
        // error, once and on the UI thread.
        List<SucaiBean> dataList = null;
        try {
            HashMap<String, String> paramsValues = new HashMap<String, String>();
            paramsValues.put("playid", playid);
            paramsValues.put("categoryid", categoryId);
            // Page 1 with a page size of 10000 asks for all items in a single page, so there is no
            // paging logic here.
            paramsValues.put("pageindex", "1");
            paramsValues.put("pagesize", "10000");
            String jsonStr = Network.getInstance().requestByPostMethod(mContext, paramsValues, null, InterfaceType.GET_MATERIAL);
            if (!TextUtils.isEmpty(jsonStr)) {
                System.out.println("####jsonStr==" + jsonStr);
                dataList = getDateFromJson(jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    @Override
    protected void onPostExecute(List<SucaiBean> dataList) {
        // An empty list counts as an error too: a reply with Code 0 and Data [] yields an empty
        // ArrayList, which ends in onGetDataError, not onGetDataSuccess.
        if (dataList == null || dataList.size() == 0) {
            if (mListener != null) {
                mListener.onGetDataError();
            }
        } else {
            if (mListener != null) {
                mListener.onGetDataSuccess(dataList);
            }
        }
    }

    /**
     * Returns null when Code is not 0. The list is created before the loop, so a JSONException at
     * a later item keeps the items already parsed. For example, if the item at index 2 lacks
     * "high", a list of two beans is returned and is reported as success.
     */
    private List<SucaiBean> getDateFromJson(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        List<SucaiBean> dataList = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject stateJson = jsonObject.getJSONObject("State");
            int code = stateJson.getInt("Code");
            if (code == 0) {
                JSONArray dataJsonArray = jsonObject.getJSONObject("Contents").getJSONArray("Data");
                dataList = new ArrayList<SucaiBean>();
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    SucaiBean mSucaiBean = new SucaiBean();
                    mSucaiBean.id = dataJson.getString("id");
                    mSucaiBean.x = dataJson.getDouble("x");
                    mSucaiBean.y = dataJson.getDouble("y");
                    mSucaiBean.width = dataJson.getInt("width");
                    // The reply key "high" fills height and "texthigh" fills texthight, so these
                    // names differ from the bean fields.
                    mSucaiBean.height = dataJson.getInt("high");
                    mSucaiBean.textwidth = dataJson.getDouble("textwidth");
                    mSucaiBean.texthight = dataJson.getDouble("texthigh");
                    mSucaiBean.publishtime = dataJson.getString("publishtime");
                    mSucaiBean.phourl = dataJson.getString("phourl");
                    mSucaiBean.previewurl = dataJson.getString("previewurl");
                    mSucaiBean.whethertext = dataJson.getInt("whethertext");
                    dataList.add(mSucaiBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Writes every queue element in iteration order into one in-memory object stream, then writes
     * those bytes to filename, replacing its contents. Any exception is printed and swallowed.
     */
    public void writeDateToFile(ArrayBlockingQueue<SucaiBean> rsls, String filename) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(baos);
            Iterator<SucaiBean> item = rsls.iterator();
            while (item.hasNext()) {
                Object obj = item.next();
                oos.writeObject(obj);
            }
            byte[] data = baos.toByteArray();
            OutputStream os = new FileOutputStream(new File(filename));
            os.write(data);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<SucaiBean> readDateFromFile(String filename) {
        // The capacity of 30 only presizes the list. The result is never null: a missing file or
        // an unreadable object returns whatever was read up to that point, possibly nothing.
        ArrayList<SucaiBean> rsls = new ArrayList<SucaiBean>(30);
        try {
            FileInputStream fis = new FileInputStream(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Reads objects until the file stream reports no bytes left, which matches the single
            // stream of objects written by writeDateToFile.
            while (fis.available() > 0) {
                Object object = ois.readObject();
                rsls.add((SucaiBean) object);
            }
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsls;
    }
}
