/*
 * Callback reporting which view's check state changed, and its row.
 */
package com.solvivo.app.doufang.adapter;

import android.view.View;

/**
 * Item选择改变监听器
 */
public interface OnItemCheckListener {
    public void onItemChecked(View checkView, int position);
}
