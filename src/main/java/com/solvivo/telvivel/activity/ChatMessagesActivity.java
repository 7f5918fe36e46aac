/*
 * Shows a paged chat history for a group chat or a one-to-one chat. onCreate builds the header and
 * calls initData, which reads the chat identity from intent extras and starts the first getData
 * task. The previous and next buttons set a direction ("p" or "n") and an anchor message id, then
 * start another task. Each task copies the paging fields when it is created, builds a signed
 * request off the UI thread, and on the UI thread swaps in the returned page. It then records
 * first_messageid and last_messageid, which the next button click uses as its anchor.
 */
package com.solvivo.telvivel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.ChatMessageAdapter;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.entity.ChatMsgHistoryInfo;
import com.solvivo.telvivel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChatMessagesActivity extends BaseActivity implements
		OnClickListener {

	private ListView chatMessageLV;

	private LinearLayout turnPrePage;
	private LinearLayout turnNextPage;
	
	private TextView tv_header_left;

	private ChatMessageAdapter chatMessageAdapter;
	private ArrayList<Chat> mChatMessageList = new ArrayList<Chat>();
	private String sendToUser;
	private String fromUser;
	private String chat_type;
	private String groupid;
	private String first_messageid;
	private String last_messageid;

	private String messageid;
	/**
	 * "p" is also the direction of the first load, which is sent without a messageid.
	 */
	private String pageDirection="p";
	/**
	 * false only for the first load; this decides whether an empty result shows "no history" or a
	 * first/last-page toast.
	 */
	private boolean is_other_page;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.telvivel_activity_chatmessage);
		setTitle("聊天记录");
		setLeft("返回");
		setRight1("");
		initView();
		initData();

	}

	private void initView() {
		chatMessageLV = (ListView) findViewById(R.id.chatmessage_lv);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);

		turnPrePage = (LinearLayout) findViewById(R.id.chatmessage_turn_prepage_iv);
		turnNextPage = (LinearLayout) findViewById(R.id.chatmessage_turn_nextpage_iv);
		turnPrePage.setOnClickListener(this);
		turnNextPage.setOnClickListener(this);

		tv_header_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initData() {
		// Marks the initial load, so an empty result reports that there is no chat history.
		is_other_page=false;
		chat_type = getIntent().getStringExtra("chat_type");
		groupid = getIntent().getStringExtra("groupid");
		sendToUser = getIntent().getStringExtra("from");
		fromUser = getIntent().getStringExtra("sendto");
		chatMessageAdapter = new ChatMessageAdapter(this, mChatMessageList);
		chatMessageLV.setAdapter(chatMessageAdapter);
		getData getData = new getData();
		getData.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chatmessage_turn_prepage_iv:
			is_other_page=true;
			pageDirection = "p";
			// first_messageid is null until a page has loaded, so paging before then sends a
			// request with no messageid, the same as the initial load.
			messageid = first_messageid;
			getData getPreData = new getData();
			getPreData.execute();
			break;

		case R.id.chatmessage_turn_nextpage_iv:
			is_other_page=true;
			pageDirection = "n";
			messageid = last_messageid;
			getData getNextData = new getData();
			getNextData.execute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads one page of history; the request and sign depend on chat_type, and on pageDirection
	 * and messageid as they were when the task was created.
	 */
	class getData extends AsyncTask<Void, Void, ChatMsgHistoryInfo>{
		/**
		 * These fields are copied when the task is constructed, so a later click that changes the
		 * activity's fields does not alter a request already in flight.
		 */
		private final String pageDirection = ChatMessagesActivity.this.pageDirection;
		private final String messageid = ChatMessagesActivity.this.messageid;
		private final boolean is_other_page = ChatMessagesActivity.this.is_other_page;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ChatMsgHistoryInfo doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			String sign=null;
			// The signed string joins key=value pairs in alphabetical key order (command, fn,
			// groupid, then messageid if present), then appends ChatInit.publickey and a fixed
			// suffix; im_username is not part of it.
			if ("chat_group".equals(chat_type)) {
				map.put("command", "getGroupChatMsgHistory");
				map.put("groupid", groupid);
				map.put("fn", pageDirection);
				// With no anchor, messageid is neither sent nor signed.
				if (StringUtils.isNullOrEmpty(messageid)) {
					sign = com.solvivo.home.utils.StringUtils
							.computeSign("command=getGroupChatMsgHistory"
									+"fn="+pageDirection+"groupid="+groupid
									+ ChatInit.publickey +"key_2015-09-07 16:34:05");
				} else {
					map.put("messageid", messageid);
					sign = com.solvivo.home.utils.StringUtils
							.computeSign("command=getGroupChatMsgHistory"
									+"fn="+pageDirection+"groupid="+groupid+"messageid="+messageid
									+ ChatInit.publickey +"key_2015-09-07 16:34:05");
				}

			} else if ("chat_single".equals(chat_type)) {
				map.put("command", "getChatMsgHistory");
				map.put("from", fromUser);
				map.put("sendto", sendToUser);
				map.put("fn", pageDirection);
				if (StringUtils.isNullOrEmpty(messageid)) {
					sign = com.solvivo.home.utils.StringUtils
							.computeSign("command=getChatMsgHistory"
									+"fn="+pageDirection+"from="+fromUser+"sendto="+ sendToUser
									+ ChatInit.publickey +"key_2015-09-07 16:34:05");
				} else {
					map.put("messageid", messageid);
					sign = com.solvivo.home.utils.StringUtils
							.computeSign("command=getChatMsgHistory"
									+"fn="+pageDirection
									+ "from="+fromUser+"messageid="+messageid+"sendto="+sendToUser
									+ ChatInit.publickey +"key_2015-09-07 16:34:05");
				}
			}

			// im_username and sign are added after the sign is computed. If chat_type is neither
			// value, only these two entries are sent and sign is null.
			map.put("im_username", ChatInit.getImusername());
			map.put("sign", sign);
			ChatMsgHistoryInfo chatMsgHistory = ChatHttpApi
					.getChatMsgHistory(map);
			return chatMsgHistory;
		}
		
		@Override
		protected void onPostExecute(ChatMsgHistoryInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Entries with command "addbuddy_ret" are removed before display, and paging
				// ignores them.
				if (result.message!=null&&result.message.size()>0) {
					for (Iterator<Chat> iterator = result.message.iterator(); iterator.hasNext();) {
						Chat chat = iterator.next();
						if ("addbuddy_ret".equals(chat.command)) {
							iterator.remove();
						}
					}
					
					// If filtering leaves nothing, the method returns before the list is cleared,
					// so the current page stays on screen and only a toast is shown.
					if (result.message.size()==0) {
						if (is_other_page) {
							if ("p".equals(pageDirection)) {
								Toast.makeText(ChatMessagesActivity.this,"当前已是第一页",Toast.LENGTH_SHORT).show();
							} else if("n".equals(pageDirection)) {
								Toast.makeText(ChatMessagesActivity.this,"当前已是最后一页",Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(ChatMessagesActivity.this,"暂无聊天记录",Toast.LENGTH_SHORT).show();
						}
						return;
					}
					mChatMessageList.clear();
					mChatMessageList.addAll(result.message);
					// A page fetched backward is reversed before display. The anchors below are
					// read after the reversal, so they match the first and last visible rows.
					if ("p".equals(pageDirection)) {
						Collections.reverse(mChatMessageList);
					}
					chatMessageAdapter.notifyDataSetChanged();
					// Scrolls back to the top of the new page.
					chatMessageLV.setSelection(0);
					// The anchors for the next previous or next click. Example: if the visible
					// rows have ids 41 to 60, "previous" sends 41 with fn=p and "next" sends 60
					// with fn=n.
					first_messageid = mChatMessageList.get(0).messageid;
					last_messageid = mChatMessageList.get(mChatMessageList.size() - 1).messageid;
				} else {
					if (is_other_page) {
						if ("p".equals(pageDirection)) {
							Toast.makeText(ChatMessagesActivity.this,"当前已是第一页",Toast.LENGTH_SHORT).show();
						} else if("n".equals(pageDirection)) {
							Toast.makeText(ChatMessagesActivity.this,"当前已是最后一页",Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(ChatMessagesActivity.this,"暂无聊天记录",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
