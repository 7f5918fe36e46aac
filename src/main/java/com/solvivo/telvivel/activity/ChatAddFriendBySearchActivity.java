/*
 * Lets the user type a keyword, searches a remote friend directory page by page on a background
 * task, and lists the hits in a pull-to-refresh list with a tap-to-load-more footer. Each text
 * edit resets searchIndex to 1 and calls requestSearch, which records the keyword and starts a
 * KeyTask. Its onPostExecute applies a page only while its keyword still equals the current
 * keyword, then appends to friendList and advances searchIndex. Adding a friend goes addBuddy,
 * then addConmact, which sends a JSON request over the chat client; addbuddyStart turns the reply
 * code into handler messages that close the dialog and show the outcome.
 */
package com.solvivo.telvivel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.AddfListAdapter;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImChatGroupMember;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.QueryResult;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.telvivel.widget.NewPullToRefreshListView;
import com.solvivo.telvivel.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**搜索好友
 * 
 */
public class ChatAddFriendBySearchActivity extends BaseActivity{
	public static String TAG = "ChatAddFriendBySearchActivity";
	private EditText et_keyword;// 搜索框
	private ImageView iv_delete;// 清除
	private Button btn_cancel;// 取消
	private TextView tv_nodata;// 暂无结果
	private LinearLayout ll_error;
	private NewPullToRefreshListView lv_friend;
	private LinearLayout ll_friend;
	/**
	 * Never reassigned, only cleared and refilled, so every adapter built in this class reads this
	 * same list.
	 */
	private List<ImContact> friendList = new ArrayList<ImContact>();// 搜索得到的item
	/**
	 * Reloaded from the local database on every onResume and appended to in addbuddyStart after a
	 * successful add, so the adapter can mark existing friends.
	 */
	private List<ImContact> listMyFriend;// 获得本地联系人
	private AddfListAdapter fadapter;

	private View footmore;
	private TextView tv_more;
	private ProgressBar pb_loading;
	private LinearLayout ll_friend_searh;

	/**
	 * Saved in onPause and restored in onResume, only once a search has created an adapter.
	 */
	private Parcelable lv_friend_state;
	private String keyword;// 搜索关键字
	private ImDbManager imDbManager;
	/**
	 * A page with fewer rows than this means there is no next page, so the footer is removed.
	 */
	private int pagesize = 20;// 每页加载数量
	/**
	 * One-based page number; KeyTask turns it into the offset (searchIndex - 1) * 20, so page 3
	 * requests offset "40".
	 */
	private int searchIndex = 1;// 搜索页数位置
	private KeyTask keyTask;
	
