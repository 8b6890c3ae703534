package com.calnelor.wallpaper.getDateUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.PicGroupStruc;
import com.calnelor.wallpaper.utils.Network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>GetPicGroupUtil</code>
 * <p/>
 * 功能：获取图片专辑站列表
 */
public class GetPicGroupUtil {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Singleton. The context passed on the first call is kept for all later calls.
     */
    private static GetPicGroupUtil instance = null;
    private Context mContext;
    private ArrayList<PicGroupStruc> dataList;
    private OnGetPicGroupListener mListener;

    private GetPicGroupUtil(Context context) {
        this.mContext = context;
        dataList = new ArrayList<PicGroupStruc>();
    }

    public static synchronized GetPicGroupUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GetPicGroupUtil(context);
        }
        return instance;
    }

    public void setOnGetDataListener(OnGetPicGroupListener l) {
        this.mListener = l;
    }

    public interface OnGetPicGroupListener {

        void onGetDataSuccess();

        void onGetDataError();
    }


    /**
     * Swaps in a new empty list and returns it at once. Its request fills that same list later,
     * so callers see items only after onGetDataSuccess; a request still running fills the list of
     * the call that started it.
     */
    public synchronized ArrayList<PicGroupStruc> getNewDate() {
        dataList = new ArrayList<PicGroupStruc>();
        new RequestTask().execute();
        return dataList;
    }

    /**
     * Keeps the current list and sends the same request as getNewDate. The groups in the response
     * are appended after the existing ones.
     */
    public synchronized ArrayList<PicGroupStruc> getMoreDate() {
        new RequestTask().execute();
        return dataList;
    }

    private class RequestTask extends AsyncTask<Void, Integer, Void> {
        // The list that the call which started this task returned, and the groups this task read.
        // The groups join the list in onPostExecute, on the UI thread, where the caller's adapter
        // reads it.
        private ArrayList<PicGroupStruc> list = dataList;
        private ArrayList<PicGroupStruc> groups = new ArrayList<PicGroupStruc>();

        @Override
        protected Void doInBackground(Void... params) {
            String jsonStr = null;
            try {
                // On failure jsonStr stays null, so getDateFromJson reads no groups, and
                // onPostExecute reports the error on the UI thread.
                jsonStr = Network.getInstance().requestByPostMethod(mContext, null, null, InterfaceType.GET_PIC_GROUP);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getDateFromJson(jsonStr, list, groups);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            synchronized (list) {
                list.addAll(groups);
            }
            // The outcome depends only on whether the list is non-empty. After getMoreDate,
            // earlier items alone count as success.
            if (list.size() == 0) {
                mListener.onGetDataError();
            } else {
                mListener.onGetDataSuccess();
            }
        }

    }

    /**
     * Reads the reply's groups into groups, on the worker thread. The list followed by them is
     * cached only when State.Code is 0 and every item parses; a failing item leaves groups empty.
     */
    private void getDateFromJson(String jsonStr, ArrayList<PicGroupStruc> list, ArrayList<PicGroupStruc> groups) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject stateJson = jsonObject.getJSONObject("State");
            int code = stateJson.getInt("Code");
            if (code == 0) {
                JSONArray dataJsonArray = jsonObject.getJSONObject("Contents").getJSONArray(
                        "Data");
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    PicGroupStruc mPicGroupStruc = new PicGroupStruc(dataJson.getString("id"),
                            dataJson.getString("name"), dataJson.getString("imgescount"),
                            dataJson.getString("description"), dataJson.getString("whetherlight"),
                            dataJson.getString("phourl"),
                            dataJson.getString("whetherniceimage"));
                    groups.add(mPicGroupStruc);
                }
                ArrayList<PicGroupStruc> all;
                synchronized (list) {
                    all = new ArrayList<PicGroupStruc>(list);
                }
                all.addAll(groups);
                writeDateToFile(all);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            groups.clear();
        }

    }

    /**
     * Each group is written as its own object, and the file's contents are replaced. Exceptions
     * are printed and not rethrown.
     */
    public synchronized void writeDateToFile(ArrayList<PicGroupStruc> rsls) {
        try {
            // Same path as readDateFromFile uses.
            String filename = MyDirectory.ALL_DATA_CACHE_PATH(mContext) + "group";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(baos);
            Iterator<PicGroupStruc> item = rsls.iterator();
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

    /**
     * Returns an empty list when the file is missing, and a partial list when reading fails
     * partway.
     */
    public ArrayList<PicGroupStruc> readDateFromFile() {
        String filename = MyDirectory.ALL_DATA_CACHE_PATH(mContext) + "group";
        ArrayList<PicGroupStruc> rsls = new ArrayList<PicGroupStruc>();
        try {
            FileInputStream fis = new FileInputStream(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            while (fis.available() > 0) {
                Object object = ois.readObject();
                rsls.add((PicGroupStruc) object);
            }
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsls;
    }

}
