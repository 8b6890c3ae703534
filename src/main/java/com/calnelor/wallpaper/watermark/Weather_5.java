/*
 * Builds a fixed watermark overlay in code when the view is constructed. It scales positions from
 * a 640×853 design canvas to a 3:4 box derived from the display width. After setting a background
 * from an asset path made from the class name, it lays out a single left column of date, week,
 * time, weather icon, weather text, temperature, country and location. Every child uses the same
 * width, datewidth, and CENTER gravity, so the column's contents are horizontally centered on one
 * axis. Apart from the fixed country label, no text or image is set; the other views can be found
 * only by their resource ids.
 */
package com.calnelor.wallpaper.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.utils.BitmapUtil;

import java.io.File;

/**
 * 水印模板5
 */
public class Weather_5 extends RelativeLayout {

    private Context mContext;

    private final DisplayMetrics mMetrics = new DisplayMetrics();

    private int screenHeight;
    private int screenWidth;

    /**
     * Rewritten once in initLayout into the asset directory for this template.
     */
    private String path = "watermark/";
    // 字符串 替换符
    public static final String REPLACE = "_";
    public static final int targetWidth = 640;
    public static final int targetHeight = 853;
    private float widthValue;
    private float heightValue;
    /**
     * 内容区域的固定比例
     */
    private final float CONTENT_RATIO = 3f / 4;

    public Weather_5(Context context) {
        super(context);
        initLayout();
    }

    public Weather_5(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public Weather_5(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        screenWidth = mMetrics.widthPixels;
        // At 1080 px wide: height 1440, widthValue 1.6875, heightValue ≈ 1.688.
        screenHeight = (int) (screenWidth / CONTENT_RATIO);
        widthValue = (float) screenWidth / (float) targetWidth;
        heightValue = (float) screenHeight / (float) targetHeight;
        mContext = this.getContext();
        path += Weather_5.class.getSimpleName();
        // "watermark/Weather_5" becomes "watermark/Weather/5", so the background is
        // "watermark/Weather/5/bg.png".
        path = path.replaceAll(REPLACE, File.separator);
        String bgPath = path + File.separator + "bg.png";
        System.out.println("path==" + bgPath);
        Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
        this.setBackgroundDrawable(bg);

        TextView date = new TextView(getContext());
        date.setId(R.id.edit_date_short_mid_ling);
        // Text sizes are in sp and do not follow the canvas scaling, so a long value can overflow
        // the fixed column width.
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        date.setGravity(Gravity.CENTER);
        date.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams date_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        date_params.addRule(ALIGN_PARENT_TOP);
        int date_Top = (int) (112 * heightValue);
        int dateLeft = (int) (22 * widthValue);
        // Shared column width for every child below: (int)(140 × 1.6875) = 236 px at 1080 px wide.
        int datewidth = (int) (140 * widthValue);
        date_params.topMargin = date_Top;
        date_params.leftMargin = dateLeft;
        date_params.width = datewidth;
        addView(date, date_params);

        TextView week = new TextView(getContext());
        week.setId(R.id.edit_date_week);
        week.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        week.setGravity(Gravity.CENTER);
        week.setTextColor(mContext.getResources().getColor(R.color.white));
        // These params have no alignment rule. RelativeLayout places such a child at the parent's
        // top-left, so the margins below are measured from the same corner as the date's.
        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int weatherLeft = (int) (22 * widthValue);
        // Date, week and time tops are 112, 144 and 176 design units, a fixed 32-unit step.
        int weatherTop = (int) (144 * heightValue);

        weatherParams.leftMargin = weatherLeft;
        weatherParams.topMargin = weatherTop;
        weatherParams.width = datewidth;
        addView(week, weatherParams);


        TextView time = new TextView(getContext());
        time.setId(R.id.edit_date_time_hm);
        time.setGravity(Gravity.CENTER);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        time.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int timeLeft = (int) (22 * widthValue);
        int timeTop = (int) (176 * heightValue);

        timeParams.leftMargin = timeLeft;
        timeParams.topMargin = timeTop;
        timeParams.width = datewidth;
        addView(time, timeParams);

        ImageView weather_img = new ImageView(getContext());
        weather_img.setId(R.id.edit_weather_img);
        RelativeLayout.LayoutParams weather_img_Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int weather_img_Left = (int) (22 * widthValue);
        int weather_img_Top = (int) (304 * heightValue);
        // The height is scaled by width, and the width is the column width. At 1080 px wide the
        // icon box is 236 × 145 px, and ImageView's default FIT_CENTER keeps the image's aspect
        // ratio inside it.
        int weather_img_Height = (int) (86 * widthValue);


        weather_img_Params.leftMargin = weather_img_Left;
        weather_img_Params.topMargin = weather_img_Top;
        weather_img_Params.height = weather_img_Height;
        weather_img_Params.width = datewidth;
        addView(weather_img, weather_img_Params);

        TextView weather = new TextView(getContext());
        weather.setId(R.id.edit_weather);
        weather.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        weather.setTextColor(mContext.getResources().getColor(R.color.white));
        weather.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams weatherParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Matching the icon's width with CENTER gravity centers the text under the icon.
        weatherParams1.width = datewidth;
        // Rules refer to weather_img by the id set above, so weather follows the icon's height.
        weatherParams1.addRule(BELOW, weather_img.getId());
        weatherParams1.addRule(ALIGN_LEFT, weather_img.getId());
        addView(weather, weatherParams1);

        TextView temperature = new TextView(getContext());
        temperature.setId(R.id.edit_temperature_cdu);
        temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        temperature.setGravity(Gravity.CENTER);
        temperature.setTextColor(mContext.getResources().getColor(R.color.white));

        RelativeLayout.LayoutParams temperature_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The top is an absolute margin, so this label does not move if the weather text above
        // grows.
        int temperature_Top = (int) (520 * heightValue);
        int temperature_left = (int) (22 * heightValue);
        temperature_params.topMargin = temperature_Top;
        temperature_params.leftMargin = temperature_left;
        temperature_params.width = datewidth;
        addView(temperature, temperature_params);

        TextView location_country = new TextView(getContext());
        // This fixed text has no id, so it cannot be looked up by id like the other views.
        location_country.setText("China");
        location_country.setGravity(Gravity.CENTER);
        location_country.setSingleLine();
        location_country.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        location_country.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams countryParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int countryTop = (int) (720 * heightValue);
        // Reuses the temperature's left margin so the country label lines up with it.
        countryParams.leftMargin = temperature_left;
        countryParams.topMargin = countryTop;
        countryParams.width = datewidth;
        addView(location_country, countryParams);

        TextView location = new TextView(getContext());
        location.setId(R.id.edit_location);
        // The single line is cut with an ellipsis at the column width instead of wrapping.
        location.setEllipsize(TextUtils.TruncateAt.END);
        location.setSingleLine();
        location.setGravity(Gravity.CENTER);
        location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        location.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // 760 design units is 40 below the country label's 720.
        int locationTop = (int) (760 * heightValue);
        int locationleft = (int) (22 * heightValue);
        locationParams.topMargin = locationTop;
        locationParams.leftMargin = locationleft;
        locationParams.width = datewidth;
        addView(location, locationParams);


    }


}
