/*
 * Callback reporting a long press on a row's view and position.
 */
package com.solvivo.app.doufang.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
