/*
 * Shows the signed-in user's group chats from the local database and keeps that table in line with
 * the chat server. onResume sends a "getgrouplist" request. Its reply (getgrouplistStart) stores
 * each group's notify state. guolv then compares the server's ids with the local rows: stale rows
 * are deleted, and a "getgroupinfo" request is sent for each new id. Each reply
 * (getgroupinfoStart) inserts a row. Every refresh reaches the UI through handler message 0, which
 * closes the loading dialog and reloads the list through initData. A broadcast sent by
 * QSearchResultActivity closes this screen.
 */
package com.solvivo.telvivel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.QChatListAdapter;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * The Qun type parameter is not used by any member; list rows come from the ImChatGroup rows held
 * in data.
 */
public class QChatListActivity<Qun> extends BaseActivity implements AdapterView.OnItemClickListener {
	private LinearLayout ll_head_left;
	private TextView tv_header_left;
	private EditText et_keyword;
	private ListView lv_list;
	private ArrayList<ImChatGroup> data;
	private QChatListAdapter adapter;
	private String from;
	/**
	 * False until getgrouplistStart has sent its last group-info request, or has found nothing to
	 * add; after that, each getgroupinfoStart reply also triggers a refresh.
	 */
	private boolean isshuaxin = false;
	private Dialog dialog;

	private TextView tv_nodata;
	private ImDbManager manager;

	private MyBroadCastReceiver receiver;

	private RelativeLayout relativelayout_search;
	private RelativeLayout ll_data;

	/**
	 * Counts initData calls, so an empty first load can be told apart from an empty reload.
	 */
	private int index = 0;
	/**
	 * Every message closes the loading dialog; only what == 0 reloads the list, and every caller
	 * in this class sends 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (msg.what == 0) {
				UtilsLog.e("tt", "第二次取数据前");
				initData();
				UtilsLog.e("tt", "第二次取数据后");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Pairs with registerBroadCastReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.telvivel_qun_chat_list);
		setLeft("返回");
		setRight1("");
		from = getIntent().getStringExtra("from");
		// With no "from" extra the screen gets the list title; with "recommend" it asks the user
		// to pick a group; any other value keeps the layout's title.
		if (StringUtils.isNullOrEmpty(from)) {
			setTitle("群聊列表");
		} else {
			if ("recommend".equals(from)) {
				setTitle("选择一个群");
			}
		}

		// initView must run before initData, because initData changes the visibility of the views
		// that initView looks up.
		initView();
		initData();
		addListener();
		registerBroadCastReceiver();
	}

	private void registerBroadCastReceiver() {
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solvivo.agent.activity.qchatlistactivity");
		registerReceiver(receiver, filter);
	}

	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, not just the first, so the list is re-synced after
		// the user comes back from a chat or the add-member screen.
		getGroupIds();// 获取群聊信息
	}

	/**
	 * Builds a fresh database manager and list on each call, so rows deleted or inserted by the
	 * sync show up. Only rows whose serverid is not empty and not "%20" are kept.
	 */
	private void initData() {
		manager = new ImDbManager(QChatListActivity.this);
		data = new ArrayList<ImChatGroup>();

		List<ImChatGroup> list = manager.getListChatGroup();
		if (list != null) {
			for (ImChatGroup group : list) {
				if (!StringUtils.isNullOrEmpty(group.serverid)) {
					if (!group.serverid.equals("%20")) {
						data.add(group);
					}
				}
			}
		}

		// Example of an empty table: onCreate's call makes index 1, which hides everything,
		// including the no-data text, while the server reply is pending. The first refresh makes
		// index 2 and shows the no-data text. Later empty reloads (index 3 and up) change nothing.
		index++;
		if (data.size() == 0) {
			UtilsLog.e("tt", "群列表的数目0");
			if (index == 1) {
				UtilsLog.e("tt", "index=1");
				relativelayout_search.setVisibility(View.GONE);
				ll_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				UtilsLog.e("tt", "index=1结束");
			} else if (index == 2) {
				UtilsLog.e("tt", "index=2");
				relativelayout_search.setVisibility(View.GONE);
				ll_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				UtilsLog.e("tt", "index=2结束");
			}

		} else {
			relativelayout_search.setVisibility(View.VISIBLE);
			ll_data.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
			UtilsLog.e("tt", "--------initData-------" + data.size());
			// A new adapter is made on each load; onItemClick reads rows from this adapter.
			adapter = new QChatListAdapter(QChatListActivity.this, data);
			lv_list.setAdapter(adapter);
		}
	}

	private View ll_header_right;
	private TextView tv_header_right;

	private void initView() {
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		ll_head_left = (LinearLayout) findViewById(R.id.ll_header_left);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		// With no input type the field brings up no keyboard, so tapping it only opens the search
		// screen (see addListener).
		et_keyword.setInputType(InputType.TYPE_NULL);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);

		relativelayout_search = (RelativeLayout) findViewById(R.id.relativelayout_search);
		ll_data = (RelativeLayout) findViewById(R.id.ll_data);

