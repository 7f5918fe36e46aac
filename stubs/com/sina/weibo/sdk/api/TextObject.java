// Stand-in for the Sina Weibo SDK: text to share.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
