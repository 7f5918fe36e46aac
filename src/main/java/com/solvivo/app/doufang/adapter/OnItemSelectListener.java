/*
 * Callback TimeFxAdapter invokes with a tapped row's view and position.
 */
package com.solvivo.app.doufang.adapter;

import android.view.View;

/**
 * 选择时间轴剪辑效果的监听
 */
public interface OnItemSelectListener {

    void onItemSelected(View maskView, int position);
}