		ll_header_right = findViewById(R.id.ll_header_right);
		ll_header_right.setVisibility(View.VISIBLE);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		tv_header_right.setVisibility(View.VISIBLE);

		Drawable tv_header_right_add = getResources().getDrawable(R.drawable.telvivel_add_tab);
		// setCompoundDrawables needs bounds set on the drawable, unlike
		// setCompoundDrawablesWithIntrinsicBounds.
		tv_header_right_add.setBounds(0, 0, tv_header_right_add.getMinimumWidth(),
				tv_header_right_add.getMinimumHeight());

		tv_header_right.setPadding(0, 10, 22, 10);
		tv_header_right.setCompoundDrawables(null, null, tv_header_right_add, null);

	}

	private void addListener() {
		lv_list.setOnItemClickListener(this);

		ll_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(QChatListActivity.this, ChatGroupMemberAddActivity.class);
				startActivity(intent);
			}
		});

		et_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses this screen's own intent, so its extras, "from" among them, go to the
				// search screen along with the current list.
				Intent intent = getIntent();
				intent.setClass(QChatListActivity.this, QSearchResultActivity.class);
				intent.putExtra("data", data);
				intent.putExtra("from", from);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The launching intent is reused with a new target class, so its extras travel to
		// ChatActivity with the group's server id.
		Intent intent = getIntent();
		intent.setClass(mContext, ChatActivity.class);
		intent.putExtra("group_id", ((ImChatGroup) (adapter.getItem(position))).serverid);
		startActivity(intent);
	}

	/**
	 * Splits server ids into "add" (ids not in maps) and "delete" (keys of maps that the server
	 * did not list), and removes matched keys from maps. Example: list [a, b, c], maps {b, d}. At
	 * i = 1, b is found: addList drops index 1 - 0 = 1, giving [a, c], and maps becomes {d}. The
	 * result is add [a, c], delete [d]. The j offset makes up for earlier removals shifting
	 * addList. A repeated id stays in "add" after its first match, since it is no longer in maps.
	 */
	private static HashMap<String, ArrayList<String>> guolv(List<String> list, HashMap<String, ImChatGroup> maps) {
		ArrayList<String> addList = new ArrayList<String>();// 添加的
		int i;
		for (i = 0; i < list.size(); i++) {
			addList.add(list.get(i));
		}

		int j = 0;
		for (i = 0; i < list.size(); i++) {
			if (maps.get(list.get(i)) != null) {
				addList.remove(i - j);
				j++;
				maps.remove(list.get(i));
			}
		}

		HashMap<String, ArrayList<String>> mapsummar = new HashMap<String, ArrayList<String>>();

		ArrayList<String> deleteList = new ArrayList<String>();//删除的
		for (Map.Entry<String, ImChatGroup> entry : maps.entrySet()) {
			deleteList.add(entry.getKey());
		}

		mapsummar.put("add", addList);
		mapsummar.put("delete", deleteList);

		return mapsummar;

	}

	private void getGroupNames(String user) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupinfo");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", user);
		map.put("agentname", ChatInit.getNickname());
		// A fresh key per request; it is registered with the event bus before sending, so the
		// reply can be routed back to this screen's getgroupinfo handlers.
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus().register(mContext, "getgroupinfo", messagekey);
			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	public void getgroupinfoStart(String json) {
		UtilsLog.e("tt", "getgroupinfoStart:start==" + "getgroupinfo===" + json);
		try {
			Chat chat = new Chat(json);
			// Expects the reply message as "serverid,name,hostAgentId". With fewer than three
			// comma fields, the array access throws, the catch below logs it, and no row is
			// inserted.
			String[] arry = chat.message.split(",");
			UtilsLog.e("tt", "getgroupinfoStart" + chat.message);
			ImChatGroup imChatGroup = new ImChatGroup();
			imChatGroup.serverid = arry[0];
			imChatGroup.name = arry[1];
			imChatGroup.grouphost_agentid = arry[2];
			manager.insertChatGroup(imChatGroup);
			// 队列中所有的消息已经发送完毕
			if (isshuaxin) {
				UtilsLog.e("tt", "getgroupinfoStart" + index);
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				UtilsLog.e("tt", "消息发送成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getgroupinfoEnd(String json) {
		UtilsLog.i("tt", "getgroupinfoEnd:end=====" + json);
		// The end-of-reply signal always triggers a refresh, whatever isshuaxin is.
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	private void getGroupIds() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgrouplist");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			if (Utils.isNetworkAvailable(mContext)) {
				ChatManager.getInstance().geteBus().register(mContext, "getgrouplist", messagekey);
				TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
				// Used only for the timing logs in the getgrouplist callbacks.
				startTime = System.currentTimeMillis();
				if (!isFinishing()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// The handler closes this dialog when the next message arrives.
					dialog = Utils.showProcessDialog(this, "正在加载...");
				}
			} else {
				// Offline, no request is sent; the refresh still shows what the local table holds.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}

	private long startTime = 0;
	private long endTime = 0;

	// 获取群列表的信息
	public void getgrouplistStart(String json) {
		UtilsLog.i("zrc", "getgrouplistStart:start==" + "getgrouplist===" + json);
		try {
			Log.i("zrc", "net time " + (System.currentTimeMillis() - startTime));
			Chat chat = new Chat(json);
			List<String> list = new ArrayList<String>();
			HashMap<String, ImChatGroup> maps = new HashMap<String, ImChatGroup>();

			// message holds the server's group ids and msgContent the notify states in the same
			// comma order, so arry1[i] belongs to arry[i]. If msgContent has fewer fields, the
			// index throws into the outer catch and the sync ends for this reply.
			String[] arry = chat.message.split(",");
			UtilsLog.e("tt", "-----------" + chat.message);
			UtilsLog.e("tt", "-----arry[0]------" + arry[0]);

			String[] arry1 = chat.msgContent.split(",");
			UtilsLog.e("tt", "=====" + chat.msgContent);

			for (int i = 0; i < arry.length; i++) {
				if (!StringUtils.isNullOrEmpty(arry[i])) {
					// Empty entries are skipped, and the first "%20" entry ends the scan, so any
					// ids after it are ignored.
					if (!arry[i].equals("%20")) {
						ImChatGroup imChatGroup = new ImChatGroup();
						imChatGroup.serverid = arry[i];
						imChatGroup.notifyState = arry1[i];
						try {
							// A failed state update is ignored, so that one row cannot stop the
							// rest of the list from syncing.
							manager.updateQunState(imChatGroup.notifyState, imChatGroup.serverid);
						} catch (Exception e) {
						}

						list.add(arry[i]);
					} else {
						break;
					}
				}
			}

			// Replaces the empty map made above; guolv empties this map of every id the server
			// still lists.
			maps = manager.getMapChatGroup();
			HashMap<String, ArrayList<String>> mapsszlor = guolv(list, maps);

			List<String> listadd = mapsszlor.get("add");
			List<String> listdelete = mapsszlor.get("delete");

			for (int i = 0; i < listdelete.size(); i++) {
				manager.deleteChatGroupMy(listdelete.get(i));
			}

			for (int i = 0; i < listadd.size(); i++) {
				if (!StringUtils.isNullOrEmpty(listadd.get(i))) {
					if (!listadd.get(i).equals("%20")) {
						getGroupNames(listadd.get(i));
					}
				}

				// The flag is set after the last request has been sent, while replies come back
				// later on their own. So a refresh follows each group-info reply that arrives
				// after this point.
				if (i == listadd.size() - 1) {
					isshuaxin = true;
				}
			}
			// Nothing to fetch, so the list is reloaded at once instead of waiting for group-info
			// replies.
			if (listadd.size() == 0) {
				isshuaxin = true;
				Message msg = new Message();
				msg.what = 0;
				Log.i("zrc", "jiexie time " + (System.currentTimeMillis() - startTime));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getgrouplistEnd(String json) {
		UtilsLog.i("tt", "getgrouplistEnd:end=====" + json);
		Log.i("zrc", "net end time " + (System.currentTimeMillis() - startTime));
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.solvivo.agent.activity.qchatlistactivity".equals(intent.getAction())) {
				// Sent by QSearchResultActivity when the user leaves it by back key or header, so
				// that both screens close together.
				finish();
			}
		}

	}

	//汉语转拼音
	public class Hanyu {
		/**
		 * Set for lowercase output, no tone marks, and ü written as the Unicode letter.
		 */
		private HanyuPinyinOutputFormat format = null;
		private String[] pinyin;

		public Hanyu() {
			format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
			pinyin = null;
		}

		/**
		 * 将单个汉字转换为全拼
		 * 
		 * @param c
		 * @return String
		 */
		public String getCharacterPinyin(char c) {
			try {
				// Holds the result of the last call; the null check below relies on this call
				// replacing it.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}

			// 如果c不是汉字，toHanyuPinyinStringArray会返回null
			if (pinyin == null)
				return null;

			// 只取一个发音，如果是多音字，仅取第一个发音
			return pinyin[0];
		}

		/**
		 * 将字符串转换为全拼
		 * 
		 * @param src
		 * @return String
		 */
		public String getStringPinyin(String src) {
			// Example: " Q群 " is trimmed, 'Q' (65) + 32 gives 'q' (97), which has no pinyin and is
			// appended as is, then 群 adds "qun", for "qqun". Only A–Z are lowercased here.
			char[] srcChar = src.trim().toCharArray();
			StringBuilder tempPinying = new StringBuilder();
			String tempPinyin = null;
			for (int i = 0; i < srcChar.length; i++) {
				char c = srcChar[i];
				if (c >= 'A' && c <= 'Z') {
					c += 32;
				}
				tempPinyin = getCharacterPinyin(c);
				// 如果temp为null，说明temp不是汉字
				if (tempPinyin == null) {
					tempPinying.append(c);
				} else {
					tempPinying.append(tempPinyin);
				}
			}
			return tempPinying.toString();
		}

	}

}
