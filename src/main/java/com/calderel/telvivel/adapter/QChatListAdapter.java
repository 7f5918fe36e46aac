package com.calderel.telvivel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.chat.comment.R;

import java.util.List;

/**
 * The user's groups (群聊列表), each with its avatar, name and member count; with the initials
 * (one per group) the rows are headed by letter and the side bar can jump to a letter.
 */
public class QChatListAdapter extends BaseAdapter implements SectionIndexer {

	private final Context context;
	private final List<ImChatGroup> list;
	private final List<Character> pinyin;

	public QChatListAdapter(Context context, List<ImChatGroup> list) {
		this(context, list, null);
	}

	public QChatListAdapter(Context context, List<ImChatGroup> list, List<Character> pinyin) {
		this.context = context;
		this.list = list;
		this.pinyin = pinyin;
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
			convertView = View.inflate(context, R.layout.telvivel_qchat_list_item, null);
		}
		ImChatGroup group = list.get(position);
		TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
		ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		tv_name.setText(group.name);
		tv_count.setText(group.count == null ? "" : "(" + group.count + ")");
		TelviVelUtils.showAvatar(context, group.potrait, R.drawable.telvivel_newicon_group_default, iv_avatar);
		if (pinyin != null && position < pinyin.size()
				&& (position == 0 || !pinyin.get(position).equals(pinyin.get(position - 1)))) {
			tv_letter.setVisibility(View.VISIBLE);
			tv_letter.setText(String.valueOf(pinyin.get(position)));
		} else {
			tv_letter.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return pinyin == null ? new Object[0] : pinyin.toArray();
	}

	/** The first row of the letter, -1 when no group starts with it. */
	@Override
	public int getPositionForSection(int section) {
		if (pinyin == null) {
			return -1;
		}
		for (int i = 0; i < pinyin.size(); i++) {
			if (pinyin.get(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return pinyin == null || position >= pinyin.size() ? 0 : pinyin.get(position);
	}
}
