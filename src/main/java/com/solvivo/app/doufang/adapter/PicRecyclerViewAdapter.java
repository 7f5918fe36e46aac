/*
 * Shows thumbnails of the DFImageItem list, each decoded from its file path at bind time, with a
 * delete icon on every row. Tapping the icon reports the view and the bound position to the
 * OnItemActionListener. removeItem and addItem change the list and tell the RecyclerView which
 * positions moved.
 */
package com.solvivo.app.doufang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.DFImageItem;

import java.util.List;

public class PicRecyclerViewAdapter extends RecyclerView.Adapter<PicRecyclerViewAdapter.ViewHolder> {

    private List<DFImageItem> items;
    OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public PicRecyclerViewAdapter(Context context, List<DFImageItem> items) {
        this.items = items;
    }

    /**
     * Rows after the removed one are rebound because each delete listener holds the position from
     * its last bind. For example, removing index 1 from five items rebinds positions 1 to 3 of the
     * remaining four.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * Inserts at the given position, shifting later items up, then requests a full redraw so every
     * row's delete listener gets its new index.
     */
    public void addItem(DFImageItem item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
        notifyDataSetChanged();
        notifyItemRangeChanged(position, items.size() - position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.df_camera_selected_item_layout, viewGroup, false);
        ViewHolder vh = new ViewHolder(this, v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // Each bind decodes the file at its path again. If decoding fails, decodeFile returns null
        // and the thumbnail shows nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(items.get(i).path);
        viewHolder.thumbnail.setImageBitmap(bitmap);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(v, i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView deleteButton;

        final PicRecyclerViewAdapter adapter;

        public ViewHolder(PicRecyclerViewAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

}
