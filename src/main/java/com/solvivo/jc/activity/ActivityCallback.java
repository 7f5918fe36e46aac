package com.solvivo.jc.activity;

import android.view.View;

/** 列表项里的按钮把点击交回页面 */
public interface ActivityCallback {
	void onMaterialItemAction(View v, int viewId, int position, boolean isChecked);
}
