// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt): the JS prompt result handed to WebChromeClient.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
