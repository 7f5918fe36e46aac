/*
 * Shows the user's contacts in a ListView sorted by the pinyin of each display name, with a side
 * letter bar that jumps to the first row of a letter. On each resume, getFriendList reads chat
 * groups and contacts from the local IM database, sorts the contacts, rebuilds the parallel
 * header-letter list pinyin_list, and posts MESSAGE_OK so myHandler pushes both lists into the
 * adapter. When the sync service is not running, getUsernames sends a getbuddyV2 request.
 * getbuddyV2Start parses the reply, guolvContact diffs it against the database into "add" and
 * "delete" name lists, and AsycnTaskForBatchImContactN fetches details for new names and writes or
 * removes rows. listMyFriend and pinyin_list are read by the same row index, so they must keep
 * matching order.
 */
package com.solvivo.telvivel.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.ImContactGroup;
import com.solvivo.telvivel.entity.QueryResult;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.telvivel.widget.MM_FriendList_SideBar_V2;
import com.solvivo.telvivel.widget.MenuHorizontalScrollView;
import com.solvivo.telvivel.widget.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("HandlerLeak")
public class ChatCustomerListActivity extends BaseActivity
{

	private static final String TAG = "ChatCustomerListActivity";
	private static final int MESSAGE_OK = 0;
	HashMap<String, ImContact> maps;
	private ImDbManager imDbManager;
	public static int onlineCount = 0;
	private LinearLayout ll_menu;
	private long _id = 1000000000;
	/**
	 * Number of contacts read from the database by the last getFriendList; it is only logged.
	 */
	private int sumCount = 0;

	private Context mContext;
	/**
	 * Count of chat groups with a usable serverid, shown in tv_group_mount when MESSAGE_OK is
	 * handled.
	 */
	private int groupMount;
	/**
	 * The nested contact lists last passed to initializeData; onResume checks its size to choose
	 * between the local-only branch and a server request.
	 */
	private List<List<ImContact>> child;
	private OnClickListener onClickListener;
	private RelativeLayout rl_parent;
	private TextView tv_divider2;
	private TextView tv_divider3;
	private TextView tv_group_mount;
	/**
	 * Contacts on screen, in sorted order. getFriendList replaces this reference with a new list,
	 * so the adapter must be given the new one, either through updateData or by building a new
	 * adapter.
	 */
	private List<ImContact> listMyFriend = new ArrayList<ImContact>();
	private LinearLayout ll_jiugong;
	private ListView elv_haoyou_menu;
	private RelativeLayout rl_function_icon_bg2;
	private RelativeLayout rl_function_tongshi;
	private TextView tv_nodata_search;

