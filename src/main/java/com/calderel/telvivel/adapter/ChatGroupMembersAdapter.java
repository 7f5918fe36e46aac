/*
 * Binds group members into ListView rows, each with an optional letter header, a divider, a
 * display name, an avatar and a selection marker. getView reuses each row through a Holder stored
 * as the view's tag. It decides header and divider visibility by comparing a member's FirstLetter
 * with the rows on either side, so members should be grouped by that letter for each header to
 * appear once. The SectionIndexer part only maps a letter to its index in pinyin_list: getSections
 * returns null and getSectionForPosition always returns 0.
 */
package com.calderel.telvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupMembersAdapter extends BaseAdapter implements SectionIndexer {
	Context context;
	ArrayList<Member> list;
	/**
	 * Letters searched by getPositionForSection. The index it returns points into this list, so it
	 * matches a row only if the caller keeps this list aligned with the member list.
	 */
	List<Character> pinyin_list;
	LayoutInflater inflater;
	boolean isShowHead = true;

	public ChatGroupMembersAdapter(Context context, ArrayList<Member> list, List<Character> pinyin_list) {
		super();
		this.context = context;
		this.list = list;
		this.pinyin_list = pinyin_list;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * getView reads this flag on every bind, so a change shows only once the rows are rebound.
	 */
	public void setShowHead(boolean isShowHead) {
		this.isShowHead = isShowHead;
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
			convertView = inflater.inflate(R.layout.telvivel_groupmemberadd_item_layout, null);
			holder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
			holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
			holder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
			holder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (isShowHead) {
			// A header is shown on the first row and wherever the letter differs from the previous
			// row. For example, letters A, A, B give headers on rows 0 and 2.
			if (position == 0) {
				holder.tv_head.setText(list.get(position).imChatGroupMember.FirstLetter + "");
				holder.tv_head.setVisibility(View.VISIBLE);
			} else if (list.get(position).imChatGroupMember.FirstLetter.equals(list.get(position - 1).imChatGroupMember.FirstLetter)) {
				holder.tv_head.setVisibility(View.GONE);
			} else {
				holder.tv_head.setText(list.get(position).imChatGroupMember.FirstLetter + "");
				holder.tv_head.setVisibility(View.VISIBLE);
			}
		} else {
			holder.tv_head.setVisibility(View.GONE);
		}
		// The divider shows only when the next row has the same letter, so the last row of each
		// letter group has none. With A, A, B, only row 0 gets a line.
		if (position != list.size() - 1 && list.get(position).imChatGroupMember.FirstLetter == list.get(position + 1).imChatGroupMember.FirstLetter) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.GONE);
		}
		ImChatGroupMember imChatGroupMember = list.get(position).imChatGroupMember;
		// Name priority: remark name, group card, true name, nickname, SolvivoName, then name. If
		// all are empty, the recycled row keeps its previous text.
		if (!TelviVelStringUtils.isNullOrEmpty(imChatGroupMember.RemarksName)) {
			holder.tv_menu_child.setText(imChatGroupMember.RemarksName);
		} else if (!TelviVelStringUtils.isNullOrEmpty(imChatGroupMember.chat_group_name_card)) {
			holder.tv_menu_child.setText(imChatGroupMember.chat_group_name_card);
		} else if (!TelviVelStringUtils.isNullOrEmpty(imChatGroupMember.TrueName)) {
			holder.tv_menu_child.setText(TelviVelStringUtils.deleteMH(imChatGroupMember.TrueName));
		} else if (!TelviVelStringUtils.isNullOrEmpty(imChatGroupMember.nickname)) {
			holder.tv_menu_child.setText(TelviVelStringUtils.deleteMH(imChatGroupMember.nickname));
		} else if (!TelviVelStringUtils.isNullOrEmpty(imChatGroupMember.SolvivoName)) {
			holder.tv_menu_child.setText(TelviVelStringUtils.deleteMH(imChatGroupMember.SolvivoName));
		} else if (!TelviVelStringUtils.isNullOrEmpty(imChatGroupMember.name)) {
			holder.tv_menu_child.setText(TelviVelStringUtils.deleteMH(imChatGroupMember.name));
		}
		// The avatar always comes from LogoUrl, with the default avatar drawable as the fallback.
		ImageUtils.setImage(imChatGroupMember.LogoUrl, R.drawable.telvivel_newicon_avatar_default, holder.iv_left_icon);
		// An unknown selectState leaves iv_added as the recycled row left it.
		switch (list.get(position).selectState) {
			case Member.SELECTSTATE_GONE:
				holder.iv_added.setVisibility(View.GONE);
				break;
			case Member.SELECTSTATE_UNCHECKED:
				holder.iv_added.setVisibility(View.VISIBLE);
				holder.iv_added.setImageResource(R.drawable.telvivel_newicon_unselect);
				break;
			case Member.SELECTSTATE_CHECKED:
				holder.iv_added.setVisibility(View.VISIBLE);
				holder.iv_added.setImageResource(R.drawable.telvivel_newicon_selected);
				break;
			default:
				break;
		}
		return convertView;
	}

	/**
	 * Caches the child views so that findViewById runs only once per inflated row.
	 */
	private class Holder {
		TextView tv_head, tv_menu_child;
		ImageView iv_left_icon, iv_added;
		View line;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// The section arrives as a character code, so 'B' is passed as 66. The method returns -1
		// when pinyin_list is null or lacks the letter.
		char c = (char) section;
		if (pinyin_list != null && pinyin_list.contains(c)) {
			return pinyin_list.indexOf(c);
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Pairs a member with the selection state that drives iv_added: 0 hides it, 1 shows the
	 * unselected icon, 2 shows the selected icon.
	 */
	public static class Member {
		public ImChatGroupMember imChatGroupMember;
		public int selectState;
		public static final int SELECTSTATE_GONE = 0;
		public static final int SELECTSTATE_UNCHECKED = 1;
		public static final int SELECTSTATE_CHECKED = 2;

		public Member(ImChatGroupMember imChatGroupMember, int selectState) {
			super();
			this.imChatGroupMember = imChatGroupMember;
			this.selectState = selectState;
		}

	}
}
