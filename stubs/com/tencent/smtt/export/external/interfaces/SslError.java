// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt): an SSL error, wrapping the platform's.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
    int getPrimaryError();

    String getUrl();
}