	private Dialog dialog;
	private Handler handler;
	/**
	 * Set by addConmact and read by addbuddyStart when the server confirms the add, to build the
	 * stored contact.
	 */
	public ImChatGroupMember member;
	/**
	 * Stays -1 until a page's hit count parses; it then holds that page's row count, not a total.
	 */
	public int count = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.telvivel_chat_add_friend_by_search);
		setLeft("返回");
		setTitle("添加好友");
		setRight1("");
		
		initView();
		initData();
		registerLister();
		// Built in onCreate, so it handles messages on the UI thread. Every message first closes
		// the current dialog, then by what: 0 refreshes the friend marks and reports success, 2
		// and 6 report failure, 3 shows the 300-friend limit, and 5 reports a duplicate.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(msg.what == 0){
					if(fadapter != null && listMyFriend != null){
						fadapter.setMyFriends(listMyFriend);
						fadapter.notifyDataSetChanged();
					}
					Utils.toast(mContext, "添加成功");
				}else if(2 == msg.what){ 
					Utils.toast(mContext, "添加失败，请稍后再试");
				}else if(3 == msg.what){
					showDialog_1btn("","添加好友人数已经达到300人上限，不能继续添加");
				}else if(5 == msg.what){
					Utils.toast(mContext, "您不能重复添加好友");
				}else if(6 == msg.what) {
		    		Utils.toast(mContext, "添加失败");
		    	}
			}
		};
	}
	
	/**
	 * Stores the built dialog in the dialog field, so the next handler message also dismisses it;
	 * an empty title falls back to "提示".
	 */
	public void showDialog_1btn(String title, String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		dialog = builder.setTitle(StringUtils.isNullOrEmpty(title) ? "提示" : title)
				.setMessage(message).setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	
	private void initView() {
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.GONE);
		lv_friend = (NewPullToRefreshListView) findViewById(R.id.lv_friend);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
		ll_error = (LinearLayout) findViewById(R.id.my_ll_error);
		
		// Inflated once and reused; it is added to and removed from the list as a footer, and item
		// clicks find it by comparing views.
		footmore = LayoutInflater.from(mContext).inflate(R.layout.telvivel_zf_more, null);
		tv_more = (TextView) footmore.findViewById(R.id.tv_more);
		pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
		ll_friend_searh = (LinearLayout) findViewById(R.id.ll_friend_searh);
		ll_friend_searh.setVisibility(View.GONE);
	}
	
	private void initData() {
		if (imDbManager == null) {
			imDbManager = new ImDbManager(mContext);
		}
	}

	private void registerLister() {
		et_keyword.addTextChangedListener(new TextListener());
		iv_delete.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		ll_error.setOnClickListener(clickListener);
		lv_friend.setOnItemClickListener(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads local contacts on each resume so friends added on other screens show as added;
		// the list state saved in onPause is restored only when a search has already built an
		// adapter.
		listMyFriend = imDbManager.getListContact();
		if (fadapter != null) {
			lv_friend.setAdapter(fadapter);
			fadapter.setMyFriends(listMyFriend);
			fadapter.notifyDataSetChanged();
			lv_friend.onRestoreInstanceState(lv_friend_state);
		}
	}
	
	
	
	/**
	 * 查询好友
	 */
	private void requestSearch(String s) {
		UtilsLog.e(TAG, "requestSearch.searchIndex:" + searchIndex);
		s = s.trim();
		// A first-page search gets a fresh adapter over the emptied list.
		if (1 == searchIndex) {
			friendList.clear();
			UtilsLog.e(TAG, "requestSearch.searchList.clear1");
			fadapter = new AddfListAdapter(this, friendList,listMyFriend);
			lv_friend.setAdapter(fadapter);
		}

		// Compared before keyword is overwritten below, so a new keyword also empties rows left
		// over from the previous one.
		if (!StringUtils.equals(s, keyword)) {
			friendList.clear();
			UtilsLog.e(TAG, "requestSearch.searchList.clear2.keyword:" + keyword + " s:" + s);
			fadapter.notifyDataSetChanged();
		}

		keyword = s;

		// The task keeps its own copy of the keyword, which lets onPostExecute drop pages for a
		// keyword that has since changed.
		keyTask = new KeyTask(keyword);
		keyTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// A RuntimeException here is ignored and the last saved state is kept.
			lv_friend_state = lv_friend.onSaveInstanceState();
		} catch (RuntimeException e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field runs TextListener's empty branch, which resets the list and the
		// footer.
		et_keyword.setText("");
		friendList.clear();
		keyword = "";
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_delete:
				et_keyword.setText("");
				break;
			case R.id.tv_cancel:
				et_keyword.setText("");
				ll_friend_searh.setVisibility(View.GONE);
				break;
			// Tapping the error panel retries with the current text at the same searchIndex, and
			// only when the text is not empty.
			case R.id.my_ll_error:
				ll_error.setVisibility(View.GONE);
				pb_loading.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(et_keyword.getText().toString())) {
					requestSearch(et_keyword.getText().toString());
				}
				break;
			default:
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (footmore.equals(view)) {
				// Any task not yet FINISHED, including one still PENDING, blocks another load, so
				// a double tap cannot fetch the same page twice.
				if (keyTask != null && keyTask.getStatus() != AsyncTask.Status.FINISHED) {
					return;
				}
				pb_loading.setVisibility(View.VISIBLE);
				tv_more.setText("正在加载更多...");
				requestSearch(et_keyword.getText().toString().trim());
			} else {
				if (!Utils.isNetworkAvailable(mContext)) {
					Utils.toast(mContext, "网络链接失败，请联网后查看经纪人详情");
				} else {
					// The clicked position is one greater than the friendList index. managername
					// holds the username copied in doInBackground, so this blocks opening one's
					// own entry.
					if (ChatInit.getImusername().equals(friendList.get(position - 1).managername)) {
						Utils.toast(mContext,getResources().getString(R.string.telvivel_add_self));
						return;
					}
					Intent intent = new Intent(mContext, ChatUserDetailAgentActivity.class);
					ImContact imContact = friendList.get(position - 1);
					intent.putExtra("agentName", imContact.imusername);
					intent.putExtra("onLine", imContact.online);
					intent.putExtra("fromActivity", "ChatAddFriendBySearchActivity");
					startActivity(intent);
					
				}
			}
		}
	};
	/**
	 * Fetches one page for a fixed keyword; the page number comes from searchIndex when the task
	 * runs, not when it is created.
	 */
	private class KeyTask extends AsyncTask<Void, Void, QueryResult<ImContact>> {
		private String searchKeyword = "";

		public KeyTask(String keyword) {
			this.searchKeyword = keyword;
		}

		/**
		 * A cancelled first-page search shows the error panel in place of the list and the
		 * no-result text.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			if (1 == searchIndex) {
				ll_error.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
				ll_friend.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Adds the footer only when none is attached, so repeated searches never stack
			// footers.
			if (lv_friend.getFooterViewsCount() < 1) {
				lv_friend.addFooterView(footmore);
			}
			pb_loading.setVisibility(View.VISIBLE);
			tv_more.setText("正在加载...");
		}

		@Override
		protected QueryResult<ImContact> doInBackground(Void... params) {
			try {
				if (Utils.isNetworkAvailable(mContext)) {
					// Offset and limit are sent as strings; for searchIndex 2 this asks for 20
					// rows from offset "20". Offline, or on any exception, the task returns null,
					// which onPostExecute treats as a failed request.
					ChatSearchInfo chatSearchInfo = ChatInterfaceManager.SearchFriend(searchKeyword, ""+ (searchIndex - 1) * 20, "20");
					QueryResult<ImContact> mQueryResult = new QueryResult<ImContact>();
					// count is the number of hits on this page, so a full page gives "20".
					mQueryResult.count = String.valueOf(chatSearchInfo.getHits().size());
					ArrayList<ImContact>  feeds = new ArrayList<ImContact>();
					for (int i = 0; i < chatSearchInfo.getHits().size(); i++) {
						ImContact feed = new ImContact();
						ChatSearchInfo.ChatSearchInfoUser  chatSearchInfoUser = chatSearchInfo.getHits().get(i);
						feed.username = chatSearchInfoUser.username;
						feed.nickname = chatSearchInfoUser.nickname;
						feed.imusername = chatSearchInfoUser.imusername;
						feed.usertype = chatSearchInfoUser.usertype;
						feed.managername = chatSearchInfoUser.username;
						feed.photourl = chatSearchInfoUser.logourl;
						feeds.add(feed);
					}
					mQueryResult.setList(feeds);
					return mQueryResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryResult<ImContact> result) {
			super.onPostExecute(result);
			// A cancelled task shows the error panel on the first page and otherwise leaves the
			// list as it is.
			if (isCancelled()) {
				if (1 == searchIndex) {
					ll_error.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					ll_friend.setVisibility(View.GONE);
				}
			} else if (searchKeyword.equals(keyword)) {
				if (result != null) {
					try{
						// A count that fails to parse keeps its previous value.
						count = Integer.valueOf(result.count);
					}catch(Exception e){}
					if (1 == searchIndex) {
						if (friendList != null) {
							friendList.clear();
							UtilsLog.e(TAG, "onPostExecute.searchList.clear");
						}
					}
					// For example, 7 rows with pagesize 20 removes the footer; 20 rows keeps it
					// and labels it for another tap.
					if (result.getList().size() < pagesize) {
						lv_friend.removeFooterView(footmore);
					} else {
						if (lv_friend.getFooterViewsCount() < 1 && count >= 20) {
							lv_friend.addFooterView(footmore);
						} else if (count < 20) {
							lv_friend.removeFooterView(footmore);
						}
						tv_more.setText("点击加载");
						pb_loading.setVisibility(View.GONE);
					}
					friendList.addAll(result.getList());
					// If the field was emptied while this request was running, the rows just added
					// are discarded and the footer is removed.
					if ("".equals(et_keyword.getText().toString().trim())) {
						friendList.clear();
						UtilsLog.e(TAG, "网络延迟.searchList.clear");
						if (lv_friend.getFooterViewsCount() > 0) {
							lv_friend.removeFooterView(footmore);
						}
					}
					// count is -1 until a parse succeeds and 0 for an empty page, so "no result"
					// shows only when the parsed page had no hits and no rows are listed.
					if (count == 0 && friendList.size() == 0) {
						tv_nodata.setText("无结果");
						ll_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
						ll_friend.setVisibility(View.GONE);
					} else {
						ll_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.GONE);
						ll_friend.setVisibility(View.VISIBLE);
					}
					fadapter.notifyDataSetChanged();
					lv_friend.onRefreshComplete();
					// The page only advances when rows came back, so an empty page leaves the next
					// request at the same offset.
					if (result.getList().size() > 0) {
						searchIndex++;
					}
				} else {
					// With no result, the error panel replaces the list only when nothing is
					// listed yet; otherwise earlier pages stay visible.
					if (!Utils.isNetworkAvailable(mContext)) {
						tv_nodata.setText("请连接网络后查询");
					}
					UtilsLog.e(TAG, "lv_friend.getCount()" + String.valueOf(lv_friend.getCount()));
					if (friendList.size() == 0) {
						ll_error.setVisibility(View.VISIBLE);
						tv_nodata.setVisibility(View.GONE);
						ll_friend.setVisibility(View.GONE);
					} else {
						ll_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.GONE);
						ll_friend.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	// EditText内容监听
	private class TextListener implements TextWatcher {

		/**
		 * Text before the edit, so an edit that leaves the trimmed text unchanged, such as adding
		 * a trailing space, starts no new search.
		 */
		private String s_before;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 内容改变前看一下
			s_before = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 内容改变中
			searchIndex = 1;
			// Any edit resets the page to 1 first; non-blank text searches, and blank text clears
			// the list.
			if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
				if (!StringUtils.equals(s.toString().trim(), s_before.trim())) {
					ChatAddFriendBySearchActivity.this.requestSearch(s.toString());
				}

				iv_delete.setVisibility(View.VISIBLE);
				ll_friend_searh.setVisibility(View.VISIBLE);
			} else {
				ll_friend_searh.setVisibility(View.GONE);

				// The adapter built here gets no local friends list, and friendList is emptied in
				// place under it.
				fadapter = new AddfListAdapter(ChatAddFriendBySearchActivity.this, friendList);
				friendList.clear();
				lv_friend.setAdapter(fadapter);
				if (lv_friend.getFooterViewsCount() > 0) {
					lv_friend.removeFooterView(footmore);
				}
				lv_friend.invalidate();
				fadapter.notifyDataSetChanged();
				tv_nodata.setVisibility(View.GONE);
				iv_delete.setVisibility(View.GONE);
				btn_cancel.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	/**
	 * Offline, or when the member is the current user, only a toast is shown. Otherwise a progress
	 * dialog opens, this activity is registered on the event bus under "addbuddy" and a fresh
	 * random messagekey, and the request is sent. Any exception on the way posts message 2.
	 */
	private void addConmact(ImChatGroupMember member){
		this.member = member;
		try {
			if (!Utils.isNetConn(this)) {
				Utils.toast(this, "无网络连接");
			}else if(member.imusername.equals(ChatInit.getImusername())){
				Utils.toast(ChatAddFriendBySearchActivity.this, "不能添加自己为好友");
			} else {
				if(!isFinishing()){
					dialog = Utils.showProcessDialog(this, "正在添加好友...");
				}
				HashMap<String, String> map = new HashMap<String, String>();
				String messagekey = UUID.randomUUID().toString();
				map = getMap("addbuddy", "我的好友", messagekey, member);
				ChatManager.getInstance().geteBus().register(this, "addbuddy", messagekey);
				TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			
		}
	}

	/**
	 * Both msgContent and sendto carry the target's imusername; form and agentname come from the
	 * signed-in user.
	 */
	private HashMap<String, String> getMap(String command, String message, String messagekey, ImChatGroupMember member) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("form", ChatInit.getImusername());// ImId
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", message);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		map.put("msgContent", member.imusername);//msgContent 当添加好友时，用msgcontent接收添加用户的InUserName
		map.put("sendto", member.imusername);

		UtilsLog.e("member=========>", member.toString());
		return map;
	}

	/**
	 * Reads the second comma-separated field of the reply message as an integer, so a message
	 * "x,1" gives 1. 1 stores the contact and posts 0; 0 posts 2; -1 and -3 post 6; 2 posts 3; 4
	 * posts 5. Any other code, or a parse failure, posts nothing.
	 */
	public void addbuddyStart(String response) {
		try {
			Chat chat = new Chat(response);
			int msgContent = Integer.valueOf(chat.message.split(",")[1]);
			switch (msgContent) {
				case -3:
					break;
				case -1: {
					// -1 sends the failure message once and returns
					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);
					return;
				}
				case 0: {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					return;
				}
				case 1: {
					// The stored contact goes into the "我的好友" group, marked offline, and is added
					// to listMyFriend so the adapter shows it as a friend at once.
					ImContact imContact = new ImContact();
					imContact.online = "0";
					imContact.RemarksName = "";
					imContact.contact_group_id = "我的好友";
					imContact.name = member.imusername;
					imContact.username = member.imusername;
					imContact.agentname = member.nickname;
					imContact.imusername = member.imusername;
					imContact.usertype = member.usertype;
					imContact.TrueName = member.TrueName;
					imContact.LogoUrl = member.LogoUrl;
					imContact.isdelete = "1";
					// An empty nickname falls back to TrueName.
					if(StringUtils.isNullOrEmpty(member.nickname)){
						imContact.nickname = member.TrueName;
					}else{
						imContact.nickname = member.nickname;
					}
					imDbManager.insertContact(imContact);
					if (listMyFriend != null) {
						listMyFriend.add(imContact);
					}
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
					return;
				}
				case 2: {
					Message msg1 = new Message();
					msg1.what = 3;
					handler.sendMessage(msg1);
					return;
				}
				case 4: {
					Message msg = new Message();
					msg.what = 5;
					handler.sendMessage(msg);
					return;
				}
				default:
					return;
			}
			// Reached only through break, by -3.
			Message msg2 = new Message();
			msg2.what = 6;
			handler.sendMessage(msg2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the dialog, then posts message 2, so this path always ends with the failure toast.
	 */
	public void addbuddyEnd(String response) {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}
	/**
	 * Wraps the search result as a group member with an empty second argument before running the
	 * add flow.
	 */
	public void addBuddy(ImContact mImContact){
		ImChatGroupMember  member = new ImChatGroupMember(mImContact, "");
		addConmact(member);
	}
}
