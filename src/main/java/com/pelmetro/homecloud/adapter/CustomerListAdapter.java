/*
 * Shows customer entries as rows of state, agency, name, channel type, phone and creation time,
 * read by position from the list handed to the constructor. Each row is inflated once, with its
 * TextViews cached in a ViewHolder held in the view's tag. Binding colours the whole row by
 * position, clears every field, then fills in the non-empty ones. Times that include seconds have
 * the seconds trimmed off.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.CustomerListEntityCustomerInfo;
import com.pelmetro.homecloud.utils.StringUtils;

import java.util.ArrayList;

public class CustomerListAdapter extends BaseListAdapter<CustomerListEntityCustomerInfo> {

	/**
	 * Replaced in the constructor by the caller's list object.
	 */
	ArrayList<CustomerListEntityCustomerInfo> list = new ArrayList<>();
	LinearLayout lin;
	Context context;

	public CustomerListAdapter(Context context,
                               ArrayList<CustomerListEntityCustomerInfo> list) {
		super(context, list);
		this.context = context;
		this.list = list;

	}

	@Override
	protected View getItemView(View view, int position) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_customer_list, null);
			viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.phoneNum = (TextView) view.findViewById(R.id.tv_phonenum);
			viewHolder.date = (TextView) view.findViewById(R.id.tv_date);
			viewHolder.channel = (TextView) view.findViewById(R.id.tv_channel);
			viewHolder.state = (TextView) view.findViewById(R.id.tv_state);
			viewHolder.company = (TextView) view.findViewById(R.id.tv_company);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		CustomerListEntityCustomerInfo customerInfo = list.get(position);
		// Both branches set a colour, so a recycled row always shows the colour of its new
		// position.
		if (position % 2 == 0) {
			view.setBackgroundColor(Color.parseColor("#022a56"));
		} else {
			view.setBackgroundColor(Color.parseColor("#041b4b"));
		}

		// Each field is cleared first and then written only when non-empty, so a recycled view does
		// not keep the earlier text for an empty value.
		viewHolder.state.setText("");
		viewHolder.company.setText("");
		viewHolder.name.setText("");
		viewHolder.channel.setText("");
		viewHolder.phoneNum.setText("");
		viewHolder.date.setText("");
		if(!StringUtils.isNullOrEmpty(customerInfo.UserState)){
			viewHolder.state.setText(customerInfo.UserState);
		}
		if (!StringUtils.isNullOrEmpty(customerInfo.AgencyName)) {
			viewHolder.company.setText(customerInfo.AgencyName);
			// Logs each non-empty agency name at error level under the tag "test".
			Log.e("test",customerInfo.AgencyName);
		}
		if(!StringUtils.isNullOrEmpty(customerInfo.Name)){
			viewHolder.name.setText(customerInfo.Name);
		}
		if(!StringUtils.isNullOrEmpty(customerInfo.getChannelType())){
			viewHolder.channel.setText(customerInfo.getChannelType());
		}
		if(!StringUtils.isNullOrEmpty(customerInfo.Phone)){
			viewHolder.phoneNum.setText(customerInfo.Phone);
		}
		String time = customerInfo.CreateTime;
		if(!StringUtils.isNullOrEmpty(time)){
			// drop the seconds part when the time has hours, minutes and seconds
		    if (time.split(":").length>2){
				// Cutting the last three characters assumes the seconds are a colon plus two
				// digits. A time ending in "08:15:30" splits into three parts and becomes "08:15",
				// while "08:15" has only two parts and is shown unchanged.
				time = time.substring(0,time.length()-3);
				viewHolder.date.setText(time);
			}else {
				viewHolder.date.setText(time);
			}
		}
		return view;
	}


	/**
	 * Not static, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder {
		private TextView name;
		private TextView phoneNum;
		private TextView date;
		private TextView company;
		private TextView channel;
		private TextView state;
	}

}
