/*
 * Builds a fixed watermark overlay in code when the view is constructed. It reads the display
 * width and derives a 3:4 content box from it, then scales positions from a 640×853 design canvas
 * to that box. It loads a background image from an asset path built from the class name, then adds
 * a temperature label, two small labels and a square icon view. No text or image is set on the
 * children; each child can be found only through its resource id, since none is kept in a field.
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
 * 水印模板2
 */
public class Weather_2 extends RelativeLayout {

    private Context mContext;

    /**
     * Filled from the Activity's default display in initLayout; only widthPixels is used.
     */
    private final DisplayMetrics mMetrics = new DisplayMetrics();

    /**
     * Derived from the width divided by CONTENT_RATIO, not read from the display height.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * initLayout appends the class name to this prefix and rewrites it, so it holds the asset
     * directory only after exactly one run per instance, which each constructor performs.
     */
    private String path = "watermark/";
    // 字符串 替换符
    public static final String REPLACE = "_";
    /**
     * Size of the design canvas; every offset below is in these units and is multiplied by
     * widthValue or heightValue to get pixels.
     */
    public static final int targetWidth = 640;
    public static final int targetHeight = 853;
    private float widthValue;
    private float heightValue;
    /**
     * 内容区域的固定比例
     */
    private final float CONTENT_RATIO = 3f / 4;

    public Weather_2(Context context) {
        super(context);
        initLayout();
    }

    public Weather_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public Weather_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        screenWidth = mMetrics.widthPixels;
        // With a 1080 px wide display: 1080 / 0.75 = 1440, widthValue = 1080 / 640 = 1.6875,
        // heightValue = 1440 / 853 ≈ 1.688.
        screenHeight = (int) (screenWidth / CONTENT_RATIO);
        widthValue = (float) screenWidth / (float) targetWidth;
        heightValue = (float) screenHeight / (float) targetHeight;
        System.out.println(screenWidth + "!!!!" + screenHeight);
        mContext = this.getContext();
        path += Weather_2.class.getSimpleName();
        // replaceAll treats "_" as a regex, which matches the literal underscore:
        // "watermark/Weather_2" becomes "watermark/Weather/2", so the background is read from
        // "watermark/Weather/2/bg.png".
        path = path.replaceAll(REPLACE, File.separator);
        String bgPath = path + File.separator + "bg.png";
        System.out.println("path==" + bgPath);
        Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
        this.setBackgroundDrawable(bg);

        TextView temperature = new TextView(getContext());
        temperature.setId(R.id.edit_temperature_du);
        temperature.setGravity(Gravity.CENTER_VERTICAL);
        // Text size is in sp, so it follows the user's font scale but not widthValue or
        // heightValue.
        temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35f);
        temperature.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        // At 1080 px wide: left = 128 × 1.6875 = 216, top = (int)(180 × 1.688) = 303.
        int temperatureLeft = (int) (128 * widthValue);
        int temperatureTop = (int) (180 * heightValue);
        System.out.println("temperatureTop==" + temperatureTop);
        params.leftMargin = temperatureLeft;
        params.topMargin = temperatureTop;
        addView(temperature, params);


        TextView weather = new TextView(getContext());
        weather.setId(R.id.edit_date_short_china);
        weather.setGravity(Gravity.CENTER_VERTICAL);
        weather.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        weather.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so this is the same as the one-argument addRule.
        weatherParams.addRule(ALIGN_PARENT_TOP, -1);

        int weatherLeft = (int) (46 * widthValue);
        int weatherTop = (int) (94 * heightValue);


        weatherParams.leftMargin = weatherLeft;
        weatherParams.topMargin = weatherTop;
        addView(weather, weatherParams);


        TextView location = new TextView(getContext());
        location.setId(R.id.edit_date_week);
        location.setEllipsize(TextUtils.TruncateAt.END);
        location.setSingleLine();
        location.setGravity(Gravity.CENTER);
        location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        location.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Rules refer to weather by the id set above. ALIGN_LEFT plus ALIGN_RIGHT give location
        // weather's width, and longer text is ellipsized.
        locationParams.addRule(BELOW, weather.getId());
        locationParams.addRule(ALIGN_LEFT, weather.getId());
        locationParams.addRule(ALIGN_RIGHT, weather.getId());
        addView(location, locationParams);


        ImageView weather_img = new ImageView(getContext());
        weather_img.setId(R.id.edit_weather_img_h);
        RelativeLayout.LayoutParams weather_img_Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        weather_img_Params.addRule(ALIGN_PARENT_TOP, -1);

        int weather_img_Left = (int) (26 * widthValue);
        int weather_img_Top = (int) (170 * heightValue);
        // The side uses widthValue for both width and height so the icon box stays square: 96 ×
        // 1.6875 = 162 px at 1080 px wide.
        int weather_img_Height = (int) (96 * widthValue);


        weather_img_Params.leftMargin = weather_img_Left;
        weather_img_Params.topMargin = weather_img_Top;
        weather_img_Params.height = weather_img_Height;
        weather_img_Params.width = weather_img_Height;
        addView(weather_img, weather_img_Params);

    }


}
