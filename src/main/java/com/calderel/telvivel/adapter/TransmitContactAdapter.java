/*
 * Lists selectable contacts, each with an avatar, a name and a selected or unselected tick. The
 * type, fixed at construction, decides whether section headers appear and which default avatar is
 * used. Each bind checks the destination map passed in by the caller, so selections changed there
 * show up after the rows are rebound.
 */
package com.calderel.telvivel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.entity.TransmitContact;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;

import java.util.ArrayList;
import java.util.Map;

public class TransmitContactAdapter extends BaseAdapter {
	private ArrayList<TransmitContact> list;
	private int type;
	private Context context;
	private LayoutInflater inflater;
	private Map<String, TransmitContact> destination;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_CONTECT = 2;
	public static final int TYPE_RECENT = 3;
	public static final int TYPE_SEARCH = 4;

	public TransmitContactAdapter(Context context, int type, ArrayList<TransmitContact> list, Map<String, TransmitContact> destination) {
		super();
		this.context = context;
		this.type = type;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.destination = destination;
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
		Holder holder;
		TransmitContact contact = list.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.telvivel_groupmemberadd_item_layout, null);
			holder = new Holder();
			holder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
			holder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
			holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
			holder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only search mode shows headers, grouped by consecutive equal searchType strings. Types
		// "a", "a", "b" put headers on rows 0 and 2.
		if (type == TransmitContactAdapter.TYPE_SEARCH) {
			if (position != 0 && contact.searchType.equals(list.get(position - 1).searchType)) {
				holder.tv_head.setVisibility(View.GONE);
			} else {
				holder.tv_head.setBackgroundColor(Color.WHITE);
				holder.tv_head.setVisibility(View.VISIBLE);
				holder.tv_head.setText(contact.searchType);
			}
		} else {
			holder.tv_head.setVisibility(View.GONE);
		}

		// Group lists fall back to the group default avatar, and all other types fall back to the
		// person avatar.
		if (type == TYPE_GROUP) {
			TelviVelUtils.showAvatar(context, contact.logourl, R.drawable.telvivel_newicon_group_default, holder.iv_left_icon);
		} else {
			TelviVelUtils.showAvatar(context, contact.logourl, R.drawable.telvivel_newicon_avatar_default, holder.iv_left_icon);
		}
		String name = "";
		if (!TelviVelStringUtils.isNullOrEmpty(contact.nickname)) {
			// Nicknames longer than 13 characters are cut to their first 13, with no ellipsis
			// added. An empty nickname falls back to imusername passed through deleteMH.
			if (contact.nickname.length() > 13) {
				name = contact.nickname.substring(0, 13);
			} else {
				name = contact.nickname;
			}
		} else {
			name = TelviVelStringUtils.deleteMH(contact.imusername);
		}
		holder.tv_menu_child.setText(name);
		String key = "";
		// The lookup key is houseid when present, otherwise imusername. Entries in destination
		// must be keyed the same way for the tick to match.
		if (TelviVelStringUtils.isNullOrEmpty(contact.houseid)) {
			key = contact.imusername;
		} else {
			key = contact.houseid;
		}
		if (destination.containsKey(key)) {
			holder.iv_added.setImageResource(R.drawable.telvivel_newicon_selected);

		} else {
			holder.iv_added.setImageResource(R.drawable.telvivel_newicon_unselect);
		}
		// The divider is shown on every row here, unlike the letter-based divider in the member
		// list.
		holder.line.setVisibility(View.VISIBLE);
		return convertView;
	}

	private class Holder {
		TextView tv_head, tv_menu_child;
		ImageView iv_left_icon, iv_added;
		View line;
	}

}
