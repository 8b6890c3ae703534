// Stand-in for the WeChat open SDK's message: a text or image object with description and thumbnail.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String description;
	public byte[] thumbData;

	public interface IMediaObject {
	}
}
