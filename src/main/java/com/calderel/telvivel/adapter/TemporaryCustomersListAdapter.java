package com.calderel.telvivel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderel.telvivel.entity.SolviVoIMTempContact;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.chat.comment.R;

import java.util.List;

/**
 * The recent contacts (最近联系人), newest first, headed by their day (contactGroupName, set by
 * TelviVelUtils.getTimeCategory).
 */
public class TemporaryCustomersListAdapter extends BaseAdapter {

	private final Context context;
	private final List<SolviVoIMTempContact> list;

	public TemporaryCustomersListAdapter(Context context, List<SolviVoIMTempContact> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.telvivel_pager_address_item, null);
		}
		SolviVoIMTempContact contact = list.get(position);
		TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
		boolean first = position == 0 || contact.contactGroupName == null
				|| !contact.contactGroupName.equals(list.get(position - 1).contactGroupName);
		tv_letter.setVisibility(first ? View.VISIBLE : View.GONE);
		tv_letter.setText(contact.contactGroupName);
		String name = !TelviVelStringUtils.isNullOrEmpty(contact.remark) ? contact.remark
				: (!TelviVelStringUtils.isNullOrEmpty(contact.nickName) ? contact.nickName : contact.userName);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
		TelviVelUtils.showAvatar(context, contact.logoUrl, R.drawable.telvivel_newicon_avatar_default,
				(ImageView) convertView.findViewById(R.id.iv_avatar));
		return convertView;
	}
}
