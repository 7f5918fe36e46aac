/*
 * Binds SelectItem rows into one shared item layout that has two looks. When displayMode is 1 it
 * shows a filter tile with an image, a theme name, and a shade plus check mark on selected rows.
 * Otherwise it shows a beauty tile whose width splits the screen evenly among the items. Selection
 * lives in each item's isSelect flag, and binding copies a flagged row's index into
 * selectedPosition. When a listener is set, a tap first reports the position, then clears every
 * flag and marks and redraws the tapped row, so exactly one item is flagged afterwards.
 */
package com.solvivo.app.doufang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.SelectItem;
import com.solvivo.app.doufang.utils.DisplayUtils;
import com.solvivo.app.doufang.view.CircularImage;

import java.util.List;

public class BeautyRecyclerViewAdapter extends  RecyclerView.Adapter<BeautyRecyclerViewAdapter.ViewHolder> {


    List<SelectItem> items;
    /**
     * Index of the last bound row whose item was flagged, or of the last tapped row. It is 0
     * before any binding.
     */
    public int selectedPosition = 0;
    /**
     * The value 1 selects the filter look and any other value selects the beauty look. Callers
     * change it through updateItems.
     */
    public int displayMode ;
    /**
     * Read once in the constructor, so tile widths do not follow later changes to the screen
     * width.
     */
    public int screenWidth;
    /**
     * Recomputed on every beauty-mode bind from screenWidth and the current item count.
     */
    public int itemWidth ;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Null until setItemClickListener is called. While it is null, taps neither report nor change
     * the selection.
     */
    OnItemClickListener itemClickListener;

    public BeautyRecyclerViewAdapter(Context context,List<SelectItem> items,int displayMode){
        this.items = items;
        this.displayMode = displayMode;
        screenWidth = DisplayUtils.getScreenWidth(context);
    }

    /**
     * Swaps the list and the look together, then redraws every row, because a mode change affects
     * each bound tile.
     */
    public void updateItems(List<SelectItem> items,int displayMode){
        this.items = items;
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.df_beauty_list_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(this, v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // Both containers live in the same inflated view, so each bind hides the one the current
        // mode does not use. A recycled holder may still be showing the other.
        if(displayMode == 1){
            viewHolder.beautyContainer.setVisibility(View.GONE);
            viewHolder.filterContainer.setVisibility(View.VISIBLE);
            if(items.get(i).isSelect) {
                selectedPosition = i;
                viewHolder.filterShadow.setVisibility(View.VISIBLE);
                viewHolder.filterSelect.setVisibility(View.VISIBLE);
            }else{
                viewHolder.filterShadow.setVisibility(View.GONE);
                viewHolder.filterSelect.setVisibility(View.GONE);
            }
            viewHolder.filterImage.setImageResource(items.get(i).imageId);
            viewHolder.filterText.setText(DisplayUtils.getThemeName(items.get(i).name));
            viewHolder.filterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, i);
                        // Every marked item is cleared and redrawn before the new one is marked. If
                        // i is already marked, the item is cleared and then set again, so it
                        // stays selected.
                        clearSelection();
                        selectedPosition = i;
                        items.get(selectedPosition).isSelect = true;
                        notifyItemChanged(selectedPosition);
                    }
                }
            });
        }else{
            viewHolder.beautyContainer.setVisibility(View.VISIBLE);
            viewHolder.filterContainer.setVisibility(View.GONE);
            // Integer division: a 1080 px screen with 4 items gives 270 px per tile. The count is
            // at least 1 here because a row is being bound.
            itemWidth = screenWidth/items.size();
            // The width is zero only when there are more items than pixels. In that case the tile
            // keeps the width from its layout.
            if(itemWidth!=0){
                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) viewHolder.beautyContainer.getLayoutParams(); //取控件当前的布局参数
                linearParams.width = itemWidth;
                viewHolder.beautyContainer.setLayoutParams(linearParams);
            }
            // A flagged tile gets the selected circle drawable and the dark text colour. The
            // others get the normal circle and white text.
            if(items.get(i).isSelect) {
                selectedPosition = i;
                viewHolder.beautyImage.setImageResource(R.drawable.df_beautycircle_s);
                viewHolder.beautyText.setTextColor(Color.parseColor("#2A2B2D"));
            }else{
                viewHolder.beautyImage.setImageResource(R.drawable.df_beautycircle_n);
                viewHolder.beautyText.setTextColor(Color.parseColor("#FFFFFF"));
            }
            viewHolder.beautyText.setText(items.get(i).name);
            viewHolder.beautyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, i);
                        // Same steps as the filter look: clear all flags, then mark and redraw the
                        // tapped row.
                        clearSelection();
                        selectedPosition = i;
                        items.get(selectedPosition).isSelect = true;
                        notifyItemChanged(selectedPosition);
                    }
                }
            });
        }
    }




    /** Clears and redraws every marked item. */
    private void clearSelection() {
        for (int k = 0; k < items.size(); k++) {
            if (items.get(k).isSelect) {
                items.get(k).isSelect = false;
                notifyItemChanged(k);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }






    /**
     * Holds the views of both looks, so one holder type serves either display mode.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircularImage filterImage;
        ImageView filterShadow;
        ImageView filterSelect;
        TextView filterText;
        ImageView beautyImage;
        TextView beautyText;
        LinearLayout filterContainer;
        RelativeLayout beautyContainer;


        final BeautyRecyclerViewAdapter adapter;
        public ViewHolder(BeautyRecyclerViewAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            filterImage = (CircularImage) itemView.findViewById(R.id.filter_view);
            filterShadow = (ImageView) itemView.findViewById(R.id.filter_shadow);
            filterSelect = (ImageView) itemView.findViewById(R.id.filter_select);
            filterText = (TextView) itemView.findViewById(R.id.filter_text);
            beautyImage = (ImageView) itemView.findViewById(R.id.beauty_view);
            beautyText = (TextView) itemView.findViewById(R.id.beauty_text);
            filterContainer = (LinearLayout) itemView.findViewById(R.id.ll_filter);
            beautyContainer = (RelativeLayout) itemView.findViewById(R.id.rl_beauty);

        }
    }

}
