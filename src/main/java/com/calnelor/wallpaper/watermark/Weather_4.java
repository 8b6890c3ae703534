/*
 * Builds a fixed watermark overlay in code when the view is constructed. It scales positions from
 * a 640×853 design canvas to a 3:4 box derived from the display width. It loads a background from
 * the template's own asset directory and a sun icon from the parent directory shared by the
 * templates. It then adds a bottom-anchored temperature label, the icon and two stacked labels,
 * all with preset text.
 */
package com.calnelor.wallpaper.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
 * 水印模板4
 */
public class Weather_4 extends RelativeLayout {

    private Context mContext;

    private final DisplayMetrics mMetrics = new DisplayMetrics();

    private int screenHeight;
    private int screenWidth;

    /**
     * Rewritten once in initLayout; dirPath must be cut from it before the underscore is replaced.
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

    public Weather_4(Context context) {
        super(context);
        initLayout();
    }

    public Weather_4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public Weather_4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * Asset directory above the per-template one, used for the weather icon: "watermark/Weather"
     * for this class.
     */
    private String dirPath;

    private void initLayout() {
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        screenWidth = mMetrics.widthPixels;
        // At 1080 px wide: height 1440, widthValue 1.6875, heightValue ≈ 1.688.
        screenHeight = (int) (screenWidth / CONTENT_RATIO);
        widthValue = (float) screenWidth / (float) targetWidth;
        heightValue = (float) screenHeight / (float) targetHeight;
        System.out.println(screenWidth + "!!!!" + screenHeight);
        mContext = this.getContext();
        path += Weather_4.class.getSimpleName();
        // This must run before replaceAll, which removes every underscore. The class name must
        // contain an underscore, or substring(0, -1) throws.
        int lastIndex = path.indexOf(REPLACE);
        dirPath = path.substring(0, lastIndex);
        // "watermark/Weather_4" becomes "watermark/Weather/4", so the background is
        // "watermark/Weather/4/bg.png".
        path = path.replaceAll(REPLACE, File.separator);
        String bgPath = path + File.separator + "bg.png";
        System.out.println("path==" + bgPath);
        Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
        this.setBackgroundDrawable(bg);

        TextView temperature = new TextView(getContext());
        temperature.setId(R.id.edit_temperature);
        temperature.setText("23");
        // RIGHT gravity pushes the digits to the right edge of the fixed-width box, which starts
        // at the parent's left edge.
        temperature.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 57f);
        temperature.setTextColor(mContext.getResources().getColor(R.color.white));
        // MATCH_PARENT here is replaced by the explicit height set below.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // At 1080 px wide the box is (int)(300 × 1.6875) = 506 px wide and (int)(192 × 1.688) =
        // 324 px tall, anchored to the bottom.
        int temperatureHeight = (int) (192 * heightValue);
        int temperatureWidth = (int) (300 * widthValue);

        params.width = temperatureWidth;
        params.height = temperatureHeight;
        addView(temperature, params);


        ImageView weather_img = new ImageView(getContext());
        weather_img.setId(R.id.edit_weather_img);
        RelativeLayout.LayoutParams weather_img_Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        weather_img_Params.addRule(ALIGN_PARENT_TOP, -1);

        int weather_img_Left = (int) (306 * widthValue);
        int weather_img_Top = (int) (704 * heightValue);
        // Used for both sides so the icon stays square; the width factor keeps it proportional to
        // the display width.
        int weather_img_Height = (int) (78 * widthValue);


        weather_img_Params.leftMargin = weather_img_Left;
        weather_img_Params.topMargin = weather_img_Top;
        weather_img_Params.height = weather_img_Height;
        weather_img_Params.width = weather_img_Height;
        // The icon comes from the shared directory, "watermark/Weather/sun.png", not from the
        // template's own folder.
        String weatherPath = dirPath + File.separator + "sun.png";
        System.out.println("path==" + weatherPath);
        Drawable wBg = BitmapUtil.decodesAssetDrawable(mContext, weatherPath);
        weather_img.setImageDrawable(wBg);
        addView(weather_img, weather_img_Params);
        System.out.println("dirPath==" + dirPath);


        TextView t_max = new TextView(getContext());
        t_max.setId(R.id.edit_temperature_max);
        t_max.setText("49°C");
        t_max.setGravity(Gravity.CENTER_VERTICAL);
        t_max.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        t_max.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        weatherParams.addRule(ALIGN_PARENT_TOP, -1);

        int weatherLeft = (int) (450 * widthValue);
        int weatherTop = (int) (710 * heightValue);
        int weatherHeight = (int) (68 * heightValue);


        weatherParams.leftMargin = weatherLeft;
        weatherParams.topMargin = weatherTop;
        // A fixed height means t_min's top edge, which follows t_max's bottom, does not depend on
        // font metrics.
        weatherParams.height = weatherHeight;
        addView(t_max, weatherParams);


        TextView t_min = new TextView(getContext());
        t_min.setId(R.id.edit_temperature_min);
        t_min.setText("29°C");
        t_min.setSingleLine();
        t_min.setGravity(Gravity.CENTER_VERTICAL);
        t_min.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        t_min.setTextColor(mContext.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // t_min sits under t_max and shares its right edge, so the two values stay right-aligned.
        locationParams.addRule(BELOW, t_max.getId());

        locationParams.addRule(ALIGN_RIGHT, t_max.getId());
        addView(t_min, locationParams);


    }


}
