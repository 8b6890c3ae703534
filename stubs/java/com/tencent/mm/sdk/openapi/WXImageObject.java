// Stand-in for the WeChat open SDK's image object: the path of a local picture.
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
