/*
 * Callback reporting an action on a row's view and position.
 */
package com.solvivo.app.doufang.adapter;

import android.view.View;

public interface OnItemActionListener {
    void onItemAction(View view, int position);
}
