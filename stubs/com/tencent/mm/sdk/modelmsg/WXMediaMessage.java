// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a message to share (title, description, thumbnail and the shared object).
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

	/** What a message carries (a web page, ...). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
