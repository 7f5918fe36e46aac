/*
 * Lists EffectItem rows with image and name, and reacts only to long presses. Binding stores the
 * row position as the view's tag. The adapter is registered as every row's long-click listener; it
 * turns that tag back into the item and hands the view and item to the OnTimeSelectListener. A
 * press neither selects nor redraws anything.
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

import java.util.List;

public class FilterFxAdapter extends RecyclerView.Adapter<FilterFxAdapter.ViewHolder> implements View.OnLongClickListener {
    private OnTimeSelectListener listener;
    private List<EffectItem> items;

    public void setListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public FilterFxAdapter(List<EffectItem> items) {
        this.items = items;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.df_filter_fx_list_item, parent, false);
        ViewHolder vh = new ViewHolder(this, view);
        view.setOnLongClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.imageView.setImageResource(items.get(i).imageId);
        holder.textView.setText(items.get(i).name);
        // Read back by onLongClick to find the pressed item.
        holder.itemView.setTag(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onTimeSelected(v, items.get((Integer) v.getTag()));
        }
        // Returning false reports the long press as not consumed.
        return false;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        View layerView;
        final FilterFxAdapter adapter;

        public ViewHolder(FilterFxAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            layerView = itemView.findViewById(R.id.layer);
        }
    }
}
