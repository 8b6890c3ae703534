/*
 * Builds a fixed watermark overlay in code when the view is constructed. It reads the display
 * width, derives a 3:4 content box and scales positions from a 640×853 design canvas. It sets a
 * background from an asset path made from the class name and adds a large temperature label plus
 * two stacked smaller labels. No text is set here; each label can be found only by its resource
 * id.
 */
package com.calnelor.wallpaper.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.utils.BitmapUtil;

import java.io.File;

/**
 * 水印模板3
 */
public class Weather_3 extends RelativeLayout {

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

    public Weather_3(Context context) {
        super(context);
        initLayout();
    }

    public Weather_3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public Weather_3(Context context, AttributeSet attrs, int defStyle) {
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
        System.out.println(screenWidth + "!!!!" + screenHeight);
        mContext = this.getContext();
        path += Weather_3.class.getSimpleName();
        // "watermark/Weather_3" becomes "watermark/Weather/3", so the background is read from
        // "watermark/Weather/3/bg.png".
        path = path.replaceAll(REPLACE, File.separator);
        String bgPath = path + File.separator + "bg.png";
        System.out.println("path==" + bgPath);
        Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
        this.setBackgroundDrawable(bg);

        TextView temperature = new TextView(getContext());
        temperature.setId(R.id.edit_temperature_du);
        temperature.setGravity(Gravity.CENTER_VERTICAL);
        // Text sizes are in sp and are not scaled with the canvas.
        temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 57f);
        temperature.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        int temperatureLeft = (int) (272 * widthValue);
        int temperatureTop = (int) (584 * heightValue);
        // A fixed height makes CENTER_VERTICAL center the text in a band of (int)(136 × 1.688) =
        // 229 px at 1080 px wide, whatever the font size.
        int temperatureHeight = (int) (136 * heightValue);
        params.leftMargin = temperatureLeft;
        params.topMargin = temperatureTop;
        params.height = temperatureHeight;
        addView(temperature, params);


        TextView t_max = new TextView(getContext());
        t_max.setId(R.id.edit_temperature_max);
        t_max.setGravity(Gravity.CENTER_VERTICAL);
        t_max.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        t_max.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, the same as the one-argument form.
        weatherParams.addRule(ALIGN_PARENT_TOP, -1);

        int weatherLeft = (int) (504 * widthValue);
        int weatherTop = (int) (594 * heightValue);
        // 64 × 1.688 = 108 px at 1080 px wide; t_min below depends on this height for its top
        // edge.
        int weatherHeight = (int) (64 * heightValue);


        weatherParams.leftMargin = weatherLeft;
        weatherParams.topMargin = weatherTop;
        weatherParams.height = weatherHeight;
        addView(t_max, weatherParams);


        TextView t_min = new TextView(getContext());
        t_min.setId(R.id.edit_temperature_min);
        t_min.setSingleLine();
        t_min.setGravity(Gravity.CENTER_VERTICAL);
        t_min.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        t_min.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // t_min starts at t_max's bottom and shares its right edge, so the two values stay
        // right-aligned whatever their widths.
        locationParams.addRule(BELOW, t_max.getId());

        locationParams.addRule(ALIGN_RIGHT, t_max.getId());
        addView(t_min, locationParams);


    }


}
