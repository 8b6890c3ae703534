/*
 * Fetches the switch settings with a POST request on a background thread, parses them into Switch
 * objects, and on the UI thread stores a non-empty result through SwitchKeeperUtil.keepSwitch.
 * There is no listener: a failed request leaves jsonStr null, getDateFromJson turns that into
 * null, and nothing is stored.
 */
package com.calnelor.wallpaper.getDateUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.entities.Switch;
import com.calnelor.wallpaper.utils.Network;
import com.calnelor.wallpaper.utils.SwitchKeeperUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>GetSwitchTask</code>
 * <p/>
 * 功能：开关的获取
 */
public class GetSwitchTask extends AsyncTask<Void, Void, List<Switch>> {
    private String TAG = this.getClass().getSimpleName();
    private Context mContext;
    public GetSwitchTask(Context context) {
        mContext = context;
    }

    @Override
    protected List<Switch> doInBackground(Void... params) {
        String jsonStr = null;
        // Any exception from the request is dropped without logging, so jsonStr stays null and the
        // task ends with nothing to keep.
        try {
            jsonStr = Network.getInstance().requestByPostMethod(mContext, null, null, InterfaceType.SWITCH);
            System.out.println(jsonStr);
        } catch (Exception e) {
        }
        return getDateFromJson(jsonStr);
    }

    @Override
    protected void onPostExecute(List<Switch> result) {
        // When the result is null or empty, keepSwitch is not called at all.
        if(result != null && result.size() > 0){
            SwitchKeeperUtil.keepSwitch(mContext, result);
        }
    }

    /**
     * Returns null for a null reply or a Code other than 0. A parse error at a later item returns
     * the items read before it.
     */
    private List<Switch> getDateFromJson(String jsonStr) {
        List<Switch> dataList = null;
        if (jsonStr == null) {
            return dataList;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject stateJson = jsonObject.getJSONObject("State");
            int code = stateJson.getInt("Code");
            if (code == 0) {
                JSONArray dataJsonArray = jsonObject.getJSONObject("Contents").getJSONArray("Data");
                dataList = new ArrayList<Switch>();
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    Switch switchBean = new Switch();
                    switchBean.id = dataJson.getString("id");
                    // The "switch" field must be an int. It is stored in switchFlag.
                    switchBean.switchFlag = dataJson.getInt("switch");
                    dataList.add(switchBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }
}
