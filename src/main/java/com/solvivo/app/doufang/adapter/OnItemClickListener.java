/*
 * Callback reporting a tap on a row, with view and position.
 */
package com.solvivo.app.doufang.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