	/**
	 * Separate database manager used for writes during server sync, while imDbManager serves reads
	 * and group setup.
	 */
	private ImDbManager manager;
	/**
	 * One header letter per row of listMyFriend at the same index: 'A' to 'Z', or '#' for anything
	 * else.
	 */
	private List<Character> pinyin_list = new ArrayList<Character>();
	private MM_FriendList_SideBar_V2 sideBar;
	private TextView midLetterTextView;
	/* 全部更新使用 */
	Handler myHandler = new Handler()
	{
		// The no-argument Handler binds to the looper of the thread that builds the activity,
		// which is the main thread, so the adapter refresh runs on the UI thread after
		// getFriendList has replaced both lists.
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case MESSAGE_OK:
					myFriendAdapter.updateData(listMyFriend, pinyin_list);
					tv_group_mount.setText(""+groupMount);
					break;
			}
			super.handleMessage(msg);
		}
	};
	private MyFriendAdapter myFriendAdapter; // 这个是通讯录

	private String currentAdapter;
	private int activeWindowId;
	/**
	 * Progress dialog that is dismissed after a reload and when the activity is destroyed; nothing
	 * shown here creates it.
	 */
	private Dialog dialog;
	private List<Long> _ids;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// initView must run first: it creates the adapter and side bar. initData then builds
		// onClickListener, which registerOnclickListener attaches; in any other order a null
		// listener would be registered.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.telvivel_chat_customer_list);
		initView();
		initData();
		registerOnclickListener();
	}

	public void initView()
	{
		// mContext is set before the adapter is built because the adapter constructor and the row
		// inflation both use it.
		mContext = this;
		rl_parent = (RelativeLayout) findViewById(R.id.fl_parent);
		elv_haoyou_menu = (ListView) findViewById(R.id.elv_haoyou_menu);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_jiugong = (LinearLayout) findViewById(R.id.ll_jiugong);
		rl_function_icon_bg2 = (RelativeLayout) findViewById(R.id.rl_function_icon_bg2);
		rl_function_tongshi = (RelativeLayout) findViewById(R.id.rl_function_tongshi);
		tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
		tv_divider2 = (TextView) findViewById(R.id.tv_divider2);
		tv_divider3 = (TextView) findViewById(R.id.tv_divider3);
		tv_group_mount=(TextView) findViewById(R.id.tv_group_mount);

		myFriendAdapter = new MyFriendAdapter(mContext, listMyFriend);
		elv_haoyou_menu.setAdapter(myFriendAdapter);
		currentAdapter = "myFriendAdapter";

		midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
		sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
		// The side bar writes the letter being touched into midLetterTextView, the large letter in
		// the middle of the list.
		sideBar.setTextView(midLetterTextView);
	}

	/* contact(通讯录) Adapter */
	@SuppressWarnings("rawtypes")
	class MyFriendAdapter<T> extends BaseListAdapter implements SectionIndexer
	{
		/**
		 * The adapter keeps its own values reference next to the base class's mValues; updateData
		 * points both at the same list so the base class and getItemView stay in step.
		 */
		Context context;
		List<T> values;

		public MyFriendAdapter(Context context, List<T> values)
		{
			super(context, values);
			this.context = context;
			this.values = values;
		}

		/**
		 * The en_list argument is not read; getItemView reads the activity's pinyin_list field
		 * directly, and getFriendList has already refilled that field by the time this runs.
		 */
		public void updateData(List<ImContact> lst, List<Character> en_list)
		{
			this.values = (List<T>) lst;
			this.mValues = this.values;
			this.notifyDataSetChanged();
		}

		@Override
		protected View getItemView(View convertView, int position)
		{
			MyFriendAdapter.ContactViewHolder contactViewHolder = null;
			ImContact ic = (ImContact) values.get(position);
			if (StringUtils.isNullOrEmpty(ic.nickname))
			{
				ic.nickname = Tools.getNickName(ic, context);
			}
			String online = ic.online;
			if ("1".equals(online))
			{
			}
			String potrait = ic.potrait;
			if (!StringUtils.isNullOrEmpty(potrait))
			{
			}
			else
			{
				potrait = ic.LogoUrl;
			}
			// A recycled view is reused only when its tag is a ContactViewHolder, so a row
			// inflated from another layout is never bound as a contact row.
			if (convertView != null && ContactViewHolder.class.equals(convertView.getTag().getClass()))
			{
				contactViewHolder = (ContactViewHolder) convertView.getTag();
			}
			else
			{
				contactViewHolder = new ContactViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.telvivel_haoyou_child_item, null);
				@SuppressWarnings("unused")
				View zhenshidrenzhengView = convertView.findViewById(R.id.ll_left_icon);
				contactViewHolder.tv_category_for_search = (TextView) convertView
						.findViewById(R.id.tv_category_for_search);
				contactViewHolder.v_division_line = convertView.findViewById(R.id.v_division_line);
				contactViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
				contactViewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
				convertView.setTag(contactViewHolder);
			}
			// A header shows on row 0 and on any row whose letter differs from the row above. With
			// letters A, A, B, headers appear on rows 0 and 2 and are hidden on row 1.
			if (position == 0)
			{
				contactViewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
				contactViewHolder.tv_category_for_search.setText("" + pinyin_list.get(position));
			}
			else
			{
				if (pinyin_list.get(position).equals(pinyin_list.get(position - 1)))
				{
					contactViewHolder.tv_category_for_search.setVisibility(View.GONE);
				}
				else
				{
					contactViewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
					contactViewHolder.tv_category_for_search.setText("" + pinyin_list.get(position));
				}
			}
			// Display name priority is RemarksName, then nickname, then SolvivoName, each passed
			// through deleteMH before display.
			if (!StringUtils.isNullOrEmpty(ic.RemarksName))
			{
				contactViewHolder.tv_menu_child.setText(StringUtils.deleteMH(ic.RemarksName));
			}
			else if (!StringUtils.isNullOrEmpty(ic.nickname))
			{
				contactViewHolder.tv_menu_child.setText(StringUtils.deleteMH(ic.nickname));
			}
			else if (!StringUtils.isNullOrEmpty(ic.SolvivoName))
			{
				contactViewHolder.tv_menu_child.setText(StringUtils.deleteMH(ic.SolvivoName));
			}
			// When potrait was empty it already holds LogoUrl, so this first branch covers any
			// non-empty URL; otherwise the default avatar drawable is set.
			if (!StringUtils.isNullOrEmpty(potrait))
			{
				ImageUtils.setImage(potrait, R.drawable.telvivel_user_avater_default, contactViewHolder.iv_left_icon);
			}
			else if (!StringUtils.isNullOrEmpty(ic.LogoUrl))
			{
				ImageUtils.setImage(ic.LogoUrl, R.drawable.telvivel_user_avater_default, contactViewHolder.iv_left_icon);
			}
			else if (!StringUtils.isNullOrEmpty(ic.LogoUrl))
			{
				ImageUtils.setImage(ic.LogoUrl, R.drawable.telvivel_user_avater_default, contactViewHolder.iv_left_icon);
			}
			else
			{
				contactViewHolder.iv_left_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.telvivel_user_avater_default));
			}
			return convertView;
		}

		public class ViewHolder
		{
			public ImageView iv_left_icon;
			public TextView tv_title;
			public MyTextView tv_message;
			public TextView tv_time;
			public TextView tv_name;
			public TextView tv_new;
			public TextView tv_pic;
			public TextView tv_category_for_search;
			public TextView tv_ttt;
		}

		/**
		 * Caches the row's child views once at inflation and is stored as the row's tag for reuse.
		 */
		public class ContactViewHolder
		{
			TextView tv_category_for_search;
			private View v_division_line;
			ImageView iv_left_icon;
			TextView tv_menu_child;
			TextView tv_menu_child_msg;
		}

		// 返回该字母首次出现的位置，没有则返回-1
		@Override
		public int getPositionForSection(int position)
		{
			// The argument is the char code of the letter touched on the side bar; the result is
			// the first row index with that letter. With pinyin_list [A, A, C], 'C' (67) gives 2
			// and 'B' gives -1.
			return pinyin_list.contains(Character.valueOf((char) position)) ? pinyin_list
					.indexOf(Character.valueOf((char) position)) : -1;
		}

		@Override
		public Object[] getSections()
		{
			return null;
		}

		@Override
		public int getSectionForPosition(int section)
		{
			return 0;
		}
	}

	/**
	 * Makes sure a contact group exists. If the database has none, it inserts "我的好友" with "50";
	 * otherwise it deletes any groups named "临时客户" or "黑名单".
	 */
	public void initData()
	{
		_ids = new ArrayList<Long>();
		manager = new ImDbManager(this);

		imDbManager = new ImDbManager(mContext);
		if (imDbManager.getListContactGroup() == null || imDbManager.getListContactGroup().size() == 0)
		{
			imDbManager.insertContactGroup(new ImContactGroup("我的好友", "50"));
		}
		else
		{
			List<ImContactGroup> imContactGroups = imDbManager.getListContactGroup();
			if (imContactGroups != null && imContactGroups.size() != 0)
			{
				for (ImContactGroup item : imContactGroups)
				{
					if (StringUtils.equals(item.name, "临时客户"))
					{
						imDbManager.deleteContactGroup("临时客户");
						continue;
					}
					else if (StringUtils.equals(item.name, "黑名单"))
					{
						imDbManager.deleteContactGroup("黑名单");

					}

				}
			}
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Shares one sixth of the screen width with MenuHorizontalScrollView through a static
		// field; on a 1080 px wide screen this is 180.
		MenuHorizontalScrollView.ENLARGE_WIDTH = dm.widthPixels / 6;
		new View(this).setBackgroundColor(Color.TRANSPARENT);
		// One listener serves three views and dispatches by view id. ll_jiugong and
		// rl_function_icon_bg2 both open QChatListActivity, and rl_function_tongshi opens
		// TongshiListActivity.
		onClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				switch (v.getId())
				{
					case R.id.ll_jiugong:
					{
						// 区聊群窗口列表按钮
						Intent intents = new Intent(ChatCustomerListActivity.this, QChatListActivity.class);
						startActivity(intents);
					}
						break;
					case R.id.rl_function_icon_bg2:
					{
						Intent intent = new Intent(ChatCustomerListActivity.this, QChatListActivity.class);
						startActivity(intent);
					}
						break;
					case R.id.rl_function_tongshi:
					{
						Intent tongshi_intent = new Intent(ChatCustomerListActivity.this, TongshiListActivity.class);
						startActivity(tongshi_intent);
					}
						break;

					default:
						break;
				}
			}
		};
	}



	/**
	 * Must run after initData, because onClickListener is created there.
	 */
	public void registerOnclickListener()
	{
		rl_function_icon_bg2.setOnClickListener(onClickListener);
		rl_function_tongshi.setOnClickListener(onClickListener);
		ll_jiugong.setOnClickListener(onClickListener);
		sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				int position = myFriendAdapter.getPositionForSection(s.charAt(0));
				// -1 means no contact is filed under that letter, so the list keeps its current
				// scroll position.
				if (position != -1)
				{
					elv_haoyou_menu.setSelection(position);
				}
			}
		});
		elv_haoyou_menu.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The click position indexes listMyFriend directly, which lines up with the rows
				// because the current adapter was built on that same list.
				ImContact imContact = listMyFriend.get(position);
				Intent intent = new Intent();
				intent.setClass(ChatCustomerListActivity.this, ChatUserDetailAgentActivity.class);
				intent.putExtra("agentName", imContact.imusername);
				intent.putExtra("onLine", imContact.online);
				intent.putExtra("form", imContact.name);
				intent.putExtra("group_name", imContact.contact_group_id);
				intent.putExtra("fromActivity", "联系人列表");
				startActivity(intent);				
			}
		});
	}

	/**
	 * True unless the activity came back through onRestart. The sequence pause, stop, restart sets
	 * it to false before onResume reads it; the next onPause sets it back to true.
	 */
	private boolean flag = true;

	protected void onRestart()
	{
		super.onRestart();
		flag = false;
	};

	protected void onPause()
	{
		super.onPause();
		try
		{
			flag = true;
		}
		catch (RuntimeException e)
		{

		}
	};

	protected void onResume()
	{
		super.onResume();
		getFriendList();
		// The local-only branch needs exactly three nested lists and a resume that did not follow
		// onRestart. Otherwise a server request is sent, but only when SynchImService is not
		// already running.
		if (child != null && child.size() == 3 && flag)
		{
			// 设置搜索页不可见
			tv_nodata_search.setVisibility(View.GONE);
			rl_parent.setVisibility(View.VISIBLE);
			ll_jiugong.setVisibility(View.VISIBLE);
			// 隐藏键盘
			Utils.hideSoftKeyBoard(this);
		}
		else
		{
			// 同步服务未运行时，主动向服务器请求好友列表
			if (!Utils.isServiceRunning(mContext, SynchImService.class.getName()))
			{
				getUsernames();
			}
		}
	};

	/* 从数据库读取群组数和好友列表并刷新界面 */
	public void getFriendList()
	{
		List<ImChatGroup> chatGroup = new ArrayList<ImChatGroup>();
		List<List<ImContact>> childs = new ArrayList<List<ImContact>>();
		// 从数据库读取群组信息
		List<ImChatGroup> queryGroups = imDbManager.getListChatGroup();
		for (ImChatGroup group : queryGroups)
		{
			// Groups with an empty serverid or the value "%20" are left out of groupMount.
			if (!StringUtils.isNullOrEmpty(group.serverid) && !group.serverid.equals("%20"))
			{
				chatGroup.add(group);
			}
		}
		groupMount=chatGroup.size();
		List<ImContact> child = imDbManager.getListContact();
			sumCount = child.size();
		UtilsLog.e(TAG, "数据库读取好友个数====>" + sumCount);
		// Sorting a copy keeps the database order in child, which goes into childs unsorted, while
		// the screen shows the sorted copy.
		listMyFriend = new ArrayList<ImContact>(child);
		sortGroupItem(listMyFriend);
		Message msgMessage = new Message();
		msgMessage.what = MESSAGE_OK;
		// The message is queued, so updateData runs after this method returns; initializeData
		// below has by then attached a fresh adapter on the same list.
		myHandler.sendMessage(msgMessage);
		childs.add(child);
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		initializeData(childs);
	}

	/* 向服务器请求好友列表 */
	private void getUsernames()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddyV2");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try
		{
			ChatManager.getInstance().geteBus().register(this, "getbuddyV2", messagekey);
			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Same diff as guolvContact: "add" holds incoming names absent from maps, and "delete" holds
	 * the keys left in maps. It removes matched keys from maps as it goes.
	 */
	private static HashMap<String, ArrayList<String>> guolv(List<String> usernames, HashMap<String, ImContact> maps)
	{
		ArrayList<String> arrayList = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++)
		{
			arrayList.add(usernames.get(i));
		}
		int z = 0;
		for (int j = 0; j < usernames.size(); j++)
		{
			String key = usernames.get(j);
			if (maps.get(key) != null)
			{
				arrayList.remove(j - z);
				z++;
				maps.remove(usernames.get(j));
			}
		}
		ArrayList<String> arrayList2 = new ArrayList<String>();
		for (Map.Entry<String, ImContact> entry : maps.entrySet())
		{
			arrayList2.add(String.valueOf(entry.getKey()));
		}
		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", arrayList);
		hashMap.put("delete", arrayList2);
		return hashMap;
	}

	/**
	 * Builds the comma-joined name list and a request map, then deletes every name in "delete" and
	 * returns true, which makes onPostExecute reload. When there is nothing to delete it checks
	 * list instead, and any exception along either path ends in false.
	 */
	public class AsycnTaskForBatchIm extends AsyncTask<HashMap<String, ArrayList<String>>, Void, Boolean>
	{
		List<ImContact> list = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(HashMap<String, ArrayList<String>>... params)
		{
			UtilsLog.e("tt", params[0].get("add").size() + "-----doInBackground------"
					+ params[0].get("delete").size());
			String usernames = "";
			for (int i = 0; i < params[0].get("add").size(); i++)
			{
				if (i == 0)
				{
					usernames = params[0].get("add").get(i);
				}
				else
				{
					usernames = usernames + "," + params[0].get("add").get(i);
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			// With two or more names the plural message name and "usernames" key are used; with
			// exactly one, the single-name variant and "username" key. With none, only city,
			// agentid and verifyCode are set.
			if (params[0].get("add").size() > 1)
			{
				map.put("messagename", "GetAgentSimpleInfoListByUsernames");
				map.put("usernames", usernames);
			}
			else if (params[0].get("add").size() == 1)
			{
				map.put("messagename", "GetAgentSimpleInfoListByUsername");
				map.put("username", usernames);
			}
			map.put("city", ChatInit.getUserInfo().cityname);
			map.put("agentid", ChatInit.getUserInfo().soufunid);
			map.put("verifyCode", ChatInit.getUserInfo().verifycode);
			try
			{
				if (params[0].get("delete").size() > 0)
				{
					for (int i = 0; i < params[0].get("delete").size(); i++)
					{
						imDbManager.daleteContact(maps.get(params[0].get("delete").get(i)));
					}
					return true;
				}
				else
				{
					if (list.size() > 0)
					{
						return true;
					}
				}
			}
			catch (Exception e)
			{
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// On success the list is reloaded from the database on the main thread.
			if (result)
			{
				getFriendList();
			}
		}
	}

	/* 处理服务器返回的好友列表 */
	public void getbuddyV2Start(String text)
	{
		try
		{
			Chat chat = new Chat(text);
			List<String> list = new ArrayList<String>();
			// pairs is rebuilt for each reply, keyed by name, and AsycnTaskForBatchImContactN
			// reads it afterwards.
			pairs = new HashMap<String, ImContact>();
			String[] entries = chat.message.split("\\t");
			UtilsLog.e("tt", "-----------" + chat.message);
			UtilsLog.e("tt", "-----------" + entries[0]);
			for (int i = 0; i < entries.length; i++)
			{
				String[] cs = entries[i].split(",");
				// An entry with fewer than three fields makes the cs[2] read throw, and the outer
				// catch then drops the rest of the reply.
				if (!StringUtils.isNullOrEmpty(cs[0]))
				{
					ImContact imContact = new ImContact();
					imContact.name = cs[0];
					imContact.contact_group_id = cs[1];
					if (cs.length >= 4)
					{
						if ("-1".equals(cs[3]))
						{
							imContact.online = "0";
						}
						else
						{
							imContact.online = cs[3];
						}
						imContact.RemarksName = cs[2];
					}
					else
					{
						if ("-1".equals(cs[2]))
						{
							imContact.online = "0";
						}
						else
						{
							imContact.online = cs[2];
						}
					}
					imContact.isdelete = "0";
					list.add(imContact.name);
					pairs.put(imContact.name, imContact);
				}
			}
			// guolvContact removes matched keys from this database map, so the map cannot be
			// reused afterwards.
			HashMap<String, ImContact> maps = manager.getMapContent();
			HashMap<String, ArrayList<String>> hashMap = guolvContact(list, maps);
			// This is an ordinary method, so the detail fetch and database writes run on whichever
			// thread called getbuddyV2Start.
			AsycnTaskForBatchImContactN(hashMap);
		}
		catch (Exception e)
		{
			UtilsLog.e("tt", "SynchImService.getbuddyStart:----Exception----" + e);
			e.printStackTrace();
		}
	}

	public void getbuddyV2End(String text)
	{
	}

	/**
	 * Example: usernames [a, b, c] and maps {b, d}. At j=1, b is found, so index 1-0 is removed
	 * from the copy and z becomes 1, leaving add = [a, c]; the leftover key gives delete = [d].
	 * Subtracting z keeps later indices valid after earlier removals. A name that appears twice is
	 * matched only the first time, so its second copy stays in add.
	 */
	private static HashMap<String, ArrayList<String>> guolvContact(List<String> usernames,
			HashMap<String, ImContact> maps)
	{
		ArrayList<String> arrayList = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++)
		{
			arrayList.add(usernames.get(i));
		}
		int z = 0;
		for (int j = 0; j < usernames.size(); j++)
		{
			String key = usernames.get(j);
			if (maps.get(key) != null)
			{
				arrayList.remove(j - z);
				z++;
				maps.remove(usernames.get(j));
			}
		}
		ArrayList<String> arrayList2 = new ArrayList<String>();
		for (Map.Entry<String, ImContact> entry : maps.entrySet())
		{
			arrayList2.add(String.valueOf(entry.getKey()));
		}
		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", arrayList);
		hashMap.put("delete", arrayList2);
		return hashMap;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// activeWindowId is saved under "switchId"; onRestoreInstanceState does not read it back.
		outState.putInt("switchId", activeWindowId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When hosted inside a parent activity, Back is handed to the parent and consumed here.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&(getParent() != null)){
			getParent().onKeyDown(keyCode, event);
			return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/* 组装好友列表 */
	private void initializeData(List<List<ImContact>> child)
	{
		// A new adapter is attached on the current listMyFriend reference, because getFriendList
		// has just replaced that list.
		this.child = child;
		// 这个是自己的好友
		myFriendAdapter = new MyFriendAdapter(mContext, listMyFriend);
		elv_haoyou_menu.setAdapter(myFriendAdapter);
		currentAdapter = "myFriendAdapter";
	}

	/**
	 * Server-reported entries keyed by name, filled by getbuddyV2Start and used to copy name,
	 * online, group and remarks onto rows before insertion.
	 */
	public HashMap<String, ImContact> pairs;

	/**
	 * Fetches details for every "add" name in one getMassUserInfo call, converting each ChatUser
	 * to an ImContact that uses TrueName as nickname, or SolvivoName when TrueName is empty.
	 * Contacts with details are merged with their pairs entry and inserted. Names the server did
	 * not return get bare rows built from pairs alone, and every "delete" name is then removed by
	 * user name.
	 */
	@SuppressWarnings("unused")
	public void AsycnTaskForBatchImContactN(HashMap<String, ArrayList<String>> hashMap)
	{
		List<ImContact> list = null;

		String usernames = "";
		for (int i = 0; i < hashMap.get("add").size(); i++)
		{
			if (i == 0)
			{
				usernames = StringUtils.deleteMH(hashMap.get("add").get(i));
			}
			else
			{
				usernames = usernames + "," + StringUtils.deleteMH((hashMap.get("add").get(i)));
			}
		}
		try
		{
			if (hashMap.get("add").size() > 0)
			{
				QueryResult<ImContact> result = null;
				ChatUsers chatUsers = ChatInterfaceManager.getMassUserInfo(usernames);
				result = new QueryResult<ImContact>();
				ArrayList<ImContact> imContacts = new ArrayList<ImContact>();
				// With no users returned, result.result stays unset, list remains null, and the
				// fallback below inserts bare rows for every added name.
				if (chatUsers != null && chatUsers.getData() != null && chatUsers.getData().size() > 0)
				{
					result.result = chatUsers.IsSuccess;
					for (int i = 0; i < chatUsers.getData().size(); i++)
					{
						ImContact imContact = new ImContact();
						ChatUser user = chatUsers.getData().get(i);
						imContact.SolvivoId = user.SolvivoId;
						imContact.SolvivoName = user.SolvivoName;
						imContact.LogoUrl = user.LogoUrl;
						imContact.username = user.SolvivoName;
						imContact.CityName = user.CityName;
						imContact.OrgName = user.OrgName;
						imContact.Phone = user.Phone;
						imContact.isdelete = "1";
						String nickname = user.TrueName;
						imContact.TrueName = nickname;
						if (StringUtils.isNullOrEmpty(nickname))
						{
							imContact.nickname = user.SolvivoName;
						}
						else
							imContact.nickname = nickname;
						imContact.Introduction = user.Introduction;
						imContacts.add(imContact);
					}
				}
				result.setList(imContacts);
				if (result != null && "1".equals(result.result))
				{
					list = result.getList();
					// For a partial answer, each added name is scanned against the detail list: a
					// match breaks out, and reaching the last index without a match inserts a bare
					// row. With add [a, b, c] and details for a and c, only b gets a bare row.
					if (list.size() > 0 && list.size() < hashMap.get("add").size())
					{
						ArrayList<String> add1 = hashMap.get("add");
						for (int i = 0; i < add1.size(); i++)
						{
							for (int j = 0; j < list.size(); j++)
							{
								if (add1.get(i).equals(list.get(j).username))
									break;
								if (j == list.size() - 1)
								{
									ImContact imContact = new ImContact();
									String usernameNotGetDetail = add1.get(i);
									imContact.username = usernameNotGetDetail;
									imContact.imusername = usernameNotGetDetail;
									imContact.name = pairs.get(usernameNotGetDetail).name;
									imContact.online = pairs.get(usernameNotGetDetail).online;
									imContact.contact_group_id = pairs.get(usernameNotGetDetail).contact_group_id;
									imContact.RemarksName = pairs.get(usernameNotGetDetail).RemarksName;
									imContact.isdelete = "1";
									manager.insertContact(imContact);
								}
							}
						}
					}
					for (int i = 0; i < list.size(); i++)
					{
						String usernameGetDetail = list.get(i).SolvivoName;
						if (pairs != null && pairs.size() > 0)
						{
							for (String key : pairs.keySet())
							{
								try
								{
									// A key matches either exactly or as "prefix:" followed by
									// SolvivoName, so "x:alice" matches alice. A detail matching
									// several keys is inserted once per key.
									if (key.endsWith(":" + usernameGetDetail) || key.equals(usernameGetDetail))
									{
										ImContact imContact = list.get(i);
										imContact.name = pairs.get(key).name;
										imContact.imusername = pairs.get(key).name;
										imContact.online = pairs.get(key).online;
										imContact.contact_group_id = pairs.get(key).contact_group_id;
										imContact.RemarksName = pairs.get(key).RemarksName;
										imContact.isdelete = "1";
										manager.insertContact(imContact);
									}
								}
								catch (Exception e)
								{
								}
							}
						}
					}
				}
				// Reached when the server result is not "1" or returned nothing; every added name
				// is then stored from its pairs entry alone.
				if (list == null || list.size() == 0)
				{
					ArrayList<String> add1 = hashMap.get("add");
					for (int i = 0; i < add1.size(); i++)
					{
						String usernameNotGetDetail = add1.get(i);
						ImContact imContact = new ImContact();
						imContact.username = usernameNotGetDetail;
						imContact.imusername = usernameNotGetDetail;
						imContact.name = pairs.get(usernameNotGetDetail).name;
						imContact.online = pairs.get(usernameNotGetDetail).online;
						imContact.contact_group_id = pairs.get(usernameNotGetDetail).contact_group_id;
						imContact.RemarksName = pairs.get(usernameNotGetDetail).RemarksName;
						imContact.isdelete = "1";
						manager.insertContact(imContact);
					}
				}
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// Runs in its own try block, so deletions still happen when the add step failed. Each name
		// is deleted by user name.
		try
		{
			if (hashMap.get("delete").size() > 0)
			{
				for (int i = 0; i < hashMap.get("delete").size(); i++)
				{
					manager.daleteContactByUserName(hashMap.get("delete").get(i));
				}
			}
			else
			{
				if (list.size() > 0)
				{
				}
			}
		}
		catch (Exception e)
		{
		}
		
	}

	//局部分组排序
	private void sortGroupItem(List<ImContact> list_member)
	{
		// Sorts by the toneless pinyin, upper-cased, of RemarksName, nickname and name joined
		// after deleteMH. For example, "张三" sorts as "ZHANGSAN".
		if(list_member != null){
			//先将自己的好友进行一次排序
			Collections.sort(list_member, new Comparator<ImContact>()
					{
				@Override
				public int compare(ImContact lhs,
						ImContact rhs)
				{
					String name1 = StringUtils.deleteMH(lhs.RemarksName)+StringUtils.deleteMH(lhs.nickname) +StringUtils.deleteMH(lhs.name);
					String name2 = StringUtils.deleteMH(rhs.RemarksName)+StringUtils.deleteMH(rhs.nickname) +StringUtils.deleteMH(rhs.name);
					return getPinyin(name1).toUpperCase()
							.compareTo(
									getPinyin(name2)
											.toUpperCase());
				}
					});
		}
		// Header letters come from the first non-empty field among RemarksName, nickname and name,
		// not from the joined sort key. A first character outside A to Z, such as the '3' in "3号",
		// becomes '#'. Contacts with an empty name get no letter.
		pinyin_list.clear();
		if(list_member != null)
		for (ImContact member : list_member)
		{
			if (!StringUtils.isNullOrEmpty(member.name))
			{
				if (!StringUtils.isNullOrEmpty(member.RemarksName))
				{
					Character temp = getPinyin(StringUtils.deleteMH(member.RemarksName))
							.toUpperCase().charAt(0);
					if (temp > 'Z' || temp < 'A')
					{
						temp = '#';
					}
					pinyin_list.add(temp);
				}
				else
				{
					if (!StringUtils.isNullOrEmpty(member.nickname))
					{
						Character temp = getPinyin(StringUtils.deleteMH(member.nickname))
								.toUpperCase().charAt(0);
						if (temp > 'Z' || temp < 'A')
						{
							temp = '#';
						}
						pinyin_list.add(temp);
					}
					else
					{
						Character temp = getPinyin(StringUtils.deleteMH(member.name))
								.toUpperCase().charAt(0);
						if (temp > 'Z' || temp < 'A')
						{
							temp = '#';
						}
						pinyin_list.add(temp);
					}

				}
			}
		}
	}
	/**
	 * Characters with no pinyin are copied unchanged and each Hanzi becomes its first toneless
	 * reading, so "Li王" becomes "Liwang". One format object is reused across all characters in a
	 * call.
	 */
	public static String getPinyin(String chinese) {  
        StringBuilder sb = new StringBuilder();  
        String tempPinyin = null;  
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();  
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
        for( int i = 0; i < chinese.length(); ++i )  
        {  
            tempPinyin = getCharacterPinyin(chinese.charAt(i), format);  
            if( tempPinyin == null )  
            {  
                // 不能转换  
                sb.append(chinese.charAt(i));  
            }  
            else  
            {  
                sb.append(tempPinyin);  
            }  
        }  
  
        return sb.toString();  
    }  
  
	/**
	 * For a character with several readings only the first is returned. A bad format combination
	 * is printed and then handled as null, just like a non-Hanzi character.
	 */
	public static String getCharacterPinyin(char c, HanyuPinyinOutputFormat format)
	{
		String[] pinyin = null;
		try
		{
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
		}
		catch (BadHanyuPinyinOutputFormatCombination e)
		{
			e.printStackTrace();
		}
		// 如果c不是汉字，toHanyuPinyinStringArray会返回null  
		return pinyin == null ? null : pinyin[0];
	}
	public interface OnClickRightBtnListener
	{
		public void handlerRightBtn();

		public void handlerRightBtn2();

		public void handlerMiddle();
	}

	/**
	 * Each constructor fills a leading subset of the fields; the rest keep their defaults of null,
	 * 0 or false.
	 */
	@SuppressWarnings("unused")
	class MyFriend
	{
		String name;
		String rightBtnText;
		String right2BtnText;
		boolean ivMiddledown=false;
		int windowId;
		public MyFriend(String name)
		{
			this.name=name;
		}
		public MyFriend(String name, int windowId)
		{
			this.name = name;
			this.windowId = windowId;
		}

		public MyFriend(String name, int windowId, String rightBtnText)
		{
			this.name = name;
			this.windowId = windowId;
			this.rightBtnText=rightBtnText;
		}
		public MyFriend(String name, int windowId, String rightBtnText,String right2BtnText,boolean ivMiddledown)
		{
			this.name = name;
			this.windowId = windowId;
			this.rightBtnText=rightBtnText;
			this.right2BtnText=right2BtnText;
			this.ivMiddledown=ivMiddledown;
		}
	}
	/**
	 * Pairs a display name with an int id in public fields.
	 */
	public class Founction
	{
		public Founction(String name,int iv_id){
			this.iv_id = iv_id;
			this.tv_name = name;
		}
		public int iv_id;
		public String tv_name;
	}
}
