/*
 * Lists fund-detail records, one captial_pool_delist_item row per FundDetailModelOut. Each row
 * shows a type title, a time, a counterpart line and a signed, thousands-grouped amount. renovate
 * swaps in a new list and triggers a redraw, and getView reuses recycled rows through a ViewHolder
 * tag. The counterpart line shows name and phone for the three reservation and check-out types,
 * and PayObject otherwise. Each row also carries the record's AID and ID as keyed tags, so code
 * holding the row view can read them back.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.FundDetailModelOut;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SalePayDetailAdapter extends BaseAdapter {
    private List<FundDetailModelOut> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private DecimalFormat decimalFormat;
    /**
     * Scratch fields reused across getView calls; they hold only the last bound row's values.
     */
    private String typeStr, user_info, money;

    public SalePayDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Groups thousands and shows no decimals. In a comma-grouping locale, 1234567.8 becomes
        // 1,234,568.
        this.decimalFormat=new DecimalFormat("###,###");
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void renovate(List<FundDetailModelOut> addList) {
        list = addList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.captial_pool_delist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.captial_pool_delist_item_object = (TextView) convertView.findViewById(R.id.captial_pool_delist_item_object);
            viewHolder.captial_pool_delist_item_timer = (TextView) convertView.findViewById(R.id.captial_pool_delist_item_timer);
            viewHolder.captial_pool_delist_item_title = (TextView) convertView.findViewById(R.id.captial_pool_delist_item_title);
            viewHolder.captial_pool_delist_item_total = (TextView) convertView.findViewById(R.id.captial_pool_delist_item_total);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field, the background and the tags are set on each call, so a recycled view
        // carries nothing from its previous position.
        typeStr = list.get(position).TypeStr;
        viewHolder.captial_pool_delist_item_title.setText(typeStr);
        viewHolder.captial_pool_delist_item_timer.setText(list.get(position).CreateTime);
        if ("已认筹".equals(typeStr) || "退认筹".equals(typeStr) || "已退房".equals(typeStr)) {
            // trim() on CName, Phone or PayObject throws if that field is null.
            user_info = list.get(position).CName.trim() + " - " + list.get(position).Phone.trim();
        } else {
            user_info = list.get(position).PayObject.trim();
        }
        viewHolder.captial_pool_delist_item_object.setText(user_info);

        money = list.get(position).Money;

        // Empty, blank and literal "null" amounts display as a red "0".
        if (money != null && !"".equals(money.trim()) && !"null".equals(money.trim())) {
            // Positive amounts turn green with a "+ " prefix, e.g. "1500" shows "+ 1,500". Zero
            // and negatives turn red, with any minus sign coming from the format, e.g. "-200"
            // shows "-200". Non-numeric text makes Float.parseFloat throw NumberFormatException.
            if (Float.parseFloat(money) > 0) {
                viewHolder.captial_pool_delist_item_total.setTextColor(context.getResources().getColor(R.color.adjustment_green));
                viewHolder.captial_pool_delist_item_total.setText("+ " + decimalFormat.format(Double.parseDouble(money)));
            } else {
                viewHolder.captial_pool_delist_item_total.setTextColor(context.getResources().getColor(R.color.adjustment_red));
                viewHolder.captial_pool_delist_item_total.setText(decimalFormat.format(Double.parseDouble(money)));
            }
        } else {
            viewHolder.captial_pool_delist_item_total.setTextColor(context.getResources().getColor(R.color.adjustment_red));
            viewHolder.captial_pool_delist_item_total.setText("0");
        }

        // Even rows get the fixed stripe color. Odd rows are set fully transparent explicitly,
        // because a recycled view may still carry the stripe.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#FF041B4B"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // These keyed tags sit beside the ViewHolder tag set with setTag(Object) and do not
        // replace it.
        convertView.setTag(R.id.salePay_AID, list.get(position).AID);
        convertView.setTag(R.id.salePay_ID, list.get(position).ID);
        return convertView;
    }

    class ViewHolder {
        private TextView captial_pool_delist_item_title;
        private TextView captial_pool_delist_item_timer;
        private TextView captial_pool_delist_item_object;
        private TextView captial_pool_delist_item_total;
    }

}
