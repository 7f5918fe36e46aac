/*
 * Lets the user pick contacts, either to start a new group chat or to add them to the existing
 * group passed in the launching intent. Contacts are loaded from the local database, sorted by the
 * first pinyin letter of their display name and shown with letter headers, while a horizontal
 * strip shows the current selection. On confirm, a batchInviteCreate or batchInvite request is
 * sent over the socket with a random message key registered on the event bus. A reply passed to
 * batchInviteCreateStart or batchInviteStart is parsed on an AsyncTask that writes the group and
 * its members to the database and builds a notice of members who failed. onPostExecute then shows
 * the outcome or opens the chat. The selection list, serverid, the dialog field and the status
 * fields are shared between the UI thread and that task.
 */
package com.solvivo.telvivel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.chatmanager.WebSocketClient;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.entity.ImChatGroupMember;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.ImContactGroup;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.telvivel.widget.HorizontalListView;
import com.solvivo.telvivel.widget.MM_FriendList_SideBar;
import com.solvivo.telvivel.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChatGroupMemberAddActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Filled only with contact groups whose name equals the fixed literal in initData; in this
	 * class it is only logged.
	 */
	private List<ImContactGroup> listGroup;
	private ListView lv_groupmembers;

	private MyFriendListAdapter myFriendAdapter;
	/**
	 * Contacts shown in the main list; after sortGroupItem, index i lines up with index i of
	 * pinyin_list.
	 */
	private List<ImContact> listMyFriend;
	/**
	 * One header letter per sorted contact ('A'..'Z' or '#'), appended by sortGroupItem and never
	 * cleared, so sortGroupItem must run only once per screen.
	 */
	private List<Character> pinyin_list = new ArrayList<Character>();

	/**
	 * The current selection. It is read by both adapters, by the two invite methods and by the
	 * header button text, so every change must be followed by notifyDataSetChanged on the adapter
	 * that shows it.
	 */
	private List<ImContact> listFriendChecked;

	private TextView tv_header_left;
	private HorizontalListView hlv_selectData;
	// 侧边栏
	private MM_FriendList_SideBar sideBar;
	private ImDbManager imDbManager;
	private SelectAdapter selectAdapter;
	/**
	 * Bitmaps keyed by string that finish() recycles and clears; it is created empty in initData.
	 */
	private Map<String, Bitmap> imagesUrl;
	/**
	 * Maps a contact name to the contact object picked in the list, so that the server's reply,
	 * which carries only names, can be turned back into full contacts for database inserts.
	 * Entries are added on selection and never removed on deselection.
	 */
	private HashMap<String, ImContact> hashMap;
	/**
	 * Names that cannot be selected: the chat partner from the intent plus every member already
	 * stored for the existing group.
	 */
	private List<String> list_names;
	/**
	 * Holds both the progress dialog and any message dialog, so onDestroy and onPostExecute act on
	 * whichever was shown last.
	 */
	private Dialog dialog;
	/**
	 * 判断是newgroup还是addgroup,true为newgroup.
	 */
	private boolean iscreate = false;
	/**
	 * Chat partner passed in the intent. It is invited together with the selection when a group is
	 * created and counts toward the selection limit.
	 */
	private String username = "";
	/**
	 * 创建群聊之前判断此群是否是存在已存在的群的signatrue. 存在:addgroup,不存在:newgroup
	 */
	private String serverid;
	/**
	 * Outcome code written by the background task and read by onPostExecute; -11 is the reset
	 * value set in onPreExecute, and -12 marks an exception while parsing.
	 */
	private int create_group_successful;
	/**
	 * Notice text built from the per-member failure states in the reply; null until the task has
	 * parsed one.
	 */
	private String tishiyu;
	/**
	 * Online state passed in the intent and stored with the chat partner's member record.
	 */
	private String online;

	/**
	 * The existing group, when present. Its serverid switches the confirm button to add mode, and
	 * its count is the base for the updated member count.
	 */
	private ImChatGroup groupinfo;

	/**
	 * initView must run first because initData and registerListeners use the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		registerListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Confirm button handler. It does nothing when no contact is selected. Once a create succeeds,
	 * the task stores the new serverid, so a later tap sends an add request to that group instead
	 * of creating another one.
	 */
	@Override
	protected void handleHeaderEventRight1(View v) {
		if (listFriendChecked.size() != 0) {
			if (StringUtils.isNullOrEmpty(serverid)) {// newgroup
				iscreate = true;
				batchInviteCreateGroup();
			} else {// addgroup
				iscreate = false;
				batchInviteGroup();
			}
		}
	}

	/**
	 * <br/>
	 * 发送 创建群聊的消息请求
	 */
	private void batchInviteCreateGroup() {
		// The progress dialog is both feedback and a gate: onPostExecute and the End callbacks
		// only act while it is showing.
		if (!isFinishing()) {
			dialog = Utils.showProcessDialog(mContext, "准备开始群聊");
		}
		String names = "";
		// The chat partner is appended to a copy of the selection so the server invites them too;
		// listFriendChecked stays as chosen, so repeating the create request does not append them again.
		List<ImContact> invitees = new ArrayList<ImContact>(listFriendChecked);
		if (!StringUtils.isNullOrEmpty(username)) {
			ImContact im = new ImContact();
			im.name = username;
			invitees.add(im);
		}
		// Joins names with commas; for example, selected "a" and "b" with partner "c" give
		// "a,b,c".
		for (int i = 0; i < invitees.size(); i++) {
			if (i == 0) {
				names = invitees.get(i).name;
			} else {
				names = names + "," + invitees.get(i).name;
			}
		}
		HashMap<String, String> map = new HashMap<String, String>();
		String messagekey = UUID.randomUUID().toString();
		map.put("command", "batchInviteCreate");
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("type", "agent");
		map.put("clienttype", "phone");
		map.put("msgContent", names);
		UtilsLog.e("tt", "----------" + names);
		// Room name is the own nickname, a space, and the first selected contact's nickname (or
		// name if empty), cut to 10 characters: "Alice" and "Bobby Lee" give "Alice Bobby Lee",
		// which becomes "Alice Bobb".
		String qunName = ChatInit.getNickname();
		if (listFriendChecked != null && listFriendChecked.size() > 0) {
			ImContact ic = listFriendChecked.get(0);
			String n = ic.nickname;
			if (StringUtils.isNullOrEmpty(n)) {
				n = ic.name;
			}
			qunName += " " + n;
			if (qunName.length() > 10) {
				qunName = qunName.substring(0, 10);
			}
		}
		map.put("message", qunName);// 房间名:自己的昵称+一个好友的昵称(超过10位截掉)
		// The handler is registered under the command and this message key before the request is
		// sent, so a reply that arrives immediately can still be matched to this screen.
		map.put("agentname", ChatInit.getNickname());
		// 注册事件总栈
		ChatManager.getInstance().geteBus().register(this, "batchInviteCreate", messagekey);
		// 发送消息
		WebSocketClient.getInstance().send(Tools.getJsonForMap(map));
	}

	/**
	 * Takes the raw reply content, wraps it in a Chat and parses it off the UI thread; a
	 * construction failure is only printed, and the progress dialog then stays open.
	 */
	public void batchInviteCreateStart(String content) {
		try {
			Chat chat = new Chat(content);
			new AsycnTaskForAddGroup().execute(chat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the failure toast only while the progress dialog is still up, so it is skipped once
	 * onPostExecute has already dismissed it.
	 */
	public void batchInviteCreateEnd(String content) {
		Log.e("aaaa", "end=====" + content);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			Utils.toast(mContext, "创建群聊失败，请检查你的网络设置");
		}
	}

	/**
	 * <br/>
	 * 发送 添加成员进群聊的消息请求
	 */
	private void batchInviteGroup() {
		// Add-to-existing-group request: same shape as the create request, but only the selected
		// names are sent and the message field carries the group's serverid.
		if (!isFinishing()) {
			dialog = Utils.showProcessDialog(mContext, "准备开始群聊");
		}
		String names = "";
		for (int i = 0; i < listFriendChecked.size(); i++) {
			if (i == 0) {
				names = listFriendChecked.get(i).name;
			} else {
				names = names + "," + listFriendChecked.get(i).name;
			}
		}
		HashMap<String, String> map = new HashMap<String, String>();
		String messagekey = UUID.randomUUID().toString();
		map.put("command", "batchInvite");
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());
		map.put("type", "agent");
		map.put("clienttype", "phone");
		map.put("msgContent", names);
		UtilsLog.e("tt", "----------" + names);
		map.put("message", serverid);
		map.put("agentname", ChatInit.getNickname());
		// 注册事件总栈
		ChatManager.getInstance().geteBus().register(this, "batchInvite", messagekey);
		// 发送消息
		TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
	}

	/**
	 * Same parsing task as the create reply; serverid is already set here, so the task takes its
	 * add-members branch.
	 */
	public void batchInviteStart(String content) {
		try {
			Chat chat = new Chat(content);
			new AsycnTaskForAddGroup().execute(chat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void batchInviteEnd(String content) {
		Log.e("aaaa", "end=====" + content);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			Utils.toast(mContext, "创建群聊失败，请检查你的网络设置");
		}
	}

	/**
	 * Wires the two lists. The bottom strip removes by position, and the main list toggles a
	 * contact unless its name is in list_names.
	 */
	protected void registerListeners() {
		hlv_selectData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The contact is read before removal because the position becomes invalid
				// afterwards.
				ImContact icm = listFriendChecked.get(position);
				listFriendChecked.remove(position);
				selectAdapter.notifyDataSetChanged();
				// decreaseChecked removes from the same selection list again, which is a no-op
				// after the first removal, and it refreshes the main list so the row loses its
				// checked icon.
				for (int i = 0; i < listMyFriend.size(); i++) {
					if (listMyFriend.get(i).equals(icm)) {
						myFriendAdapter.decreaseChecked(icm);
					}
				}
				changeHeaderText();
			}
		});
		lv_groupmembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Existing members and the chat partner are ignored, so they cannot be deselected
				// or added twice.
				if (!list_names.contains(listMyFriend.get(position).name)) {
					if (myFriendAdapter.getAllChecked().contains(listMyFriend.get(position))) {
						myFriendAdapter.decreaseChecked(listMyFriend.get(position));
					} else {
						myFriendAdapter.increaseChecked(listMyFriend.get(position));
						// The contact is recorded even if increaseChecked refused it at the limit;
						// the map is only used to look up names that come back from the server.
						hashMap.put(listMyFriend.get(position).name, listMyFriend.get(position));
					}
					myFriendAdapter.updatePositionView(parent, view, position, listMyFriend.get(position));
					selectAdapter.notifyDataSetChanged();
					changeHeaderText();
				}
			}
		});
	}

	/**
	 * Reads the intent extras, builds the list of names that cannot be picked, loads and sorts the
	 * contacts, and attaches both adapters.
	 */
	private void initData() {
		if (imDbManager == null) {
			imDbManager = new ImDbManager(mContext);
		}
		Intent intent = getIntent();
		if (intent != null) {
			// hashMap is only created when an intent exists; the click listener assumes it is
			// non-null.
			hashMap = new HashMap<String, ImContact>();
			groupinfo = (ImChatGroup) intent.getSerializableExtra("groupinfo");
			username = intent.getStringExtra("username");
			online = intent.getStringExtra("onLine");
		}
		if (list_names == null) {
			list_names = new ArrayList<String>();
		}
		if (!StringUtils.isNullOrEmpty(username)) {
			list_names.add(username);
		}
		if (listGroup == null) {
			listGroup = new ArrayList<ImContactGroup>();
		}
		if (listMyFriend == null) {
			listMyFriend = new ArrayList<ImContact>();
		}
		// For an existing group, every member name stored locally for its serverid joins
		// list_names, so those rows show as checked and cannot be toggled.
		if (groupinfo != null) {
			serverid = groupinfo.serverid;
			HashMap<String, ImChatGroupMember> maps = imDbManager.getMapChatgroupMember(serverid);
			for (Iterator<String> iterator = maps.keySet().iterator(); iterator.hasNext();) {
				String name = iterator.next();
				list_names.add(name);
			}
		}
		List<ImContactGroup> iogroups = imDbManager.getListContactGroup();
		for (ImContactGroup imcg : iogroups) {
			if ("我的好友".equals(imcg.name)) {
				listGroup.add(imcg);
			}
		}
		if (listFriendChecked == null) {
			listFriendChecked = new ArrayList<ImContact>();
		}
		sideBar.setListView(lv_groupmembers);
		// The adapter is first bound to the empty list; updateData below swaps in the loaded,
		// sorted list together with its letter list.
		myFriendAdapter = new MyFriendListAdapter(mContext, listMyFriend, pinyin_list);
		lv_groupmembers.setAdapter(myFriendAdapter);
		listMyFriend = imDbManager.getListContact();
		// Sorting also fills pinyin_list, so it must happen before updateData hands both lists to
		// the adapter.
		sortGroupItem(listMyFriend);
		myFriendAdapter.updateData(listMyFriend, pinyin_list);
		UtilsLog.i("info", "listGroup" + listGroup.size());
		if (imagesUrl == null) {
			imagesUrl = new HashMap<String, Bitmap>();
		}
		selectAdapter = new SelectAdapter();
		hlv_selectData.setAdapter(selectAdapter);
	}

	/**
	 * Shows the selection count on the confirm button, for example "确定(3)" with three contacts
	 * selected, or the plain label when none are selected.
	 */
	private void changeHeaderText() {
		if (listFriendChecked != null && listFriendChecked.size() > 0) {
			setRight1("确定(" + listFriendChecked.size() + ")");
		} else {
			setRight1("确定");
		}
	}

	private void initView() {
		// requestWindowFeature must be called before the content view is set, so it comes before
		// setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.telvivel_groupmemberadd_h_layout);
		setLeft("返回");
		setRight1("确定");
		setTitle("选择联系人");
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		lv_groupmembers = (ListView) findViewById(R.id.elv_groupmembers);
		hlv_selectData = (HorizontalListView) findViewById(R.id.hlv_bottom);
		sideBar = (MM_FriendList_SideBar) findViewById(R.id.sideBar);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// The side bar is sized to the default display height minus 100 pixels.
		sideBar.setSize(height - 100);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	public void showDialog(String message) {
		showDialog_1btn("提示", message);
	}

	/**
	 * All dialog helpers store their dialog in the shared field, replacing any earlier reference,
	 * including the progress dialog.
	 */
	public void showDialog_1btn(String title, String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		dialog = builder.setTitle(title).setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	/**
	 * Used after adding members to an existing group: the screen closes only when the notice is
	 * acknowledged.
	 */
	public void showDialogAndFinish(String message) {
		dialog = new SolvivoDialog.Builder(this).setTitle("提示").setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).create();
		dialog.show();
	}

	/**
	 * Used after creating a group with failures to report: on acknowledge it opens the chat screen
	 * for the new serverid and closes this one.
	 */
	public void showDialogAndSwitch(String message) {
		dialog = new SolvivoDialog.Builder(this).setTitle("提示").setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("group_id", serverid);
				startActivity(intent);
				finish();
			}
		}).create();
		dialog.show();
	}

	public void showDialog_2btn(String title, String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		dialog = builder.setTitle(title).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	/**
	 * Contact list adapter. The contact list and letter list are parallel, and each row's checked
	 * state is read live from listFriendChecked and list_names.
	 */
	private class MyFriendListAdapter extends BaseAdapter implements SectionIndexer {

		private List<ImContact> list;
		private List<Character> en_list;
		/**
		 * Row views keyed by their toString, which includes the object's identity hash, so
		 * updatePositionView can find the row showing a given contact when it has no view.
		 */
		private HashMap<String, View> mapViews = new HashMap<String, View>();

		public MyFriendListAdapter(Context context, List<ImContact> lst, List<Character> en_list) {
			list = lst;
			this.en_list = en_list;
		}

		public void updateData(List<ImContact> lst, List<Character> en_list) {
			list = lst;
			this.en_list = en_list;
			notifyDataSetChanged();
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

		/**
		 * Rebinds a single row. With a view it rebinds that view in place; without one it searches
		 * the known rows for the one whose holder shows this contact, then drops the entry, which
		 * getView puts back under the same key.
		 */
		public void updatePositionView(ViewGroup parent, View v, int position, ImContact imc) {
			if (v != null) {
				getView(position, v, parent);
			} else {
				// 在已创建的条目视图中查找显示该联系人的视图
				String keyValue = null;
				View view = null;
				for (Map.Entry<String, View> entry : mapViews.entrySet()) {
					if (imc.equals(((ChildViewHolder) entry.getValue().getTag()).tagIC)) {
						keyValue = entry.getKey();
						view = entry.getValue();
					}
				}
				if (!StringUtils.isNullOrEmpty(keyValue)) {
					mapViews.remove(keyValue);
					getView(position, view, parent);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImContact imCantact = list.get(position);
			// A fresh holder is used only for a newly inflated view; a recycled view reuses its
			// own holder from the tag.
			ChildViewHolder childViewHolder = new ChildViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.telvivel_groupmemberadd_item_layout, null);
				childViewHolder.ll_head = (LinearLayout) convertView.findViewById(R.id.item_head);
				childViewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
				childViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
				childViewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
				childViewHolder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}
			// A header is shown on the first row and wherever the letter differs from the previous
			// row; letters [A, A, B] give headers at rows 0 and 2.
			if (position == 0) {
				childViewHolder.tv_head.setText("" + String.valueOf(en_list.get(position)));
				childViewHolder.ll_head.setVisibility(View.VISIBLE);
			} else {
				if (en_list.get(position).equals(en_list.get(position - 1))) {
					childViewHolder.ll_head.setVisibility(View.GONE);
				} else {
					childViewHolder.tv_head.setText("" + String.valueOf(en_list.get(position)));
					childViewHolder.ll_head.setVisibility(View.VISIBLE);
				}
			}
			// Display name fallback order is TrueName, nickname, SolvivoName, then name. If all
			// are empty, a recycled view keeps its old text.
			if (!StringUtils.isNullOrEmpty(imCantact.TrueName)) {
				childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.TrueName));
			} else if (!StringUtils.isNullOrEmpty(imCantact.nickname)) {
				childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.nickname));
			} else if (!StringUtils.isNullOrEmpty(imCantact.SolvivoName)) {
				childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.SolvivoName));
			} else if (!StringUtils.isNullOrEmpty(imCantact.name)) {
				childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.name));
			}
			if (!StringUtils.isNullOrEmpty(imCantact.potrait)) {
				ImageUtils.setImage(imCantact.potrait, R.drawable.telvivel_user_avater_default, childViewHolder.iv_left_icon);
			} else if (!StringUtils.isNullOrEmpty(imCantact.photourl)) {
				ImageUtils.setImage(imCantact.photourl, R.drawable.telvivel_user_avater_default, childViewHolder.iv_left_icon);
			} else if (!StringUtils.isNullOrEmpty(imCantact.LogoUrl)) {
				ImageUtils.setImage(imCantact.LogoUrl, R.drawable.telvivel_user_avater_default, childViewHolder.iv_left_icon);
			} else {
				childViewHolder.iv_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.telvivel_user_avater_default));
			}
			// The checked icon covers both the new selection and existing members, so existing
			// members look selected without being in listFriendChecked.
			if (listFriendChecked.contains(imCantact) || list_names.contains(imCantact.name)) {
				childViewHolder.iv_added.setImageDrawable(getResources().getDrawable(R.drawable.telvivel_gma_child_c));
			} else {
				childViewHolder.iv_added.setImageDrawable(getResources().getDrawable(R.drawable.telvivel_gma_child_n));
			}
			// Recording the shown contact in the holder is what lets updatePositionView match rows
			// to contacts.
			childViewHolder.tagIC = imCantact;
			convertView.setTag(childViewHolder);
			mapViews.put(convertView.toString(), convertView);
			return convertView;
		}

		public void increaseChecked(ImContact id) {
			// The limit is 20 invitees. When a chat partner is present it is sent along with the
			// selection, so only 19 may be picked: 19 selected plus the partner makes 20 names.
			int limit_20 = 20;
			if (username != null) {
				limit_20 = 19;
			}
			if (listFriendChecked.size() < limit_20) {
				listFriendChecked.add(id);
			} else {
				showDialog(getResources().getString(R.string.telvivel_group_add_20_limit));
			}
		}

		/**
		 * Removal uses ImContact.equals; the main list is refreshed so its checked icons update.
		 */
		public void decreaseChecked(ImContact id) {
			listFriendChecked.remove(id);
			notifyDataSetChanged();
		}

		public List<ImContact> getAllChecked() {
			return listFriendChecked;
		}

		/**
		 * The argument is treated as a character code: it returns the first row whose letter is
		 * that character, for example 'C' (67) to the first C row, and returns -1 if none.
		 */
		@Override
		public int getPositionForSection(int position) {
			char c = (char) position;
			if (en_list.contains(c)) {
				Utils.toast(mContext, "" + c);
				return en_list.indexOf(c);
			} else {
				return -1;
			}
		}

		/**
		 * Section lookup is only supported in the letter-to-row direction; these two methods
		 * return fixed values.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * Bottom strip adapter backed directly by listFriendChecked, so its count follows every add
	 * and remove as soon as it is notified.
	 */
	class SelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listFriendChecked.size();
		}

		@Override
		public Object getItem(int position) {
			return listFriendChecked.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GHolder holder = null;
			if (convertView == null) {
				holder = new GHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.telvivel_group_bottom_item, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_ico);
				convertView.setTag(holder);
			} else {
				holder = (GHolder) convertView.getTag();
			}
			// Avatar source order is potrait, photourl, LogoUrl, then the default drawable, the
			// same order as in the main list rows.
			ImContact imc = listFriendChecked.get(position);
			UtilsLog.i("info", "==" + position);
			if (!StringUtils.isNullOrEmpty(imc.potrait)) {
				ImageUtils.setImage(imc.potrait, R.drawable.telvivel_user_avater_default, holder.iv);
			} else if (!StringUtils.isNullOrEmpty(imc.photourl)) {
				ImageUtils.setImage(imc.photourl, R.drawable.telvivel_user_avater_default, holder.iv);
			} else if (!StringUtils.isNullOrEmpty(imc.LogoUrl)) {
				ImageUtils.setImage(imc.LogoUrl, R.drawable.telvivel_user_avater_default, holder.iv);
			} else {
				holder.iv.setImageDrawable(getResources().getDrawable(R.drawable.telvivel_user_avater_default));
			}
			return convertView;
		}
	}

	class GHolder {
		ImageView iv;
	}

	/**
	 * Row holder for the contact list; tagIC links the view back to the contact it shows.
	 */
	public class ChildViewHolder {
		LinearLayout ll_head;
		TextView tv_head;
		TextView tv_menu_child;
		ImageView iv_added;
		ImageView iv_left_icon;
		ImContact tagIC;
	}

	/**
	 * Recycles any cached bitmaps before the activity closes. Keys are copied first so entries can
	 * be removed without modifying the map while iterating over it.
	 */
	@Override
	public void finish() {
		if (imagesUrl.size() > 0) {
			Iterator<Map.Entry<String, Bitmap>> iterator = imagesUrl.entrySet().iterator();
			List<String> list = new ArrayList<String>();
			while (iterator.hasNext()) {
				Map.Entry<String, Bitmap> entry = iterator.next();
				list.add(entry.getKey());
			}
			for (String s : list) {
				imagesUrl.get(s).recycle();
				imagesUrl.remove(s);
			}
			System.gc();
		}
		super.finish();
	}

	/**
	 * 按拼音首字母排序,并生成对应的首字母列表
	 */
	private void sortGroupItem(List<ImContact> list_member) {
		// Drops contacts with an empty name, then sorts by the first letter of the pinyin of the
		// nickname (or the name when the nickname is empty), and appends one header letter per
		// remaining contact to pinyin_list.
		if (list_member != null && list_member.size() > 0) {
			// The removal uses the iterator, so deleting during the pass does not throw a
			// concurrent modification error.
			for (Iterator<ImContact> iterator = list_member.iterator(); iterator.hasNext();) {
				ImContact im = iterator.next();
				if (StringUtils.isNullOrEmpty(im.name)) {
					iterator.remove();
				}
			}
			// Only the first letter is compared, through getApla, and Collections.sort is stable,
			// so contacts with the same letter keep their database order. "#" (0x23) sorts before
			// "A", so non-letter names come first.
			Collections.sort(list_member, new Comparator<ImContact>() {
				@Override
				public int compare(ImContact lhs, ImContact rhs) {
					if (!StringUtils.isNullOrEmpty(lhs.nickname)) {
						if (!StringUtils.isNullOrEmpty(rhs.nickname)) {
							return getApla(StringUtils.deleteMH(getPinyin(lhs.nickname)).toUpperCase()).compareTo(
									getApla(StringUtils.deleteMH(getPinyin(rhs.nickname)).toUpperCase()));
						} else {
							return getApla(StringUtils.deleteMH(getPinyin(lhs.nickname)).toUpperCase()).compareTo(
									getApla(StringUtils.deleteMH(getPinyin(rhs.name)).toUpperCase()));
						}
					} else {
						if (!StringUtils.isNullOrEmpty(rhs.nickname)) {
							return getApla(StringUtils.deleteMH(getPinyin(lhs.name)).toUpperCase()).compareTo(
									getApla(StringUtils.deleteMH(getPinyin(rhs.nickname)).toUpperCase()));
						} else {
							return getApla(StringUtils.deleteMH(getPinyin(lhs.name)).toUpperCase()).compareTo(
									getApla(StringUtils.deleteMH(getPinyin(rhs.name)).toUpperCase()));
						}
					}
				}
			});
		}
		if (list_member != null) {
			for (ImContact member : list_member) {
				if (!StringUtils.isNullOrEmpty(member.name)) {
					if (!StringUtils.isNullOrEmpty(member.nickname)) {
						// For example, nickname "张三" becomes "zhangsan", then "ZHANGSAN", giving
						// 'Z'; a name starting with a digit gives '#'.
						Character temp = getPinyin(StringUtils.deleteMH(member.nickname)).toUpperCase().charAt(0);
						if (temp > 'Z' || temp < 'A') {
							temp = '#';
						}
						pinyin_list.add(temp);
					} else {
						Character temp = getPinyin(StringUtils.deleteMH(member.name)).toUpperCase().charAt(0);
						if (temp > 'Z' || temp < 'A') {
							temp = '#';
						}
						pinyin_list.add(temp);
					}
				}
			}
		}
	}

	/**
	 * Returns the upper-cased first non-blank character if it is an ASCII letter, otherwise "#";
	 * null or blank input also gives "#".
	 */
	private String getApla(String str) {
		String apla = "#";
		if ((null == str) || (0 == str.trim().length())) {
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]{1}");
			Matcher m = pattern.matcher("" + c);
			if (m.find()) {
				apla = (("" + c).toUpperCase());
			}
		}
		return apla;
	}

	/**
	 * Converts each character to its toneless pinyin and keeps characters that have none as they
	 * are, so "a张" becomes "azhang". A null argument throws.
	 */
	public static String getPinyin(String chinese) {
		StringBuilder pybf = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < chinese.length(); i++) {
			String tempPinyin = getCharacterPinyin(chinese.charAt(i), format);
			if (tempPinyin == null) {
				// 如果不能转化,则直接取该字符
				pybf.append(chinese.charAt(i));
			} else {
				pybf.append(tempPinyin);
			}
		}
		return pybf.toString();
	}

	/**
	 * For a character with several readings, only the first reading returned by pinyin4j is used;
	 * characters without a reading return null.
	 */
	public static String getCharacterPinyin(char c, HanyuPinyinOutputFormat format) {

		String[] pinyin = null;
		try {
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (pinyin == null)
			return null;

		return pinyin[0];
	}

	/**
	 * Parses a server reply for both the create and the add request. It writes groups and members
	 * to the database in the background, then reports the outcome on the UI thread.
	 */
	public class AsycnTaskForAddGroup extends AsyncTask<Chat, Void, Void> {
		/**
		 * Members reported as added in add mode; onPostExecute adds this to the group's stored
		 * count.
		 */
		private int addCount;

		@Override
		protected Void doInBackground(Chat... params) {
			try {
				// chat.message: 群名,状态,serverid; chat.msgContent: 成员名,显示名,状态(;下一个成员)
				Chat chat = params[0];
				// An empty serverid means a create reply. After a successful create it holds the
				// new group's id, which sends later replies into the add branch.
				if (StringUtils.isNullOrEmpty(serverid)) {
					String[] groupInfo = chat.message.split(",");
					ImChatGroup imChatGroup = new ImChatGroup();
					// A non-numeric status throws and is caught below, leaving the outcome at -12.
					switch (Integer.valueOf(groupInfo[1])) {
					case 0:// 创建群聊失败
						create_group_successful = 0;
						break;
					case 1:// 创建群成功
						imChatGroup.name = groupInfo[0];
						imChatGroup.serverid = groupInfo[2];
						serverid = imChatGroup.serverid;
						imChatGroup.grouphost_agentid = ChatInit.getImusername();
						try {
							String[] members = chat.msgContent.split(";");
							UtilsLog.e("tt", "----------" + members.length);
							// The first count is the number of reported members plus one for the
							// user, for example 3 for "a,A,1;b,B,2". It is then replaced by the
							// real count below.
							imChatGroup.count = "" + (members.length + 1);
							imChatGroup.notifyState = "1";
							imDbManager.insertChatGroup(imChatGroup);
							// Starts at 1 for the current user, who is inserted as a member right
							// after.
							int count = 1;
							imDbManager.insertChatGroupMember(new ImChatGroupMember(ChatInit.getUserInfo(), "1", serverid));
							// The chat partner is stored even if the database has no contact for
							// that name, using a minimal contact built from the name.
							if (username != null) {
								UtilsLog.e("xyxyxyxyx", "" + username);
								ImContact contact = imDbManager.getContact(username);
								UtilsLog.e("duoduo", "agentname:" + contact);
								if (contact == null) {
									contact = new ImContact();
									contact.imusername = username;
									contact.username = username;
								}
								ImChatGroupMember imChatGroupMember = new ImChatGroupMember(contact, username, online, serverid);
								imDbManager.insertChatGroupMember(imChatGroupMember);
							}
							// Only members with state 1 are stored and counted. With "a,A,1;b,B,2"
							// the final count is 2: the user plus "a".
							for (int i = 0; i < members.length; i++) {
								String[] info = members[i].split(",");
								if ("1".equals(info[2])) {// 成功的才添加入库
									// hashMap is keyed by the names of the selected contacts; the
									// chat partner, sent by name alone, is not in it and was stored
									// above, so it is only counted.
									if (!info[0].equals(username)) {
										imDbManager.insertChatGroupMember(new ImChatGroupMember(hashMap.get(info[0]), serverid));
									}
									count++;
								}
							}
							imDbManager.updateChatGroupCount(count + "", serverid);
						} catch (Exception e) {
							UtilsLog.e("tt", "------info----members------" + e);
						}
						// This inner catch keeps a database or parsing failure from blocking
						// success, so the group is still reported as created.
						create_group_successful = 1;
						UtilsLog.e("info", "chat.msgContent==" + chat.msgContent);
						// Groups failed members by state and lists each by display name, falling
						// back to the user name, with a per-state explanation appended; for
						// example "b,B,2" yields "B" followed by the full-group text.
						String[] userInfo = chat.msgContent.split(";");
						StringBuffer sb1 = new StringBuffer();// -1,
						StringBuffer sb2 = new StringBuffer();// 2,
						StringBuffer sb3 = new StringBuffer();// 3,
						StringBuffer sb5 = new StringBuffer();// 5,

						for (int j = 0; j < userInfo.length; j++) {
							String[] stateInfo = userInfo[j].split(",");
							UtilsLog.e("info", stateInfo[0] + "---" + stateInfo[1] + "---" + stateInfo[2]);
							switch (Integer.valueOf(stateInfo[2])) {
							case -1:
								if (!StringUtils.isNullOrEmpty(stateInfo[1])) {
									sb1.append(stateInfo[1]).append(",");
								} else {
									if (!StringUtils.isNullOrEmpty(stateInfo[0])) {
										sb1.append(stateInfo[0]).append(",");
									}
								}
								break;
							case 2:
								if (!StringUtils.isNullOrEmpty(stateInfo[1])) {
									sb2.append(stateInfo[1]).append(",");
								} else {
									if (!StringUtils.isNullOrEmpty(stateInfo[0])) {
										sb2.append(stateInfo[0]).append(",");
									}
								}
								break;
							case 3:
								if (!StringUtils.isNullOrEmpty(stateInfo[1])) {
									sb3.append(stateInfo[1]).append(",");
								} else {
									if (!StringUtils.isNullOrEmpty(stateInfo[0])) {
										sb3.append(stateInfo[0]).append(",");
									}
								}
								break;
							case 5:
								if (!StringUtils.isNullOrEmpty(stateInfo[1])) {
									sb5.append(stateInfo[1]).append(",");
								} else {
									if (!StringUtils.isNullOrEmpty(stateInfo[0])) {
										sb5.append(stateInfo[0]).append(",");
									}
								}
								break;
							default:
								break;
							}
						}
						if (sb1.length() > 0) {
							// Removes only the trailing comma left by the last append before the
							// suffix is added.
							if (sb1.lastIndexOf(",") == sb1.length() - 1) {
								sb1.deleteCharAt(sb1.lastIndexOf(","));
							}
							sb1.append("因未知原因添加失败.");
						}
						if (sb2.length() > 0) {
							if (sb2.lastIndexOf(",") == sb2.length() - 1) {
								sb2.deleteCharAt(sb2.lastIndexOf(","));
							}
							sb2.append("因本群已满添加失败.");
						}
						if (sb3.length() > 0) {
							UtilsLog.e("info", sb3.lastIndexOf(",") + "====" + sb3.length());
							if (sb3.lastIndexOf(",") == sb3.length() - 1) {
								sb3.deleteCharAt(sb3.lastIndexOf(","));
							}
							sb3.append("加入的群已满,不能再被邀请加入群.");
						}
						if (sb5.length() > 0) {
							UtilsLog.e("info", sb5.lastIndexOf(",") + "====" + sb5.length());
							if (sb5.lastIndexOf(",") == sb5.length() - 1) {
								sb5.deleteCharAt(sb5.lastIndexOf(","));
							}
							sb5.append("已加入该群.");
						}
						// Create-mode notice order is states 5, 3, 2, -1; states without entries
						// contribute empty strings, so tishiyu may be "".
						tishiyu = sb5.toString() + sb3.toString() + sb2.toString() + sb1.toString();
						break;
					case 2:// 群发送给个数超过4
						create_group_successful = 2;
						break;
					case 3:
						create_group_successful = 3;
						break;
					default:
						break;
					}
				} else {
					UtilsLog.e("info", "chat.msgContent==" + chat.msgContent);
					// Add-mode reply: the outcome becomes 1 as soon as any member succeeds. If
					// none does, it stays at -11 and onPostExecute shows only the notice.
					String[] userInfo = chat.msgContent.split(";");
					StringBuffer sb1 = new StringBuffer();// -1,
					StringBuffer sb2 = new StringBuffer();// 2,
					StringBuffer sb3 = new StringBuffer();// 3,
					StringBuffer sb4 = new StringBuffer();// 4,
					StringBuffer sb5 = new StringBuffer();// 5,
					for (int i = 0; i < userInfo.length; i++) {
						String[] stateInfo = userInfo[i].split(",");
						UtilsLog.e("info", stateInfo[0] + "---" + stateInfo[1] + "---" + stateInfo[2]);
						switch (Integer.valueOf(stateInfo[2])) {
						case -1:// 添加失败
							if (!StringUtils.isNullOrEmpty(stateInfo[1])) {
								sb1.append(stateInfo[1]).append(",");
							} else {
								if (!StringUtils.isNullOrEmpty(stateInfo[0])) {
									sb1.append(stateInfo[0]).append(",");
								}
							}
							break;
						case 1:// 添加成功
							create_group_successful = 1;
							addCount++;
							// Successful members are looked up by name in hashMap, which was
							// filled when they were picked in the list.
							imDbManager.insertChatGroupMember(new ImChatGroupMember(hashMap.get(stateInfo[0]), serverid));
							break;
						case 2:// 群已满
							if (!StringUtils.isNullOrEmpty(stateInfo[1])) {
								sb2.append(stateInfo[1]).append(",");
							} else {
								if (!StringUtils.isNullOrEmpty(stateInfo[0])) {
									sb2.append(stateInfo[0]).append(",");
								}
							}
							break;
						case 3:// 加入的群已满
							if (!StringUtils.isNullOrEmpty(stateInfo[1])) {
								sb3.append(stateInfo[1]).append(",");
							} else {
								if (!StringUtils.isNullOrEmpty(stateInfo[0])) {
									sb3.append(stateInfo[0]).append(",");
								}
							}
							break;
						case 4:// 群不存在
							// The missing-group text is appended once per member reported with
							// state 4.
							sb4.append("该群不存在.");
							break;
						case 5:// 已加入该群
							if (!StringUtils.isNullOrEmpty(stateInfo[1])) {
								sb5.append(stateInfo[1]).append(",");
							} else {
								if (!StringUtils.isNullOrEmpty(stateInfo[0])) {
									sb5.append(stateInfo[0]).append(",");
								}
							}
							break;
						default:
							break;
						}
					}
					if (sb1.length() > 0) {
						if (sb1.lastIndexOf(",") == sb1.length() - 1) {
							sb1 = sb1.deleteCharAt(sb1.lastIndexOf(","));
						}
						sb1.append("因未知原因添加失败.");
					}
					if (sb2.length() > 0) {
						if (sb2.lastIndexOf(",") == sb2.length() - 1) {
							sb2 = sb2.deleteCharAt(sb2.lastIndexOf(","));
						}
						sb2.append("因本群已满添加失败.");
					}
					if (sb3.length() > 0) {
						UtilsLog.e("info", sb3.lastIndexOf(",") + "====" + sb3.length());
						if (sb3.lastIndexOf(",") == sb3.length() - 1) {
							sb3 = sb3.deleteCharAt(sb3.lastIndexOf(","));
						}
						sb3.append("加入的群已满,不能再被邀请加入群.");
					}
					if (sb5.length() > 0) {
						UtilsLog.e("info", sb5.lastIndexOf(",") + "====" + sb5.length());
						if (sb5.lastIndexOf(",") == sb5.length() - 1) {
							sb5 = sb5.deleteCharAt(sb5.lastIndexOf(","));
						}
						sb5.append("已加入该群");
					}
					// Add-mode notice order is states 3, 2, -1, 4, 5.
					tishiyu = sb3.toString() + sb2.toString() + sb1.toString() + sb4.toString() + sb5.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				UtilsLog.e("exception_err_info", "create_group_successful = -12---" + e.getMessage());
				create_group_successful = -12;
			}
			return null;
		}

		/**
		 * Runs only while the progress dialog is showing. If another dialog has replaced it in the
		 * field, or it was already dismissed, the result is dropped.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			UtilsLog.i("info", "******" + tishiyu);
			switch (create_group_successful) {
			case -1:// 添加失败
				showDialog(getResources().getString(R.string.telvivel_group_add_fail));
				break;
			case 0:// 创建群聊失败
				showDialog(getResources().getString(R.string.telvivel_group_create_fail));
				break;
			case 1:// 成功
				if (iscreate) {// newgroup
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("group_id", serverid);
					// After a create with failures, the chat opens only after the notice is
					// acknowledged; otherwise it opens at once.
					if (!StringUtils.isNullOrEmpty(tishiyu)) {
						showDialogAndSwitch(tishiyu);
					} else {
						startActivity(intent);
						finish();
					}
				} else {// addgroup
					// The outcome code is returned as the activity result. The group count is
					// updated off the UI thread as the old count plus addCount; for example "5"
					// plus 2 added stores "7", and a non-numeric count is only printed.
					setResult(create_group_successful);
					new Thread() {
						@Override
						public void run() {
							if (groupinfo != null) {
								try {
									int groupCount = Integer.parseInt(groupinfo.count);
									imDbManager.updateChatGroupCount(addCount + groupCount + "", groupinfo.serverid);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
					// tishiyu is a string here because the add branch always assigns it when no
					// exception occurred.
					if (tishiyu.length() > 0) {
						showDialogAndFinish(tishiyu);
					} else {
						finish();
					}
				}
				break;
			// State 2 means a different limit in each mode, so the message is chosen by iscreate.
			case 2:
				showDialog(iscreate ? getResources().getString(R.string.telvivel_group_create_4_limit) : getResources()
						.getString(R.string.telvivel_group_add_300_limit));
				break;
			case 3:
				showDialog(getResources().getString(R.string.telvivel_group_create_20_limit));
				break;
			// -11 means no member was added in add mode; only the built notice, if any, is shown.
			case -11:
				if (!StringUtils.isNullOrEmpty(tishiyu) && tishiyu.length() > 0) {
					showDialog(tishiyu);
				}
				break;
			default:
				break;
			}
			}
		}

		/**
		 * Resets the shared outcome fields before each run so that values from an earlier reply
		 * cannot leak into this one.
		 */
		@Override
		protected void onPreExecute() {
			create_group_successful = -11;
			addCount = 0;
			tishiyu = null;
			super.onPreExecute();
		}
	}

	/**
	 * Simple holder of contact-style fields with a bitmap icon.
	 */
	public class Friendtest {

		public String name;
		public String company;
		public String status;
		public String gender;
		public Bitmap ico;
		public String imgURL;

		public Friendtest() {
		}

		/**
		 * The icon is always decoded from a bundled drawable; the URL is only stored.
		 */
		public Friendtest(String imageUrl) {
			imgURL = imageUrl;
			ico = BitmapFactory.decodeResource(getResources(), R.drawable.telvivel_agent_icon);
		}
	}
}
