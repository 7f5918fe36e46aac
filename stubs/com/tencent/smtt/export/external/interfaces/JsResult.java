// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt): the JS dialog result handed to WebChromeClient.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void cancel();

    void confirm();
}
