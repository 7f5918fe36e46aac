/*
 * Callback that hands one chosen ImageBucket to its registered receiver.
 */
package com.solvivo.app.doufang.adapter;

import com.solvivo.app.doufang.entity.ImageBucket;

public interface OnEntitySelectListener {
    void onEntitySelected(ImageBucket folder);
}
