// Stand-in for the Alipay SDK: PayTask.pay answers every order as not paid (resultStatus 6001, cancelled), as there is no Alipay here.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Pays orderInfo; the answer is "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={not paid: Alipay is not available};result={}";
	}
}
