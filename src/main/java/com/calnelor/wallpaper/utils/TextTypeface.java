/*
 * Loads one of two bundled font assets chosen by a type constant; each call runs
 * Typeface.createFromAsset again and nothing is cached.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TextTypeface
{

    public static final int TYPE_XIAOWANZI = 0;

    public static final int TYPE_FANGZHENG_GBK = 1;
    private final static String typeface_0 = "font/xiaowanzi.ttf";
    private final static String typeface_1 = "font/fangzheng_gbk.ttf";

    public static Typeface getTypeface(Context c, int type)
    {

        Typeface mTypeface = null;
        // Any type other than the two constants falls through and returns null.
        switch (type)
        {
		case TYPE_XIAOWANZI:
			mTypeface = Typeface.createFromAsset(c.getAssets(), typeface_0);
			break;

		case TYPE_FANGZHENG_GBK:
			mTypeface = Typeface.createFromAsset(c.getAssets(), typeface_1);
			break;

		}
		return mTypeface;
    }

}
