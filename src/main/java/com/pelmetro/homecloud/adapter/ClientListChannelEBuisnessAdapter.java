/*
 * Shows customer records as rows of phone, day and name, reading each record by position from the
 * list passed to the constructor. Each row is inflated once from the client-list layout, and its
 * views are cached in a ViewHolder kept as the view's tag. Recycled views reuse that holder. The
 * viewholder field is reassigned on every getItemView call, so it refers only to the row being
 * bound at that moment.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ChannelEbusinessEntityCustomerData;
import com.pelmetro.homecloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientListChannelEBuisnessAdapter extends BaseListAdapter<ChannelEbusinessEntityCustomerData> {

    /**
     * Rebound on each call; between calls it holds whichever row was bound last.
     */
    private ViewHolder viewholder = null;

    /**
     * The constructor replaces this empty list with the caller's list object, so later changes to
     * that list show up here.
     */
    private List<ChannelEbusinessEntityCustomerData> list = new ArrayList<ChannelEbusinessEntityCustomerData>();
    private Context mContext;

    public ClientListChannelEBuisnessAdapter(Context context,
                                             List<ChannelEbusinessEntityCustomerData> list) {
        super(context, list);
        this.list = list;
        mContext = context;
    }

    @Override
    protected View getItemView(View view, int position) {
        String textphone;
        // With no recycled view, a new row is inflated and its views are looked up once.
        if (view == null) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_clientlistadapter, null);
            viewholder.BuyerPhone = (TextView) view.findViewById(R.id.tv_buyerPhone);
            viewholder.CreateTime = (TextView) view.findViewById(R.id.tv_createTime);
            viewholder.BuyerName = (TextView) view.findViewById(R.id.tv_buyerName);
            viewholder.itemBackground = (LinearLayout) view.findViewById(R.id.ll_itembg);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        // Only even positions get a background colour; odd positions are reset to transparent.
        if (position % 2 == 0) {
            viewholder.itemBackground.setBackgroundColor(Color.parseColor("#041B4B"));
        } else {
            viewholder.itemBackground.setBackgroundColor(Color.TRANSPARENT);
        }
        // Clickable and visible are set on every bind, so a recycled view takes these states
        // whatever it had before.
        view.setClickable(true);
        viewholder.itemBackground.setVisibility(View.VISIBLE);
        ChannelEbusinessEntityCustomerData clientData = list
                .get(position);

        // Fields are set when non-empty and cleared otherwise.
        if (!StringUtils.isNullOrEmpty(clientData.getPhone())) {
            textphone = clientData.getPhone();
            viewholder.BuyerPhone.setText(textphone);
        } else {
            viewholder.BuyerPhone.setText("");
        }
        if (!StringUtils.isNullOrEmpty(clientData.getDay())) {
            String time = clientData.getDay();
            viewholder.CreateTime.setText(time);
        } else {
            viewholder.CreateTime.setText("");
        }
        if (!StringUtils.isNullOrEmpty(clientData.getName())) {
            viewholder.BuyerName.setText(clientData.getName());
        } else {
            viewholder.BuyerName.setText("");
        }

        return view;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        private TextView BuyerPhone;
        private TextView CreateTime;
        private TextView BuyerName;
        private LinearLayout itemBackground;
    }
}
