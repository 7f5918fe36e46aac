/*
 * Callback receiving a view together with the EffectItem chosen with it.
 */
package com.solvivo.app.doufang.adapter;

import android.view.View;

import com.solvivo.app.doufang.entity.EffectItem;

public interface OnTimeSelectListener {
    void onTimeSelected(View maskView, EffectItem item);
}
