/*
 * Serializable holder for one share's title, text, link, default icon resource and image address,
 * read by the Weibo share screen from the "shareInfo" Intent extra.
 */
package com.share.bean;

import java.io.Serializable;

public class ShareInfo implements Serializable {
	private static final long serialVersionUID = 1L;
/**
 * 分享title
 */
public String title;
/**
 * 分享内容
 */
public String content;
/**
 * 默认图标
 */
public int imageId;
/**
 * 分享连接地址
 */
public String shareUrl;
/**
 * 分享图片的网络地址
 */
public String imageUrl;



@Override
public String toString() {
	// The returned text leaves out imageUrl, so two objects that differ only in that field print
	// the same.
	return "ShareInfo [title=" + title + ", content=" + content + ", imageId=" + imageId + ", shareUrl=" + shareUrl
			+ "]";
}
}
