/*
 * Fills a group-settings view with member cells plus cells for adding and deleting members. Each
 * ChatSettingGroupMember carries a control code, and getView picks the rendering from it. Normal
 * and host members show a resolved name and avatar, while the add and delete cells show a fixed
 * icon and a blank name. The wrapper's constructor fills a missing TrueName on the
 * ImChatGroupMember it receives, changing that object in place before the adapter reads it.
 */
package com.calderel.telvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;

import java.util.ArrayList;

public class ChatSettingGroupAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ChatSettingGroupMember> list;

	public ChatSettingGroupAdapter(Context context, ArrayList<ChatSettingGroupMember> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.telvivel_activity_settinggroup_item, null);
			holder.iv_avater = (ImageView) convertView.findViewById(R.id.iv_avater);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// An unknown control value leaves the recycled cell's avatar and name untouched.
		switch (list.get(position).control) {
			case ChatSettingGroupMember.NORMALMEMBER:
			case ChatSettingGroupMember.HOSTCONTROL:
				// Same name priority as the member list: remark name, group card, true name,
				// nickname, SolvivoName, name. An all-empty member keeps the recycled text.
				if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).member.RemarksName)) {
					holder.tv_name.setText(TelviVelStringUtils.deleteMH(list.get(position).member.RemarksName));
				} else if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).member.chat_group_name_card)) {
					holder.tv_name.setText(TelviVelStringUtils.deleteMH(list.get(position).member.chat_group_name_card));
				} else if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).member.TrueName)) {
					holder.tv_name.setText(TelviVelStringUtils.deleteMH(list.get(position).member.TrueName));
				} else if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).member.nickname)) {
					holder.tv_name.setText(TelviVelStringUtils.deleteMH(list.get(position).member.nickname));
				} else if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).member.SolvivoName)) {
					holder.tv_name.setText(TelviVelStringUtils.deleteMH(list.get(position).member.SolvivoName));
				} else if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).member.name)) {
					holder.tv_name.setText(TelviVelStringUtils.deleteMH(list.get(position).member.name));
				}

				// The avatar prefers LogoUrl and otherwise passes chat_group_potrait as it is,
				// with the default avatar as the fallback drawable.
				if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).member.LogoUrl)) {
					TelviVelUtils.showAvatar(context, list.get(position).member.LogoUrl, R.drawable.telvivel_newicon_avatar_default, holder.iv_avater);
				} else {
					TelviVelUtils.showAvatar(context, list.get(position).member.chat_group_potrait, R.drawable.telvivel_newicon_avatar_default, holder.iv_avater);
				}
				break;
			case ChatSettingGroupMember.ADDMEMBER:
				// Passes an empty URL with the add icon as the fallback drawable. The name is
				// cleared so a recycled member cell shows no leftover text.
				TelviVelUtils.showAvatar(context, "", R.drawable.telvivel_chat_add_friend, holder.iv_avater);
				holder.tv_name.setText("");
				break;
			case ChatSettingGroupMember.DELETEMEMBER:
				// Same as the add cell, but with the delete icon.
				TelviVelUtils.showAvatar(context, "", R.drawable.telvivel_chat_delete_friend, holder.iv_avater);
				holder.tv_name.setText("");
				break;
			default:
				break;
		}
		return convertView;
	}

	private class Holder {

		TextView tv_name;
		ImageView iv_avater;
	}

	public static class ChatSettingGroupMember {

		/**
		 * HOSTCONTROL renders exactly like NORMALMEMBER in getView. Only ADDMEMBER and
		 * DELETEMEMBER change the cell's look.
		 */
		public static final int NORMALMEMBER = 0;
		public static final int ADDMEMBER = 1;
		public static final int DELETEMEMBER = 2;
		public static final int HOSTCONTROL = 3;
		public int control;
		public ImChatGroupMember member;

		/**
		 * An empty TrueName is replaced by nickname, and if that is empty too, both are set to
		 * name. For example, TrueName "", nickname null and name "x" leave TrueName and nickname
		 * both "x". A null member, as add or delete cells can use, passes through unchanged, and
		 * getView never reads it for those codes.
		 */
		public ChatSettingGroupMember(ImChatGroupMember member, int control) {
			super();
			if (member != null && TelviVelStringUtils.isNullOrEmpty(member.TrueName)) {
				member.TrueName = member.nickname;
				if (TelviVelStringUtils.isNullOrEmpty(member.TrueName)) {
					member.TrueName = member.name;
					member.nickname = member.name;
				}
			}
			this.member = member;
			this.control = control;
		}

	}

}
