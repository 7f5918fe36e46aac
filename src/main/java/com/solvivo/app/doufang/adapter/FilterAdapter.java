/*
 * Shows EffectItem rows, each with its image and theme name, and marks the row at selectedPosition
 * with a mask and a check image. The adapter itself is the click listener of every row, and the
 * row's position travels in the view tag that binding sets. A tap first reports the view and
 * position to the listener, then redraws the old and the new selected rows.
 */
package com.solvivo.app.doufang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.EffectItem;
import com.solvivo.app.doufang.utils.DisplayUtils;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> implements View.OnClickListener {

    private List<EffectItem> items;
    private OnItemLongClickListener listener = null;
    /**
     * Starts at 0, so the first row shows as selected before any tap.
     */
    public int selectedPosition = 0;

    public FilterAdapter(List<EffectItem> items) {
        this.items = items;
    }

    public FilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.df_filter_list_item, parent, false);
        // One listener object serves all rows. Which row was hit is read back from the view's tag.
        view.setOnClickListener(this);
        FilterAdapter.ViewHolder vh = new FilterAdapter.ViewHolder(this, view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.textView.setText(DisplayUtils.getThemeName(items.get(i).name));
        holder.imageView.setImageResource(items.get(i).imageId);
        // Rewritten on every bind, so a recycled view always carries its current position.
        holder.itemView.setTag(i);
        if (selectedPosition == i) {
            holder.maskView.setVisibility(View.VISIBLE);
            holder.chooseImage.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
            holder.chooseImage.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemLongClick(v, (Integer) v.getTag());
        }
        // The old row is redrawn before the index moves, which clears its mask. For example, with
        // row 0 selected, tapping row 3 redraws row 0 unmarked and row 3 marked. Tapping the
        // selected row redraws it twice and it stays marked.
        notifyItemChanged(selectedPosition);
        selectedPosition = (Integer) v.getTag();
        notifyItemChanged(selectedPosition);
    }

    public void setListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView chooseImage;
        View maskView;
        final FilterAdapter adapter;

        public ViewHolder(FilterAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            chooseImage = (ImageView) itemView.findViewById(R.id.chooseImageView);
            maskView = itemView.findViewById(R.id.maskView);
        }
    }


}
