// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt): told when the page asks to download a file.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
