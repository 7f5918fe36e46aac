/*
 * Feeds a list of ImContact results into a ListView, one row per contact, showing a display name
 * and, when a friend list is set, whether that contact is already a friend. getView reuses rows
 * through a Holder kept in the view tag, builds the name from usertype, nickname, agentname and
 * username, and marks friendship by matching imusername against myFriends. Tapping the not-added
 * label passes the row's contact to addBuddy on ChatAddFriendActivity, so the context must be that
 * activity.
 */
package com.telvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.utils.StringUtils;
import com.solvivo.home.R;
import com.telvivel.activity.ChatAddFriendActivity;
import com.calderel.telvivel.entity.ImContact;

import java.util.ArrayList;
import java.util.List;

public class AddfListAdapter extends BaseAdapter {

	private Context context;
	private List<ImContact> list, myFriends;

	public AddfListAdapter(Context context, List<ImContact> values) {
		this.context = context;
		list = values;
		// With this constructor getView never touches the friend-state area, because that block
		// runs only when myFriends is non-null.
		myFriends = null;
	}

	public AddfListAdapter(Context context, List<ImContact> values,
			List<ImContact> myFriends) {

		this.context = context;
		list = values;
		this.myFriends = myFriends;
		// A null friend list becomes an empty one, so the state area still shows and every contact
		// is marked as not yet added.
		if (this.myFriends == null)
			this.myFriends = new ArrayList<ImContact>();
	}

	/**
	 * Affects only later getView calls; nothing here redraws rows already on screen.
	 */
	public void setMyFriends(List<ImContact> myFriends) {
		this.myFriends = myFriends;
		if (this.myFriends == null)
			this.myFriends = new ArrayList<ImContact>();
	}

	class Holder {
		TextView tv_name;
		LinearLayout ll_right_state;
		TextView tv_add_not, tv_add_already;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.telvivel_addf_lv_item, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ll_right_state = (LinearLayout) convertView
					.findViewById(R.id.ll_right_state);
			holder.tv_add_not = (TextView) convertView
					.findViewById(R.id.tv_add_not);
			holder.tv_add_already = (TextView) convertView
					.findViewById(R.id.tv_add_already);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImContact imc = (ImContact) getItem(position);
		// A non-empty usertype becomes a hyphen-joined prefix, e.g. usertype X and nickname N give
		// X-N; otherwise the bare name is shown.
		if (!StringUtils.isNullOrEmpty(imc.usertype)) {

			// The name falls back from nickname to agentname to username; a nickname equal to this
			// literal after trimming counts as missing.
			if (StringUtils.isNullOrEmpty(imc.nickname)
					|| "联系人名字".equals(imc.nickname.trim())) {
				if (!StringUtils.isNullOrEmpty(imc.agentname))
					holder.tv_name.setText(imc.usertype + "-" + imc.agentname);
				else
					holder.tv_name.setText(imc.usertype + "-" + imc.username);
			} else {
				holder.tv_name.setText(imc.usertype + "-" + imc.nickname);
			}

		} else {
			if (StringUtils.isNullOrEmpty(imc.nickname)
					|| "联系人名字".equals(imc.nickname.trim())) {
				if (!StringUtils.isNullOrEmpty(imc.agentname))
					holder.tv_name.setText(imc.agentname);
				else
					holder.tv_name.setText(imc.username);
			} else {
				holder.tv_name.setText(imc.nickname);
			}
		}

		if (myFriends != null) {
			holder.ll_right_state.setVisibility(View.VISIBLE);
			boolean isMyFriend = false;
			for (ImContact m : myFriends) {

				if (m.imusername.equals(list.get(position).imusername)) {
					isMyFriend = true;
					break;
				}
			}
			if (isMyFriend) {
				holder.tv_add_already.setVisibility(View.VISIBLE);
				holder.tv_add_not.setVisibility(View.GONE);
			} else {
				holder.tv_add_already.setVisibility(View.GONE);
				holder.tv_add_not.setVisibility(View.VISIBLE);
			}
		}

		// The listener is reattached on every bind, so a recycled row always adds the contact at
		// its current position.
		holder.tv_add_not.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ChatAddFriendActivity) context)
						.addBuddy((ImContact) getItem(position));
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the ListView shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

}
