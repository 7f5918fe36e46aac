package com.solvivo.telvivel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.telvivel.chatmanager.tools.Chat;

import java.util.List;

/**
 * Chat 对象List的Adapter
 *
 */
public class ChatContactAdapter extends BaseListAdapter<Chat> {

	public ChatContactAdapter(Context context, List<Chat> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		TextView view = new TextView(mContext);
		view.setPadding(3, 10, 3, 10);
		view.setTextSize(15);
		Chat chat = mValues.get(position);
		// nickName starts as "" and is never null, so chat.form is never used and rows show only
		// the new-message suffix or nothing.
		String nickName = "";
		if(nickName == null){
			nickName = chat.form;
		}
		// Only state "1" adds the unread count, for example "\t3条新消息".
		if ("1".equals(chat.state)) {
			view.setText(nickName
					+ "\t" + chat.newcount + "条新消息");
		} else {
			view.setText(nickName);
		}
		return view;
	}

}
