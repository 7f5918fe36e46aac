// Stand-in for the QQ open SDK (Tencent tauth/connect): gets the result of a QQ share or sign-in.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
