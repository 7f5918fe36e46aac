/*
 * RecyclerView row holder that finds a folder row's image view and two text views once, when it is
 * created, so binding code reuses them instead of searching the layout again.
 */
package com.solvivo.app.doufang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.app.doufang.R;

class FolderViewHolder extends RecyclerView.ViewHolder {
    ImageView folderImage;
    TextView folderName;
    TextView folderSize;

    public FolderViewHolder(View itemView) {
        super(itemView);
        folderImage = (ImageView) itemView.findViewById(R.id.iv_image);
        folderName = (TextView) itemView.findViewById(R.id.tv_folder_name);
        folderSize = (TextView) itemView.findViewById(R.id.tv_folder_size);
    }
}
