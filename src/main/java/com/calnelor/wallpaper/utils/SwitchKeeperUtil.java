/*
 * Stores each Switch entity's integer flag in the "switch" preferences under its id, and reads
 * single flags back with 0 for any key never stored.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calnelor.wallpaper.entities.Switch;

import java.util.List;

public class SwitchKeeperUtil {

    private static final String TAG = SwitchKeeperUtil.class.getSimpleName();

    private static final String PREFERENCES_NAME = "switch";

    /**
     * 描述：保存开关状态
     * 参数：
     * 1、Context context
     * 2、List<Switch> list
     * 返回值：
     * void
     */
    public static void keepSwitch(Context context, List<Switch> list) {

        // Null or empty lists return without opening the preferences.
        if (list == null || list.size() <= 0) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // All puts go through one editor and a single commit; entries with an empty id are
        // skipped, and a repeated id keeps the last value in the list.
        for (int i = 0; i < list.size(); i++) {
            Switch switchFlag = list.get(i);
            String key = switchFlag.id;
            int value = switchFlag.switchFlag;
            if (!TextUtils.isEmpty(key)) {
                System.out.println("keepSwitch  key==" + key + "  value==" + value);
                editor.putInt(key, value);
            }
        }
        editor.commit();
    }

    /**
     * 描述：取出保存的开关状态
     * 参数：
     * 1、Context context
     * 2、String key
     * 返回值：
     * int
     */
    public static int getSwitch(Context context, String key) {

        int value;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // A caller cannot tell a stored 0 from a key that was never written.
        value = pref.getInt(key, 0);
        System.out.println("getSwitch  key==" + key + "  value==" + value);

        return value;
    }

}
