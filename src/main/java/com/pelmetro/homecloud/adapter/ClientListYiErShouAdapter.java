/*
 * Shows customer records as rows of buyer phone, creation time, buyer name and agency name, read
 * by position from the list passed to the constructor. A row is inflated once, and its views are
 * cached in a ViewHolder stored as the view's tag, together with the layout's original background.
 * Even rows get a fixed colour, and odd rows get a fresh copy of that cached background. This lets
 * a recycled view switch correctly between the two looks.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.YiErShouEntityCustomerData;
import com.pelmetro.homecloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientListYiErShouAdapter extends BaseListAdapter<YiErShouEntityCustomerData> {

    /**
     * Reassigned on every getItemView call, so it refers only to the row currently being bound.
     */
    private ViewHolder viewholder = null;

    /**
     * Replaced in the constructor by the caller's list object; rows are read from it by position.
     */
    private List<YiErShouEntityCustomerData> list = new ArrayList<YiErShouEntityCustomerData>();
    private Context mContext;

    public ClientListYiErShouAdapter(Context context,
                                     List<YiErShouEntityCustomerData> list) {
        super(context, list);
        this.list = list;
        mContext = context;
    }

    @Override
    protected View getItemView(View view, int position) {

        String textphone;
        if (view == null) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_clientlistadapter, null);
            viewholder.BuyerPhone = (TextView) view.findViewById(R.id.tv_buyerPhone);
            viewholder.CreateTime = (TextView) view.findViewById(R.id.tv_createTime);
            viewholder.BuyerName = (TextView) view.findViewById(R.id.tv_buyerName);
            viewholder.AgencyName = (TextView) view.findViewById(R.id.tv_agencyName);
            viewholder.itemBackground = (LinearLayout) view.findViewById(R.id.ll_itembg);
            // The background is captured right after inflation, before any colour has been set on
            // it, so it is the layout's own; when the layout has no background, null is stored and
            // odd rows end up with none.
            Drawable defaultBg = viewholder.itemBackground.getBackground();
            viewholder.defaultBackground = defaultBg == null ? null : defaultBg.getConstantState();
            view.setTag(viewholder);

        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        // Even positions set a background colour; odd positions get back the layout's own background.
        if (position % 2 == 0) {
            viewholder.itemBackground.setBackgroundColor(Color.parseColor("#041B4B"));
        } else {
            // newDrawable gives each call its own Drawable, so views do not share one Drawable
            // instance and its state.
            viewholder.itemBackground.setBackgroundDrawable(viewholder.defaultBackground == null
                    ? null : viewholder.defaultBackground.newDrawable());
        }
        // Clickable and visible are set on every bind, so a recycled view takes these states
        // whatever it had before.
        view.setClickable(true);
        viewholder.itemBackground.setVisibility(View.VISIBLE);
        YiErShouEntityCustomerData clientData = list
                .get(position);

        // Each field is written when non-empty; an empty value clears the field.
        if (!StringUtils.isNullOrEmpty(clientData.getBuyerPhone())) {
            textphone = clientData.getBuyerPhone();
            viewholder.BuyerPhone.setText(textphone);
        } else {
            viewholder.BuyerPhone.setText("");
        }
        if (!StringUtils.isNullOrEmpty(clientData.getCreateTime())) {
            String time = clientData.getCreateTime();
            viewholder.CreateTime.setText(time);
        } else {
            viewholder.CreateTime.setText("");
        }
        if (!StringUtils.isNullOrEmpty(clientData.getBuyerName())) {
            viewholder.BuyerName.setText(clientData.getBuyerName());
        } else {
            viewholder.BuyerName.setText("");
        }
        if (!StringUtils.isNullOrEmpty(clientData.getAgencyName())) {
            viewholder.AgencyName.setText(clientData.getAgencyName());
        } else {
            viewholder.AgencyName.setText("");
        }
        return view;
    }

    private static class ViewHolder {
        private TextView BuyerPhone;
        private TextView CreateTime;
        private TextView AgencyName;
        private TextView BuyerName;
        private LinearLayout itemBackground;
        /**
         * Holds the constant state rather than the Drawable itself, so each odd row can build its
         * own copy.
         */
        private Drawable.ConstantState defaultBackground;
    }

}
