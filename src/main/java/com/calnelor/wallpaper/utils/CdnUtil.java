/*
 * Builds image URLs on a fixed CDN base address, passing the source address and a requested width
 * as query parameters.
 */
package com.calnelor.wallpaper.utils;

/**
 * CDN 工具类
 */
public class CdnUtil {

	private static final String URL = "http://img.cdn.example/a.jpg";

	/**
	 * 
	 * 创建CDN 图片原地址
	 * 
	 * @param sourceUrl
	 *            源图片地址
	 * @param width
	 *            图片宽度
	 * @return CDN 地址
	 */
	public static String createCdnUrl(String sourceUrl, int width) {

		// sourceUrl is appended as given, without encoding.
		return URL + "?" + "imageurl=" + sourceUrl + "&width=" + width;
	}

	public static String createCdnUrl(String sourceUrl, float viW, float viH,
			final float imW, final float imH) {
		// Widens the request so the image covers the view height. Example: view 100 by 200, image
		// 400 by 300: ratio 2 beats 0.75, scale 200/300, width 266.67, sent as 266.
		float width = viW;
		float viewRatio = viH / viW;
		if (imW > 0 && imH > 0) {
			float imageRatio = imH / imW;
			if (viewRatio > imageRatio) {
				float scale = viH / imH;
				width = imW * scale;
			}
		}

		return createCdnUrl(sourceUrl, (int) width);
	}

}
