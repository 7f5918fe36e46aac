/*
 * Beauty panel with three tabs, filter, skin smoothing and whitening, sharing one horizontal
 * RecyclerView whose adapter swaps lists by mode. setItems builds the lists and the adapter once.
 * Tab clicks set currentMode, recolor the tabs and call showItems, and item clicks become calls on
 * the ScaleListener according to the current mode. setItems must run before any tab click, because
 * showItems uses the adapter it creates.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.adapter.BeautyRecyclerViewAdapter;
import com.solvivo.app.doufang.adapter.OnItemClickListener;
import com.solvivo.app.doufang.entity.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class DFBeautyView extends LinearLayout {

    Context context;
    /**
     * Starts at 1 in every constructor; it chooses both the list shown and how item clicks are
     * reported.
     */
    public int currentMode;//1滤镜，2磨皮，3美白
    RecyclerView recyclerView;
    BeautyRecyclerViewAdapter adapter;
    ScaleListener listener;
    TextView filterView;
    TextView dermabrasionView;
    TextView whiteningView;
    View rootView;
    List<SelectItem> filterItems;
    List<SelectItem> dermabrasionItems;
    List<SelectItem> whiteningItems;

    public void setDFBeautyViewListener(ScaleListener listener) {
        this.listener = listener;
    }

    public DFBeautyView(Context context) {
        super(context);
        currentMode = 1;
        initView(context);
    }

    public DFBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentMode = 1;
        initView(context);
    }

    public DFBeautyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentMode = 1;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children directly to it, so
        // findViews can look them up from rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.df_view_dfbeauty, this);
        findViews();
        bindListeners();
    }

    public void setItems(List<SelectItem> items, double level) {

        // Only the first call, made while the filter list is null or empty, builds the lists.
        // Later calls ignore items and level and just refresh the current tab; both level lists
        // start with the same level selected.
        if (filterItems == null || filterItems.size() <= 0) {
            filterItems = items;
            dermabrasionItems = buildLevels(level);
            whiteningItems = buildLevels(level);

            adapter = new BeautyRecyclerViewAdapter(context, filterItems, currentMode);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(adapterListener);
        }else {
            showItems(currentMode);
        }
    }

    private void findViews() {
        filterView = (TextView) rootView.findViewById(R.id.filter);
        dermabrasionView = (TextView) rootView.findViewById(R.id.dermabrasion);
        whiteningView = (TextView) rootView.findViewById(R.id.whitening);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_beauty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void bindListeners() {
        filterView.setOnClickListener(tabClickListener);
        dermabrasionView.setOnClickListener(tabClickListener);
        whiteningView.setOnClickListener(tabClickListener);
    }

    OnItemClickListener adapterListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (listener != null) {
                if (1 == currentMode) {//滤镜通过index设置
                    // Filter choices are reported by their position in the list.
                    listener.onProgressChanged(position);
                } else if (2 == currentMode) {//磨皮[0, 1]
                    // Level names 0 to 5 are scaled by 0.2, so item "3" sends 0.6 and item "5"
                    // sends 1.0. Smoothing goes to onScaleEnded and whitening to onScaleChanged.
                    listener.onScaleEnded(Double.parseDouble(dermabrasionItems.get(position).name) * 0.2);
                } else {//美白[0-1]
                    listener.onScaleChanged(Double.parseDouble(whiteningItems.get(position).name) * 0.2);
                }
            }
        }
    };

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            // The clicked tab turns white and the other two grey before the list is switched.
            if (id == R.id.filter) {
                filterView.setTextColor(Color.parseColor("#FFFFFF"));
                dermabrasionView.setTextColor(Color.parseColor("#AAAAAB"));
                whiteningView.setTextColor(Color.parseColor("#AAAAAB"));
                currentMode = 1;
                showItems(currentMode);
            } else if (id == R.id.dermabrasion) {
                filterView.setTextColor(Color.parseColor("#AAAAAB"));
                dermabrasionView.setTextColor(Color.parseColor("#FFFFFF"));
                whiteningView.setTextColor(Color.parseColor("#AAAAAB"));
                currentMode = 2;
                showItems(currentMode);
            } else if (id == R.id.whitening) {
                filterView.setTextColor(Color.parseColor("#AAAAAB"));
                dermabrasionView.setTextColor(Color.parseColor("#AAAAAB"));
                whiteningView.setTextColor(Color.parseColor("#FFFFFF"));
                currentMode = 3;
                showItems(currentMode);
            }
        }
    };

    /**
     * Any mode other than 1 or 2 shows the whitening list.
     */
    public void showItems(int mode) {
        if (1 == mode) {
            adapter.updateItems(filterItems, mode);
        } else if (2 == mode) {
            adapter.updateItems(dermabrasionItems, mode);
        } else {
            adapter.updateItems(whiteningItems, mode);
        }
    }

    /**
     * Builds six items named 0 through 5. An item is marked selected only when its index equals
     * level exactly, so 2.0 marks item 2 while 2.5 marks none.
     */
    public List<SelectItem> buildLevels(double level) {
        List<SelectItem> result = new ArrayList<>();
        for (int i = 0; i <= 5; i++) {
            SelectItem item = (i == level ? new SelectItem(String.valueOf(i), 0, true) : new SelectItem(String.valueOf(i), 0, false));
            result.add(item);
        }
        return result;
    }
}
