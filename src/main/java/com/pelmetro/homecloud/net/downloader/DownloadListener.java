package com.pelmetro.homecloud.net.downloader;

/**
 * 下载过程回调，与 nethome 的 DownloadListener 为同一接口。
 */
public interface DownloadListener extends com.pelmetro.homecloud.nethome.DownloadListener {
}
