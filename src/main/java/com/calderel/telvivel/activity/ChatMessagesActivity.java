package com.calderel.telvivel.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemView;
import com.solvivo.telvivel.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录 of a group (extra "groupid"): its stored messages, each drawn by its command's message
 * item.
 */
public class ChatMessagesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = new ListView(this);
		setContentView(lv);
		setTitle("聊天记录");
		String groupid = getIntent().getStringExtra("groupid");
		List<TelviVel> list = new ArrayList<TelviVel>();
		for (TelviVel chat : new ChatDbManager(this).getChatList(ChatInit.getImusername() + "_" + groupid + "chat_", 0)) {
			if (CommandControl.getChatMessageActivityTypeInt(chat) != 0) {
				list.add(chat);
			}
		}
		lv.setAdapter(new MessageAdapter(this, list));
	}

	private static class MessageAdapter extends BaseListAdapter<TelviVel> {

		MessageAdapter(Context context, List<TelviVel> values) {
			super(context, values);
		}

		@Override
		public int getViewTypeCount() {
			return CommandControl.getChatMessageActivityTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return CommandControl.getChatMessageActivityTypeInt(mValues.get(position));
		}

		@Override
		protected View getItemView(View convertView, int position) {
			TelviVel chat = mValues.get(position);
			if (!(convertView instanceof BaseChatMessageItemView)) {
				try {
					Command command = CommandControl.getChatMessageActivityCommandByType(getItemViewType(position));
					convertView = (View) command.getchatMessageListActivityItem().getConstructor(Context.class).newInstance(mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!(convertView instanceof BaseChatMessageItemView)) {
				return new View(mContext);
			}
			((BaseChatMessageItemView) convertView).initData(chat, position, mValues);
			return convertView;
		}
	}
}
