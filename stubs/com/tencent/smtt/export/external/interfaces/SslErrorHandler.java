// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt): proceeds or cancels a request with an SSL error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
