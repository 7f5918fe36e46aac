/*
 * Lists the order detail lines whose amount is not zero. Each row shows a name, an amount and an
 * expandable content text. The expanded state lives in each OrderDetailInfo's isup flag, not in
 * the view. getView restores it on every bind and the row's click listener flips it, so expansion
 * survives row recycling.
 */
package com.solvivo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.OrderDetailInfo;

import java.util.ArrayList;

public class OrderDetailAdappter extends BaseAdapter {

	private ArrayList<OrderDetailInfo> lists;
	private ArrayList<OrderDetailInfo> mylists = new ArrayList<OrderDetailInfo>();
	private Context context;

	public OrderDetailAdappter(Context context, ArrayList<OrderDetailInfo> gl_arr) {
		this.context = context;
		// Only items whose money parses to a non-zero double are kept. For example, "0" and "0.00"
		// are dropped and "12.5" is kept. The filtered list is built once here, so later changes
		// to gl_arr are not seen. Money that is not numeric throws NumberFormatException from this
		// constructor.
		lists = gl_arr;
		for (int i = 0; i < lists.size(); i++) {
			if (Double.parseDouble(lists.get(i).money) != 0) {
				mylists.add(lists.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return mylists==null?0:mylists.size();
	}

	@Override
	public Object getItem(int position) {
		return mylists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_orderdetails_custom_items,
					null);
			holder = new ViewHolder();
			holder.p_name = (TextView) convertView.findViewById(R.id.first_p);
			holder.p_price = (TextView) convertView.findViewById(R.id.first_price);
			holder.p_conten = (TextView) convertView.findViewById(R.id.first_text);
			holder.p_button = (ImageView) convertView.findViewById(R.id.first_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderDetailInfo info = mylists.get(position);
		// Arrow selection and content visibility are set from isup on every bind, so a recycled
		// row never shows another item's state.
		if (info.isup) {
			holder.p_button.setSelected(true);
		} else {
			holder.p_button.setSelected(false);
		}
		holder.p_name.setText(info.name);
		holder.p_price.setText(info.money);

		String content = info.content;
		// Each "|" separator becomes a line break, so "a|b" shows as two lines.
		if (content != null && content.indexOf("|") != -1) {
			content = content.replace("|", "\n");
		}
		holder.p_conten.setText(content);
		holder.p_conten.setVisibility(info.isup ? View.VISIBLE : View.GONE);

		// When the content is null, a single "|" or one character or less, the expand arrow is
		// hidden and any click listener from a recycled row is removed.
		if ("|".equals(info.content) || info.content == null || info.content.length() <= 1) {
			holder.p_button.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			holder.p_button.setVisibility(View.VISIBLE);
			// The listener captures this bind's holder and item. Because getView sets or clears
			// the listener on each call, a recycled view only ever toggles the item it currently
			// shows.
			final ViewHolder clickHolder = holder;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle follows the state of this row.
					if (!info.isup) {
						clickHolder.p_button.setSelected(true);
						clickHolder.p_conten.setVisibility(View.VISIBLE);
						info.isup = true;
					} else {
						clickHolder.p_button.setSelected(false);
						clickHolder.p_conten.setVisibility(View.GONE);
						info.isup = false;
					}
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		TextView p_name;
		TextView p_price;
		TextView p_conten;
		ImageView p_button;
	}

}
