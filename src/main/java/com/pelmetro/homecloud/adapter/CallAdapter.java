/*
 * Shows up to four CustomerValue entries as rows, each with a category label, a raw count and that
 * count as a share of a total supplied by the caller. The constructor keeps at most the first four
 * entries in its own list, and getItemView reads rows from that list by position. The full list is
 * still passed to BaseListAdapter. Each row is inflated once, and its TextViews are cached in a
 * ViewHolder stored as the view's tag.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.CustomerValue;
import com.pelmetro.homecloud.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CallAdapter extends BaseListAdapter<CustomerValue> {
    private Context mContext;
    List<CustomerValue> list = new ArrayList<>();
    private int total;
    /**
     * Formats a fraction as a percentage with one decimal, so 0.125 becomes "12.5%".
     */
    private DecimalFormat df = new DecimalFormat("0.0%");

    public CallAdapter(Context context, List<CustomerValue> list, int total) {
        super(context, list);
        this.total = total;

        try {
            // With more than four entries, only the first four are copied into a new list;
            // otherwise the caller's list object itself is kept.
            if (list.size() > 4) {
                for (int i = 0; i < 4; i++) {
                    this.list.add(list.get(i));
                }
            } else {
                this.list = list;

            }
        } catch (Exception e) {
        }

        this.mContext = context;
    }

    @Override
    protected View getItemView(View view, int position) {
        CustomerValue customerValue = list.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_call, null);
            viewHolder.call_number = (TextView) view.findViewById(R.id.call_number);
            viewHolder.call_number_per = (TextView) view.findViewById(R.id.call_number_per);
            viewHolder.call_category = (TextView) view.findViewById(R.id.call_category);
            viewHolder.traffic_value = (TextView) view.findViewById(R.id.traffic_value);
            // This label is the same for every row, so it is written only when the view is first
            // inflated.
            viewHolder.traffic_value.setText("电话量:");
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
            if(!StringUtils.isNullOrEmpty(customerValue.getText())){
                viewHolder.call_category.setText(customerValue.getText()+":");
            }
            // A zero total shows zero for both the count and the share instead of dividing by
            // zero.
            if(total==0){
                viewHolder.call_number.setText("0");
                viewHolder.call_number_per.setText("0.0%");
            }else {
                if(!StringUtils.isNullOrEmpty(customerValue.getValue())){
                    // The cast to float makes this a floating-point division: a value of "25" with
                    // a total of 200 gives 0.125, shown as "12.5%", where integer division would
                    // give 0.
                    float call_number_per = (float) Integer.parseInt(customerValue.getValue()) / total;
                    viewHolder.call_number.setText(customerValue.getValue());
                    viewHolder.call_number_per.setText(df.format(call_number_per));
                }

            }


        return view;
    }

    public class ViewHolder {
        private TextView call_number;
        private TextView call_number_per;
        private TextView call_category;
        private TextView traffic_value;
    }

}
