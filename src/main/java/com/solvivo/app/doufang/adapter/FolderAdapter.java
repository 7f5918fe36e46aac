/*
 * Lists image folders (ImageBucket), each showing its name, its picture count and its first
 * picture as the cover. Tapping a folder records its current adapter position in selectedPosition
 * and redraws the whole list. It then passes the bucket to the OnEntitySelectListener if one is
 * set.
 */
package com.solvivo.app.doufang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.entity.ImageBucket;
import com.solvivo.app.doufang.utils.ImageLoader2;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {
    private List<ImageBucket> folders;
    private Context context;
    private LayoutInflater inflater;
    int selectedPosition;
    OnEntitySelectListener listener;

    public FolderAdapter(Context context, List<ImageBucket> folders) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
    }

    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.df_adapter_folder, viewGroup, false);
        FolderViewHolder viewHolder = new FolderViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, int position) {
        final ImageBucket item = folders.get(position);
        List<DFImageItem> childList = item.imageList;
        holder.folderName.setText(item.bucketName);
        // A null or empty picture list shows a zero count and clears the cover, so a recycled
        // holder does not keep another folder's image.
        if (childList == null || childList.isEmpty()) {
            holder.folderSize.setText("0张");
            holder.folderImage.setImageBitmap(null);
        } else {
            holder.folderSize.setText("(" + childList.size() + "张)");
            ImageLoader2.loadImageWithError(context, "file://" + childList.get(0).path, holder.folderImage, R.drawable.df_loading_bg);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time rather than taken from the bind
                // argument, so it stays right if rows moved after binding. The captured item is
                // still the one that was bound.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onEntitySelected(item);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    public void setListener(OnEntitySelectListener listener) {
        this.listener = listener;
    }
}
