package com.solvivo.chat.activity;

import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.chat.adapter.AddfListAdapter;
import com.solvivo.chat.manager.ChatInterfacesManager;
import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.PullToRefreshListView;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.calderel.telvivel.comment.ChatInit;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ImDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Search screen for adding friends. Results page in blocks of pagesize; searchIndex is the 1-based
 * page the next request will fetch.
 */
public class ChatAddFriendActivity extends BaseActivity {
	public static String TAG = "ChatAddFriendActivity";
	private EditText et_keyword;
	private LinearLayout ll_friend_searh;
	private Button tv_cancel;
	private ConfirmDialog promptDialog;
	private ImageView iv_delete;
	private AddfListAdapter fadapter;
	private String keyword;
	private Handler handler;
	private List<ImContact> friendList = new ArrayList<ImContact>();
	private PullToRefreshListView lv_friend;
	private TextView tv_nodata;
	private LinearLayout ll_friend, ll_error;
	private List<ImContact> listMyFriend;
	private Parcelable lv_friend_state;
	private View footmore;
	private TextView tv_more;
	private ProgressBar pb_loading;
	private int pagesize = 20;
	private int searchIndex = 1;
	private Dialog dialog;
	private Observer observer;
	/**
	 * Hit count of the last search page; -1 until a result has been parsed.
	 */
	public int count = -1;
	private ImDbManager imDbManager;
	private KeyTask keyTask;
	public ImChatGroupMember member;
	// 添加成功后加入好友列表的imcontact
	private ImContact imContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.im_chat_add_friend_by_search);
		setLeft1("返回");
		setTitle("添加好友");
		isShouldHideInput(true);

		initView();
		initData();
		registerLister();

		// Both the handler and the observer dismiss the progress dialog first, so whichever path
		// reports the add result, the spinner is closed.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.what == 0) {
					if (fadapter != null && listMyFriend != null) {
						// Appends the contact stored by addBuddy, so the adapter marks it as
						// already a friend without reloading the database.
						listMyFriend.add(imContact);
						fadapter.setMyFriends(listMyFriend);
						fadapter.notifyDataSetChanged();
					}
					ToastUtils2.showToast(mContext, "添加成功");
				} else if (2 == msg.what) {
					ToastUtils2.showToast(mContext, "添加失败，请稍后再试");
				} else if (3 == msg.what) {
					showPromptDialog("添加好友人数已经达到300人上限，不能继续添加");
				} else if (5 == msg.what) {
					ToastUtils2.showToast(mContext, "您不能重复添加好友");
				} else if (6 == msg.what) {
					ToastUtils2.showToast(mContext, "添加失败");
				}
			};
		};
		// Runs for every callback from the shared chat send manager while this screen is between
		// onResume and onStop. Only "addbuddy" commands are handled; a map with no command shows
		// resultMsg.
		observer = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				Map<String, String> result = (Map<String, String>) data;
				String command = result.get("command");
				final String reslutCode = result.get("result");
				final String resultMsg = result.get("resultMsg");

				if (command != null) {
					if ("addbuddy".equals(command)) {
						// Success goes through the handler so the list update runs via its message
						// queue. Failure with a message shows a dialog, and any other code is
						// toasted as is.
						if ("添加成功".equals(reslutCode)) {
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						} else if ("添加失败".equals(reslutCode) && !StringUtils.isEmpty(resultMsg)) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showPromptDialog(resultMsg);
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtils2.showToast(mContext, reslutCode);
								}
							});
						}
					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils2.showToast(mContext, resultMsg);
						}
					});
				}
			}
		};
	}

	private void showPromptDialog(String content) {
		promptDialog = new ConfirmDialog(mContext, "", StringUtils.isEmpty(content) ? "提示" : content, "确定", "",
				new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void rightClick() {
					}

					@Override
					public void leftClick(String content) {
						promptDialog.dismiss();
					}
				});
		promptDialog.show();
	}

	private void initView() {
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		tv_cancel = (Button) findViewById(R.id.tv_cancel);
		tv_cancel.setVisibility(View.GONE);
		lv_friend = (PullToRefreshListView) findViewById(R.id.lv_friend);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
		ll_error = (LinearLayout) findViewById(R.id.my_ll_error);
		footmore = LayoutInflater.from(mContext).inflate(R.layout.im_zf_more, null);
		tv_more = (TextView) footmore.findViewById(R.id.tv_more);
		pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
		ll_friend_searh = (LinearLayout) findViewById(R.id.ll_friend_searh);
		ll_friend_searh.setVisibility(View.GONE);
	}

	private void initData() {
		if (null == imDbManager) {
			imDbManager = new ImDbManager(mContext);
		}
	}

	private void registerLister() {
		et_keyword.addTextChangedListener(new TextListener());
		iv_delete.setOnClickListener(clickListener);
		tv_cancel.setOnClickListener(clickListener);
		ll_error.setOnClickListener(clickListener);
		lv_friend.setOnItemClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onStop, so add results that arrive while the screen is
		// stopped are not shown.
		ChatManager.getInstance().getChatSendCallBackManager().addObserver(observer);
		// 获取我的好友列表
		listMyFriend = imDbManager.getListContact();

		// After returning from the detail screen, the friend set is refreshed and the scroll
		// position saved in onPause is restored.
		if (fadapter != null) {
			lv_friend.setAdapter(fadapter);
			fadapter.setMyFriends(listMyFriend);
			fadapter.notifyDataSetChanged();
			lv_friend.onRestoreInstanceState(lv_friend_state);
		}
	}

	/**
	 * Page 1 builds a new adapter over the shared friendList. A keyword change also empties the
	 * list before the task runs, so stale hits are not shown under a new query.
	 */
	private void requestSearch(String s) {
		LogUtils.d(TAG, "requestSearch.searchIndex:" + searchIndex);
		if (1 == searchIndex) {
			friendList.clear();
			LogUtils.d(TAG, "requestSearch.searchList.clear1");
			fadapter = new AddfListAdapter(this, friendList, listMyFriend);
			lv_friend.setAdapter(fadapter);
		}
		if (!s.equals(keyword)) {
			friendList.clear();
			LogUtils.d(TAG, "requestSearch.searchList.clear2.keyword:" + keyword + " s:" + s);
			fadapter.notifyDataSetChanged();
		}
		keyword = s;
		keyTask = new KeyTask(keyword);
		keyTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Saved here so onResume can restore the scroll position.
			lv_friend_state = lv_friend.onSaveInstanceState();
		} catch (RuntimeException e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ChatManager.getInstance().getChatSendCallBackManager().deleteObserver(observer);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		et_keyword.setText("");
		friendList.clear();
		keyword = "";
	}

	private class KeyTask extends AsyncTask<Void, Void, QueryResult<ImContact>> {
		private String searchKeyword = "";

		public KeyTask(String keyword) {
			searchKeyword = keyword;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			// 首页查询被取消则显示加载失败
			if (1 == searchIndex) {
				ll_error.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
				ll_friend.setVisibility(View.GONE);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (lv_friend.getFooterViewsCount() < 1) {
				lv_friend.addFooterView(footmore);
			}
			pb_loading.setVisibility(View.VISIBLE);
			tv_more.setText("正在加载...");

		}

		@Override
		protected QueryResult<ImContact> doInBackground(Void... params) {
			QueryResult<ImContact> result = null;
			ChatSearchInfo chatSearchInfo = null;
			try {
				if (ToastUtils2.isNetworkAvailable(mContext)) {
					// Offset is (searchIndex - 1) * pagesize. For example, page 3 with pagesize 20
					// asks for offset "40" and size "20".
					chatSearchInfo = ChatInterfacesManager.SearchFriend(searchKeyword, ""
							+ ((searchIndex - 1) * pagesize), "" + pagesize);
					result = new QueryResult<ImContact>();
					// count is the size of this page only, not a server total, so it is never more
					// than the number of hits returned.
					result.count = String.valueOf(chatSearchInfo.getHits().size());
					List<ImContact> list = new ArrayList<ImContact>();
					for (int i = 0; i < chatSearchInfo.getHits().size(); i++) {
						ImContact f = new ImContact();
						f.username = chatSearchInfo.getHits().get(i).username;
						f.nickname = chatSearchInfo.getHits().get(i).nickname;
						f.imusername = chatSearchInfo.getHits().get(i).imusername;
						f.usertype = chatSearchInfo.getHits().get(i).usertype;
						f.managername = chatSearchInfo.getHits().get(i).username;
						f.photourl = chatSearchInfo.getHits().get(i).logourl;
						list.add(f);
					}
					result.setList(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null result means there was no network or the request failed, and onPostExecute
			// treats both the same way.
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ImContact> result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				if (1 == searchIndex) {
					ll_error.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					ll_friend.setVisibility(View.GONE);
				}
			} else {
				// Drops results for a keyword the user has since changed, because several tasks
				// can be in flight at once.
				if (searchKeyword.equals(keyword)) {
					if (result != null) {
						try {
							count = Integer.valueOf(result.count);
						} catch (Exception e) {
						}
						if (1 == searchIndex) {
							if (friendList != null) {
								friendList.clear();
								LogUtils.d(TAG, "onPostExecute.searchList.clear");
							}
						}
						// A short page means there is nothing more to load, so the "load more"
						// footer is removed. A full page keeps it as a click target.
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
						// The box may have been cleared while the request was running. In that
						// case the late results are thrown away.
						if ("".equals(et_keyword.getText().toString().trim())) {
							friendList.clear();
							LogUtils.d(TAG, "网络延迟.searchList.clear");
							if (lv_friend.getFooterViewsCount() > 0) {
								lv_friend.removeFooterView(footmore);
							}
						}

						if (count == 0 && friendList.isEmpty()) {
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
						// Only moves to the next page when hits arrived, so an empty page is not
						// skipped past.
						if (result.getList().size() > 0) {
							searchIndex++;
						}

					} else {
						if (!ToastUtils2.isNetworkAvailable(mContext)) {
							tv_nodata.setText("请连接网络后查询");
						}
						LogUtils.d(TAG, "lv_friend.getCount()" + String.valueOf(lv_friend.getCount()));

						// Shows the error view only when there is nothing to display. Otherwise
						// the rows already loaded stay visible.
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
			case R.id.my_ll_error:
				ll_error.setVisibility(View.GONE);
				pb_loading.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(et_keyword.getText().toString())) {
					requestSearch(et_keyword.getText().toString());
				}
				break;
			}
		}
	};
	private class TextListener implements TextWatcher {
		private String s_before;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit restarts from page 1. A search is sent only when the trimmed text
			// actually differs from the text before the change, so adding only spaces triggers
			// none.
			searchIndex = 1;
			if (!StringUtils.isEmpty(s.toString().trim())) {
				if (!s.toString().trim().equals(s_before.trim())) {
					requestSearch(s.toString());
				}
				iv_delete.setVisibility(View.VISIBLE);
				ll_friend_searh.setVisibility(View.VISIBLE);
			} else {
				ll_friend_searh.setVisibility(View.GONE);
				// Clearing the text replaces the adapter with one built without the friend set and
				// hides the result views.
				fadapter = new AddfListAdapter(ChatAddFriendActivity.this, friendList);
				friendList.clear();
				lv_friend.setAdapter(fadapter);
				if (lv_friend.getFooterViewsCount() > 0) {
					lv_friend.removeFooterView(footmore);
				}
				lv_friend.invalidate();
				fadapter.notifyDataSetChanged();
				tv_nodata.setVisibility(View.GONE);
				iv_delete.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			s_before = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View rowview, int position, long id) {
			// The footer row loads the next page with the same keyword.
			if (footmore.equals(rowview)) {
				if (keyTask != null && keyTask.getStatus() != AsyncTask.Status.FINISHED) {
					return;
				}
				pb_loading.setVisibility(View.VISIBLE);
				tv_more.setText("正在加载更多...");
				requestSearch(keyword);
			} else {
				if (!ToastUtils2.isNetworkAvailable(mContext)) {
					ToastUtils2.showToast(mContext, "网络链接失败，请联网后查看经纪人详情");
				} else if (ChatInit.getImusername().equals(friendList.get(position - 1).managername)) {
					ToastUtils2.showToast(mContext, getResources().getString(R.string.telvivel_add_self));
				} else {
					Intent intent = new Intent(mContext, ChatUserDetailAgentActivity.class);
					ImContact contact = friendList.get(position - 1);
					intent.putExtra("agentName", contact.imusername);// 经纪人im用户名
					intent.putExtra("onLine", contact.online);// 是否在线
					intent.putExtra("imContact", contact);// 传递经纪人imcontact
					intent.putExtra("fromActivity", "ChatAddFriendBySearchActivity");//记录是从那个页面过来的；
					startActivity(intent);
				}
			}
		}
	};
	/**
	 * Stops early when offline or when trying to add yourself. The outcome arrives later through
	 * the observer.
	 */
	private void addConmact(ImContact member) {
		try {
			if (!ToastUtils2.isNetworkAvailable(this)) {
				ToastUtils2.showToast(this, "网络连接失败，请检查网络设置后重试");
				return;
			}
			if (member.imusername.equals(ChatInit.getImusername())) {
				ToastUtils2.showToast(this, "不能添加自己为好友");
				return;
			}
			// The progress dialog is only shown while the activity is alive, since showing a
			// dialog on a finishing activity can fail.
			if (!isFinishing()) {
				dialog = ToastUtils2.showLoadingDialog(this, "正在添加好友...");
			}
			ChatManager.getInstance().getChatSendCallBackManager()
					.addbuddy(null, member.imusername, member.online, member);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unused")
	private HashMap<String, String> getMap(String command, String message, String messagekey, ImChatGroupMember member) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("form", ChatInit.getImusername());
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", message);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		map.put("msgContent", member.imusername);
		map.put("sendto", member.imusername);
		LogUtils.d("member=========>", member.toString());
		return map;
	}

	/**
	 * The contact must be stored before the request so that the success handler can add this exact
	 * contact to listMyFriend.
	 */
	public void addBuddy(ImContact imContact) {
		this.imContact = imContact;
		addConmact(imContact);
	}
}
