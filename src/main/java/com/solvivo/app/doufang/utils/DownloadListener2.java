/*
 * Callback contract a download reports to: the finished file, percent progress, or an exception.
 */
package com.solvivo.app.doufang.utils;

import java.io.File;

// 定义下载监听
public interface DownloadListener2 {
    void onDownloaded(File file);// 下载完成，参数为文件本地地址

    void onProgress(int progress);// 下载进度

    void onError(Exception ex);// 下载出错
}
