/*
 * Callbacks SelectPicAndVideoAdapter raises when a picture is tapped, a picture's check toggles,
 * or a video is accepted.
 */
package com.solvivo.app.doufang.adapter;

import com.solvivo.app.doufang.entity.DFImageItem;

/**
 * 选择图片和视频的监听器
 *
 */
public interface OnPicSelectListener {
    public void onItemClick(DFImageItem tvImageItem, int position);

    void onItemCheckChanged(DFImageItem tvImageItem, boolean isChecked, int position, boolean isVideo);

    void onVideoSelected(String path);
}
