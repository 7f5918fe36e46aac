/*
 * Shows a paged list of chat rows read from the local chat database and, when a row is tapped,
 * asks for confirmation before turning that row into an image message for the path passed in the
 * launching intent. onCreate builds the views, then initData wires a non-selectable footer, the
 * click listener and the adapter before setChatList loads page 0. The adapter is also the scroll
 * listener and calls setChatList again when scrolling stops at the bottom while hasMore is set.
 * The list field is handed to the adapter and indexed by position on click. On confirm,
 * sendMessage stores the message, starts the image upload and opens ChatActivity.
 */
package com.solvivo.telvivel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Log;
import com.solvivo.callback.PostBackCallback;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.fileoption.FilePostUpload;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class RecentContactActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code for the handler below, which reacts to it with a toast and a redraw of the
	 * current list.
	 */
	public static final int C_SEND_FAIL = 0;
	private LinearLayout back_ll;
	private TextView tv_nodata, tv_loadmore;
	private ListView lv;
	private ArrayList<Chat> list = new ArrayList<Chat>();
	private ChatListAdapter adapter;
	private ChatDbManager chatManager;
	private ImDbManager imDbManager;
	private ScrollView listScroll;
	private View error_view;
	/**
	 * A page whose raw row count reaches this size sets hasMore, so another page may be requested.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Static, so it is shared across instances and survives a new screen; initData resets it to 0
	 * before the first load.
	 */
	private static int PAGE_INDEX = 0;
	private View loadmoreView;
	private ProgressBar pb_loading;
	/**
	 * Read once from the intent extra "imgPath"; every message sent from this screen carries it as
	 * dataname, and it is the file handed to the uploader.
	 */
	private String imgPath;
	private int screenWidth;
	private boolean hasMore = true;

	/**
	 * Only C_SEND_FAIL is handled; any other what value is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case C_SEND_FAIL:
					Utils.toast(RecentContactActivity.this, "消息发送失败，请稍后重试！");
					adapter.update(list);
					break;
				default:
					break;
			}

		}

	};

	// 点击联系人后弹出发送确认框
	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes straight into list; the footer was added as non-selectable, so the
			// footer never reaches this listener.
			Chat chat = list.get(position);
			String nickName = null;
			// Group rows take the group's stored name looked up by houseid, falling back to "群聊"
			// when the group or its name is missing.
			if (Tools.isGroupChat(chat)) {
				ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
				if (imChatGroup != null) {
					nickName = imChatGroup.name;
				}
				nickName = StringUtils.isNullOrEmpty(nickName) ? "群聊" : nickName;
			} else {
				// nickName is set to "" just before the check, so the check always passes and the
				// contact's nickname is always looked up by tousername.
				nickName = "";
				if (StringUtils.isNullOrEmpty(nickName)) {
					nickName = imDbManager.getAllContact(chat.tousername).nickname;
				}
			}
			if (StringUtils.isNullOrEmpty(nickName)) {
				// With no nickname, the cleaned form is used; if the raw form is longer than 13
				// characters, only the first 10 cleaned characters plus "..." are kept, e.g. a
				// 20-character form shows 10 characters and "...".
				if (!StringUtils.isNullOrEmpty(StringUtils.deleteMH(chat.form)) && chat.form.length() > 13) {
					nickName = StringUtils.deleteMH(chat.form).substring(0, 10) + "...";
				} else {
					if (!StringUtils.isNullOrEmpty(chat.form)) {
						nickName = StringUtils.deleteMH(chat.form);
					}
				}
			} else {
				try {
					// Names over 13 counted characters are cut with getSubString at 11; any
					// exception leaves nickName as it was.
					if (StringUtils.getCharCount(StringUtils.deleteMH(nickName)) > 13) {
						nickName = StringUtils.getSubString(StringUtils.deleteMH(nickName), 11, true);
					} else {
						nickName = StringUtils.deleteMH(nickName);
					}
				} catch (Exception e) {
				}
			}
			// The shortened name only labels the dialog; the Chat itself is passed on unchanged.
			showSendDialog(nickName, chat);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.telvivel_activity_recent_contact);
		setLeft("返回");
		setRight1("");
		setTitle("最近联系人");
		// initView must run first, because initData uses lv, loadmoreView and listScroll.
		initView();
		initData();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.ll_header_left);
		lv = (ListView) findViewById(R.id.lv);
		loadmoreView = getLayoutInflater().inflate(R.layout.telvivel_zf_more, null);
		tv_loadmore = (TextView) loadmoreView.findViewById(R.id.tv_more);
		pb_loading = (ProgressBar) loadmoreView.findViewById(R.id.pb_loading);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		listScroll = (ScrollView) findViewById(R.id.list_scroll);
		back_ll.setOnClickListener(this);

	}

	private void initData() {
		imgPath = getIntent().getStringExtra("imgPath");
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (chatManager == null)
			chatManager = new ChatDbManager(this);
		imDbManager = new ImDbManager(this);
		error_view = findViewById(R.id.error_view);
		error_view.setVisibility(View.GONE);
		// The footer is added as non-selectable and before setAdapter, so taps on it never reach
		// onItemListener and positions match list indexes.
		lv.addFooterView(loadmoreView, null, false);
		lv.setOnItemClickListener(onItemListener);
		adapter = new ChatListAdapter(this, list);
		// The adapter doubles as the scroll listener that drives paging.
		lv.setOnScrollListener(adapter);
		lv.setAdapter(adapter);
		listScroll.scrollTo(0, 0);
		PAGE_INDEX = 0;
		setChatList();

	}

	/**
	 * The dialog is shown before its window attributes and content are set, since those calls act
	 * on the window the shown dialog uses.
	 */
	private void showSendDialog(String sendtoUser, final Chat chat) {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.telvivel_dialog_send_confirm, null);
		Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
		TextView sendtoTV = (TextView) dialogView.findViewById(R.id.send_to_user);

		sendtoTV.setText(sendtoUser);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		// The dialog takes four fifths of the screen width, e.g. 1080 pixels gives 864.
		params.width = screenWidth * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogView);
		// Clearing this flag lets the dialog window interact with the soft input method.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage(chat);
				dialog.dismiss();
			}
		});

	}

	/**
	 * Rewrites the tapped Chat in place into an outgoing image message: sender is its username,
	 * recipient its tousername, both timestamps are now, and agent name, id and city come from
	 * ChatInit. Because the object is the same one held in list, the row now carries these fields
	 * too.
	 */
	public void sendMessage(Chat chat) {
		//确定发送者
		new Chat();
		boolean isGroup = Tools.isGroupChat(chat);
		chat.dataname = imgPath;
		chat.command = "img";
		chat.form = chat.username;
		chat.sendto = chat.tousername;
		chat.username = chat.username;
		chat.tousername = chat.tousername;
		chat.message = "";
		chat.type = "agent";
		chat.clienttype = "phone";
		chat.sendtime = Tools.getDate();
		chat.messagetime = Tools.getDate();

		chat.datetime = Tools.getDateTime(Tools.getDate());
		chat.state = "0";
		chat.user_key = chat.user_key;
		chat.newcount = 0;
		chat.isComMsg = 0;
		chat.ip = chat.ip;
		chat.typeid = chat.typeid;
		chat.port = chat.port;
		chat.City = chat.City;
		chat.token = chat.token;
		chat.projname = chat.projname;
		chat.projinfo = chat.projinfo;
		chat.agentname = ChatInit.getNickname();
		chat.agentId = ChatInit.getUserInfo().soufunid;
		chat.agentcity = ChatInit.getUserInfo().cityname;

		chat.name = chat.name;
		chat.customerId = chat.customerId;
		chat.agentId = chat.agentId;
		chat.saleorLease = chat.saleorLease;
		chat.shopType = chat.shopType;
		chat.shopID = chat.shopID;
		chat.msgPageName = chat.msgPageName;
		chat.mallName = chat.mallName;
		chat.msgContent = "";
		chat.housetitle = chat.housetitle;
		chat.comarea = chat.comarea;
		chat.houseprice = chat.houseprice;
		chat.housecity = chat.housecity;
		chat.purpose = chat.purpose;

		// Each send gets a fresh random UUID as its messagekey.
		String messagekey = UUID.randomUUID().toString();
		chat.messagekey = messagekey;
		chat.falg = "0";
		chat.messagetype = "imgMessage";
		chat.dataname = imgPath;
		chat.falg = "";
		// Group rows are converted with their houseid; for other rows null is passed and
		// forGroupChat leaves the message unchanged.
		forGroupChat(chat, isGroup ? chat.houseid : null);
		// The message is stored locally before the upload starts, so the record exists whatever
		// the upload result; the callback only logs isSuccess.
		chatManager.insert(chat);
		Log.e(chat.toString());
		FilePostUpload gupload = new FilePostUpload(new PostBackCallback() {
			@Override
			public void onPostBack(String data, boolean isSuccess, Object object) {
				Log.e("===========" + isSuccess);
			}
		}, ChatInit.getHttpHeaders(), null);
		// The upload base comes from the system property solvivo.server, falling back to a
		// default, with "/http/ChatPhoto" appended; the file sent is chat.dataname.
		gupload.execute(System.getProperty("solvivo.server", "http://chat-upload.example") + "/http/ChatPhoto", chat.dataname);

		UtilsLog.e("chat", "发送");
		Intent intent = new Intent();
		intent.setClass(RecentContactActivity.this, ChatActivity.class);
		intent.putExtra("message", chat);
		intent.putExtra("sendtowhere", chat.sendto);
		intent.putExtra("fromwhere", chat.form);
		startActivity(intent);
		// form and sendto are cleared on the shared row object after ChatActivity has been started
		// with them as extras.
		chat.form = null;
		chat.sendto = null;

	}

	/**
	 * Does nothing for a null or empty group_id; otherwise the message is re-addressed to the
	 * group by houseid with an empty sendto.
	 */
	public void forGroupChat(Chat ch, String group_id) {
		if (!StringUtils.isNullOrEmpty(group_id)) {
			// Whatever this prefixing yields, command ends as "group_img" below.
			if (!ch.command.contains("group_")) {
				ch.command = "group_" + ch.command;
			}
			ch.houseid = group_id;
			ch.sendto = "";
			ch.command = "group_img";
		}
	}

	/**
	 * Group-type commands, plus "batchInvite_ret", "group_card", "card" and "group_house", get a
	 * nine-key map; every other command gets a 24-key map with house, shop and agent fields. Null
	 * field values are stored as null entries.
	 */
	private HashMap<String, String> assembleChatMap(Chat c) {
		HashMap<String, String> map = new HashMap<String, String>();
		if ("group_chat".equals(c.command) || "group_img".equals(c.command) || "group_voice".equals(c.command) || "group_video".equals(c.command)
				|| "batchInvite_ret".equals(c.command) || "group_card".equals(c.command) || "card".equals(c.command) || "group_house".equals(c.command)) {
			map.put("command", c.command);
			map.put("form", c.form);
			map.put("sendto", c.sendto);
			map.put("clienttype", c.clienttype);
			map.put("message", c.message);
			map.put("type", c.type);
			map.put("messagekey", c.messagekey);
			map.put("agentname", c.agentname);
			map.put("houseid", c.houseid);
		} else {
			map.put("command", c.command);
			map.put("form", c.form);
			map.put("sendto", c.sendto);
			map.put("clienttype", c.clienttype);
			map.put("message", c.message);
			map.put("type", c.type);
			map.put("business_id", c.business_id);
			map.put("messagekey", c.messagekey);
			map.put("agentname", c.agentname);
			map.put("agentId", c.agentId);
			map.put("agentcity", c.agentcity);
			map.put("token", c.token);
			map.put("projname", c.projname);
			map.put("projinfo", c.projinfo);
			map.put("housetype", c.housetype);
			map.put("housecity", c.housecity);
			map.put("houseid", c.houseid);
			map.put("name", c.name);
			map.put("customerId", c.customerId);
			map.put("saleorLease", c.saleorLease);
			map.put("shopType", c.shopType);
			map.put("shopID", c.shopID);
			map.put("msgPageName", c.msgPageName);
			map.put("mallName", c.mallName);
		}
		return map;
	}

	@Override
	public void onClick(View v) {
		// Only the header's left area is handled; it closes the screen.
		switch (v.getId()) {
			case R.id.ll_header_left:
				finish();
				break;
		}
	}

	/**
	 * 获取最近联系人
	 */
	public void setChatList() {
		// The footer shows the spinner and loading text while the page is read.
		pb_loading.setVisibility(View.VISIBLE);
		tv_loadmore.setText("正在加载...");
		loadmoreView.setVisibility(View.VISIBLE);
		tv_nodata.setVisibility(View.GONE);
		// 从本地数据库获取下一页数据
		ArrayList<Chat> list_temp = new ChatDbManager(this).getAllList(PAGE_INDEX);
		int rawCount = list_temp == null ? 0 : list_temp.size();
		// Rows that are not chats are dropped after the raw page size is taken, so a page can
		// hold fewer than PAGE_SIZE rows.
		deleteNoChatItem(list_temp);
		lv.setVisibility(View.VISIBLE);
		if (list_temp != null) {
			// hasMore uses the raw count, e.g. a raw page of 20 with 5 non-chat rows removed keeps
			// 15 rows but still sets hasMore.
			hasMore = rawCount >= PAGE_SIZE;
			// An empty page with nothing more shows the empty-state text and hides the list on
			// page 0; on later pages only the footer is hidden.
			if (list_temp.size() == 0 && !hasMore) {
				loadmoreView.setVisibility(View.GONE);
				if (PAGE_INDEX == 0) {
					list.clear();
					adapter.update(list);
					tv_nodata.setVisibility(View.VISIBLE);
					String msg = "最近您没有联系任何人";
					tv_nodata.setText(msg);
					lv.setVisibility(View.GONE);
				} else {
					pb_loading.setVisibility(View.GONE);
					tv_loadmore.setText("点击加载");
				}
			} else {
				if (!hasMore) {
					loadmoreView.setVisibility(View.GONE);
				}
				// Page 0 replaces the list's contents in place, so the object given to the adapter
				// stays the same; later pages append.
				if (PAGE_INDEX == 0) {
					if (list != null) {
						list.clear();
						list.addAll(list_temp);
					} else {
						list = new ArrayList<Chat>(list_temp);
					}
				} else {
					list.addAll(list_temp);
				}
				// Every loaded page is pushed into the adapter created in initData.
				adapter.update(list);
				pb_loading.setVisibility(View.GONE);
				tv_loadmore.setText("点击加载");
				// The index advances after each page that yields rows or still had a full raw
				// count, so a full page made only of non-chat rows still moves on.
				PAGE_INDEX++;
			}

		} else {
			// A null result from the database shows the retry text and hides the footer, leaving
			// already loaded rows untouched.
			loadmoreView.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("加载失败...点击屏幕重新加载");
		}

	}

	/**
	 * Removes rows that fail Tools.isChat in place through the iterator, which avoids
	 * ConcurrentModificationException; a null list is ignored.
	 */
	private void deleteNoChatItem(ArrayList<Chat> list) {
		if (list == null) {
			return;
		}
		for (Iterator<Chat> iterator = list.iterator(); iterator.hasNext();) {
			Chat chat = iterator.next();
			if (!Tools.isChat(chat)) {
				iterator.remove();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Caches the two child views of a row, stored as the row view's tag for reuse.
	 */
	public class ViewHolder {
		public TextView tv_name;
		public ImageView iv_left_icon;

	}

	class ChatListAdapter extends BaseListAdapter<Chat> implements AbsListView.OnScrollListener {

		public ChatListAdapter(Context context, List<Chat> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			Chat chat = mValues.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.telvivel_recent_chat_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				// Rows that fail isChat are returned with whatever a recycled view last showed.
				if (!Tools.isChat(chat)) {
					return convertView;
				}
				String photourl = imDbManager.getphotourlforchat(chat);
				String nickName = null;
				if (Tools.isGroupChat(chat)) {
					// Group rows always use the fixed group drawable; the fetched photo url is
					// only used for single chats.
					ImageUtils.setImage(null, R.drawable.telvivel_qun_chat, viewHolder.iv_left_icon);
					ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
					if (imChatGroup != null) {
						nickName = imChatGroup.name;
					}
					nickName = StringUtils.isNullOrEmpty(nickName) ? "群聊" : nickName;
				} else {
					ImageUtils.setImage(photourl, R.drawable.telvivel_user_avater_default, viewHolder.iv_left_icon);
					nickName = "";
					if (StringUtils.isNullOrEmpty(nickName)) {
						nickName = imDbManager.getAllContact(chat.tousername).nickname;
					}
				}

				// Same naming rules as the click handler, written straight to the row; when form
				// is empty the text is left as the recycled view had it.
				if (StringUtils.isNullOrEmpty(nickName)) {
					if (!StringUtils.isNullOrEmpty(StringUtils.deleteMH(chat.form)) && chat.form.length() > 13) {
						viewHolder.tv_name.setText(StringUtils.deleteMH(chat.form).substring(0, 10) + "...");
					} else {
						if (!StringUtils.isNullOrEmpty(chat.form)) {
							viewHolder.tv_name.setText(StringUtils.deleteMH(chat.form));
						}
					}
				} else {
					try {
						if (StringUtils.getCharCount(StringUtils.deleteMH(nickName)) > 13) {
							viewHolder.tv_name.setText(StringUtils.getSubString(StringUtils.deleteMH(nickName), 11, true));
						} else {
							viewHolder.tv_name.setText(StringUtils.deleteMH(nickName));
						}
					} catch (Exception e) {
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the idle state matters; the page is loaded once scrolling stops, not during the
			// fling.
			int first = lv.getFirstVisiblePosition();
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 滚动到底部且当前数据为整页时加载下一页
					int count = lv.getChildCount();
					int total = getCount();
					// The next page is requested only at the bottom and only while the last page
					// read from the database was full; after a short page nothing more is
					// requested.
					if (first + count >= total && hasMore) {
						try {
							setChatList();
						} catch (Exception e) {
						}
					}
					break;

				default:
					break;
			}

		}
	}
}
