/*
 * Shows effect items, each with a name and image, and highlights one selected row by showing its
 * choose icon and a mask drawn from the item's color resource. Each bound row stores its position
 * as the view tag. The adapter handles every row click, reports it to the OnItemSelectListener,
 * then moves the highlight by refreshing the old and new rows. selectedIndex starts at 0, so the
 * first row is highlighted until another is chosen.
 */
package com.solvivo.app.doufang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.EffectItem;

import java.util.List;

public class TimeFxAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;

    private int selectedIndex = 0;

    private List<EffectItem> items;

    private OnItemSelectListener onItemClickListener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public TimeFxAdapter(Context context, List<EffectItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Resets the highlight to row 0 rather than to no row, then redraws all rows.
     */
    public void clearSelection() {
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    /**
     * Only stores the index and redraws nothing, so callers must notify the adapter for the change
     * to show.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.df_time_line_fx_list_item, parent, false);
        view.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public void bindItem(ViewHolder holder, int position) {
        // Positions past the end of the list leave the holder untouched.
        if (position < items.size()) {

            holder.textView.setText(items.get(position).name);
            // The tag is the only link from a clicked view back to its row; onClick casts it to
            // Integer.
            holder.itemView.setTag(position);
            holder.imageView.setImageResource(items.get(position).imageId);
            if (selectedIndex == position) {
                holder.chooseImageView.setVisibility(View.VISIBLE);
                holder.maskImageView.setVisibility(View.VISIBLE);
                holder.maskImageView.setImageResource(items.get(position).color);
            } else {
                holder.chooseImageView.setVisibility(View.INVISIBLE);
                holder.maskImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        TextView textView;

        ImageView chooseImageView;

        ImageView maskImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            chooseImageView = (ImageView) itemView.findViewById(R.id.chooseImageView);
            maskImageView = (ImageView) itemView.findViewById(R.id.maskView);
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemSelected(v, (Integer) v.getTag());
        }
        // The old row is refreshed before selectedIndex changes so that it redraws without the
        // highlight. For example, moving from 2 to 5 refreshes row 2, then row 5. The listener
        // sees the tap before the highlight moves.
        notifyItemChanged(selectedIndex);
        this.selectedIndex = (Integer) v.getTag();
        notifyItemChanged(selectedIndex);
    }

    public void setOnItemClickListener(OnItemSelectListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
