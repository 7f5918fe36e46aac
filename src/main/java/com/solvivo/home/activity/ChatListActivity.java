/*
 * Shows the message box: a paged list of stored chat conversations, notices and other message
 * entries read from the local chat database. Each resume resets paging to page 0 and starts
 * ChatListTask, which loads one page in the background and either replaces or extends the shared
 * list. Scrolling to the bottom after a full page starts the next load. ChatListAdapter chooses
 * each row's look from the entry's command string, and a tap or long press opens the chat screen
 * or deletes the entry. A connectivity receiver posts to the handler to show or hide the network
 * error bar, and the activity places itself in a static ChatService field while it is in front.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.telvivel.activity.ChatActivity;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.home.service.ChatService;
import com.solvivo.telvivel.service.ConnectionChangeReceiver;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息盒子聊天列表
 */
public class ChatListActivity extends BaseActivity{
	/**
	 * Page number that the next ChatListTask asks the database for. It is static, so every
	 * instance of this activity shares it. refresh1 resets it to 0, and onPostExecute raises it by
	 * one after each non-empty page.
	 */
	public static Integer PAGE_INDEX = 0;
	private static final int NET_AVAIABLE = 0;

	private static final int NET_ERROR = 1;
	ListView lv;
	ArrayList<Chat> li;
	ChatListAdapter adapter;
	/**
	 * Rows the adapter shows, which the click listeners also read by position. onPostExecute
	 * replaces it on page 0 and appends to it on later pages, then passes it to adapter.update,
	 * which is what keeps the two in step.
	 */
	ArrayList<Chat> list = new ArrayList<Chat>();
	/**
	 * At most one load is meant to run at a time. refresh1 cancels a running task before it starts
	 * a new one, and the scroll listener only starts a task when none exists or the last one has
	 * finished.
	 */
	ChatListTask listTask;
	LinearLayout tv_nodata;
	/**
	 * Key of the last loaded row. refresh1 puts it back to this starting value together with
	 * PAGE_INDEX.
	 */
	long _id = 1000000000;// 最大
	long sum = 0;

	View error_view;
	Button btn_detail;
	/**
	 * Created along with the activity on the main thread, so the receiver's messages change the
	 * error bar on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NET_AVAIABLE) {
				refresh(true);
			} else if (msg.what == NET_ERROR) {
				refresh(false);
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		// initData must run after setContentView, because it looks up the error bar in the
		// inflated layout. It hides the bar until a connectivity change reports no network.
		initData();
		ChatService.CurrentChatListActivity = this;
		initViews();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity broadcasts drive the error bar. The receiver registered here in onCreate is
		// unregistered in onDestroy.
		registerReceiver(mReceiver, mFilter);

	}
	private void initData() {

		error_view = findViewById(R.id.error_view);
		error_view.setVisibility(View.GONE);
		btn_detail = (Button) error_view.findViewById(R.id.btn_detail);
		btn_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, NetErrorActivity.class);
				startActivity(intent);
			}
		});
	}
	private void initViews() {
		lv = (ListView) findViewById(R.id.lv);
		tv_nodata = (LinearLayout) findViewById(R.id.tv_nodata);
		adapter = new ChatListAdapter(mContext, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemListener);
		lv.setOnItemLongClickListener(onItemLongListener);
		// The adapter also listens for scroll state, so it can load the next page when the list
		// comes to rest at the bottom.
		lv.setOnScrollListener(adapter);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 0 every time the screen comes back, so the list matches the database
		// again.
		refresh1();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME + "-"
				+ UtilsLog.version + "-消息盒子列表页");
	}
	/**
	 * 刷新
	 */
	public void refresh() {
		refresh1();
	}
	/**
	 * Only shows or hides the network error bar. Unlike the no-argument refresh, it does not
	 * reload the list.
	 */
	public void refresh(boolean isConnect) {
		if (isConnect) {
			error_view.setVisibility(View.GONE);
		} else {
			error_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新
	 */
	public void refresh1() {
		UtilsLog.e("message", "ChatListActivity  onResume");
		// Marks this activity as the current list screen in ChatService and clears the chat and
		// chat-home entries there.
		ChatService.CurrentChatListActivity = this;
		ChatService.CurrentChatActivity = null;
		ChatService.CurrentChatHomeActivity = null;

		_id = 1000000000;
		PAGE_INDEX = 0;
		// A task still loading an old page would merge stale rows after the reset, so it is
		// cancelled. A cancelled AsyncTask gets onCancelled instead of onPostExecute, and
		// onCancelled only dismisses its dialog.
		if (listTask != null
				&& listTask.getStatus() == AsyncTask.Status.RUNNING) {
			listTask.cancel(true);
			listTask = null;
		}
		listTask = new ChatListTask();
		listTask.execute();
	}
	class ChatListAdapter extends BaseListAdapter<Chat> implements
	AbsListView.OnScrollListener {

		public ChatListAdapter(Context context, List<Chat> values) {
			super(context, values);
		}
		public class ViewHolder {
			public TextView tv_name, tv_new, tv_message, tv_pic, tv_title,
			tv_time, tv_ttt, tv_pic_qianke;
		}
		/**
		 * Builds one row, reusing convertView and its ViewHolder when the list recycles a view. A
		 * recycled view keeps the visibility, text and colour left by the row that used it before,
		 * so each branch sets the fields it relies on.
		 */
		@Override
		protected View getItemView(View convertView, int position) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_pic = (TextView) convertView
						.findViewById(R.id.tv_pic);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_message = (TextView) convertView
						.findViewById(R.id.tv_message);
				viewHolder.tv_new = (TextView) convertView
						.findViewById(R.id.tv_new);
				viewHolder.tv_ttt = (TextView) convertView
						.findViewById(R.id.tv_ttt);
				viewHolder.tv_pic_qianke = (TextView) convertView
						.findViewById(R.id.tv_pic_qianke);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Chat chat = mValues.get(position);
			viewHolder.tv_time
			.setText(Tools.getChatListTime(chat.messagetime));
			// These three are reset first because only some branches below touch them. Without
			// this reset, a recycled row could keep a label or a hidden message from another
			// command type.
			viewHolder.tv_ttt.setVisibility(View.GONE);
			viewHolder.tv_pic_qianke.setVisibility(View.GONE);
			viewHolder.tv_message.setVisibility(View.VISIBLE);
			
			// Chat-type commands cut the name to 13 characters and fall back to tousername when it
			// is empty. For example, a 15-character name shows its first 13 characters followed by
			// "...".
			if ("chat".equals(chat.command) || "img".equals(chat.command)
					|| "video".equals(chat.command)
					|| "voice".equals(chat.command)
					|| "handupvideo".equals(chat.command)
					|| "repvideo".equals(chat.command)
					|| "guiseChat".equals(chat.command)) {
				UtilsLog.e("message", "list中的昵称" + chat.name);
				if (!StringUtils.isNullOrEmpty(chat.name)) {
					if (chat.name.length() > 13) {
						viewHolder.tv_name
						.setText(chat.name.substring(0, 13) + "...");
					} else {
						viewHolder.tv_name.setText(chat.name);
					}
				} else {
					viewHolder.tv_name.setText(chat.tousername);
				}
				if (StringUtils.isNullOrEmpty(chat.housetype)) {
					viewHolder.tv_pic_qianke.setVisibility(View.GONE);
				} else {
					viewHolder.tv_pic_qianke.setVisibility(View.VISIBLE);
					if (chat.housetype != null
							&& "yingbiao".equals(chat.housetype)) {
						viewHolder.tv_pic_qianke.setText("我要装修");
					} else if ("qianke".equals(chat.housetype)) {
						viewHolder.tv_pic_qianke.setText("潜客推荐");
					}
				}

				viewHolder.tv_title.setVisibility(View.GONE);
				viewHolder.tv_new.setVisibility(View.GONE);

				// The red unread badge needs state "1" and a positive newcount, and counts above
				// 99 show as 99+. For example, newcount 120 gives "99+", 5 gives "5", and 0 hides
				// the badge.
				if ("1".equals(chat.state)) {
					viewHolder.tv_pic.setVisibility(View.VISIBLE);
					viewHolder.tv_pic.setBackgroundResource(R.drawable.reddot_large);
					if (chat.newcount > 99) {
						viewHolder.tv_pic.setVisibility(View.VISIBLE);
						viewHolder.tv_pic.setText("99+");
					} else if (chat.newcount > 0) {
						viewHolder.tv_pic.setVisibility(View.VISIBLE);
						viewHolder.tv_pic.setText(chat.newcount + "");
					} else {
						viewHolder.tv_pic.setVisibility(View.GONE);
					}
				} else {
					viewHolder.tv_pic.setVisibility(View.GONE);
				}

				// Media and live-viewing commands show a fixed placeholder. Only plain chat text
				// is previewed, cut to 17 characters plus "...".
				if ("img".equals(chat.command)) {
					viewHolder.tv_message.setText("[图片]");
				} else if ("video".equals(chat.command)) {
					viewHolder.tv_message.setText("[视频]");
				} else if ("voice".equals(chat.command)) {
					viewHolder.tv_message.setText("[语音]");
				} else if ("handupvideo".equals(chat.command)
						|| "repvideo".equals(chat.command) || "guiseChat".equals(chat.command)) {
					viewHolder.tv_message.setText("[直播看房]");
				} else {
					if (chat.message.length() > 17) {
						viewHolder.tv_message.setText(chat.message.substring(0,
								17) + "...");
					} else {
						viewHolder.tv_message.setText(chat.message);
					}
				}

			} else if ("notice".equals(chat.command) || "decoration_notice".equals(chat.command)) {
				// The chat service's notice entries (seeded by InitNotfyChat) carry their title in
				// nickname.
				viewHolder.tv_name.setText(chat.nickname);
				viewHolder.tv_message.setText(chat.message);
				viewHolder.tv_title.setVisibility(View.GONE);
				viewHolder.tv_new.setVisibility(View.GONE);
				// Unlike the chat branch, the notice badge ignores state and is not capped at 99.
				viewHolder.tv_pic.setVisibility(chat.newcount > 0 ? View.VISIBLE : View.GONE);
				viewHolder.tv_pic.setText(chat.newcount + "");
			} else if ("callAgent".equals(chat.command)) {

				// Call replies use a fixed title. Their badge follows newcount alone, with the
				// same 99+ cap as chat rows but without the state check.
				viewHolder.tv_name.setText("应答消息");

				if (chat.message.length() > 17) {
					viewHolder.tv_message.setText(chat.message.substring(0, 17)
							+ "...");
				} else {
					viewHolder.tv_message.setText(chat.message);
				}
				if (chat.newcount > 99) {
					viewHolder.tv_pic.setVisibility(View.VISIBLE);
					viewHolder.tv_pic.setText("99+");
				} else if (chat.newcount > 0) {
					viewHolder.tv_pic.setVisibility(View.VISIBLE);
					viewHolder.tv_pic.setText(chat.newcount + "");
				} else {
					viewHolder.tv_pic.setVisibility(View.GONE);
					viewHolder.tv_new.setVisibility(View.GONE);
				}
				viewHolder.tv_title.setVisibility(View.GONE);
			} else {

				// Announcement-type commands cut the name at 10 characters. The title line prefers
				// housetitle; otherwise it uses the message with HTML markup removed by
				// Html.fromHtml. Either text is cut at 16 characters.
				if ("comp_msg".equals(chat.command) // 公司新闻
						|| "area_msg".equals(chat.command) // 区域新闻
						|| "shop_msg".equals(chat.command)
						|| "solvivo_msg".equals(chat.command)
						|| "short_msg".equals(chat.command)) {

					if (chat.name.length() > 10) {
						viewHolder.tv_name
						.setText(chat.name.substring(0, 10) + "...");
					} else {
						viewHolder.tv_name.setText(chat.name);
					}

					viewHolder.tv_title.setVisibility(View.VISIBLE);
					viewHolder.tv_new.setVisibility(View.VISIBLE);

					if (!StringUtils.isNullOrEmpty(chat.housetitle)) {
						String housetitle = chat.housetitle.length() > 16 ? chat.housetitle
								.substring(0, 16) + "..."
								: chat.housetitle;
								viewHolder.tv_title.setText(housetitle);

					} else {
						Spanned msg = Html.fromHtml(chat.message);
						if (msg.length() > 16) {
							viewHolder.tv_title.setText(msg.subSequence(0, 16)
									+ "...");
						} else {
							viewHolder.tv_title.setText(msg);
						}
					}

					// With state "1", the yellow badge shows newcount, capped at 99+. With any
					// other state it is hidden.
					if ("1".equals(chat.state)) {
						viewHolder.tv_pic.setVisibility(View.VISIBLE);
						viewHolder.tv_pic
						.setBackgroundResource(R.drawable.chat_yellow_bg);
						if (chat.newcount > 99) {
							viewHolder.tv_pic.setText("99+");
						} else {
							viewHolder.tv_pic.setText(chat.newcount + "");
						}
					} else {
						viewHolder.tv_pic.setVisibility(View.GONE);
					}
					viewHolder.tv_ttt.setVisibility(View.VISIBLE);
					viewHolder.tv_new.setVisibility(View.GONE);

					viewHolder.tv_time.setText(Tools
							.getChatListTime(chat.messagetime));

					// These rows show the title line instead of the message line. tv_ttt labels
					// them as a short message for short_msg and as an announcement for the rest.
					viewHolder.tv_message.setVisibility(View.GONE);
					if ("short_msg".equals(chat.command)) {
						viewHolder.tv_ttt.setText("短消息");
					} else {
						viewHolder.tv_ttt.setText("公告");
					}

				} else {
					// The remaining commands, such as bargaining, show the project name and
					// project info. Here the badge is a type tag rather than a count, and the
					// "new" marker stands for unread.
					if (chat.name.length() > 10) {
						viewHolder.tv_name
						.setText(chat.name.substring(0, 10) + "...");
					} else {
						viewHolder.tv_name.setText(chat.name);
					}

					viewHolder.tv_title.setVisibility(View.VISIBLE);
					viewHolder.tv_new.setVisibility(View.VISIBLE);
					viewHolder.tv_title.setText(chat.projname);

					viewHolder.tv_pic.setVisibility(View.VISIBLE);

					// Any command other than bargaining, comp_msg, area_msg, shop_msg, solvivo_msg,
					// short_msg, callAgent and the chat set is labelled as a commission.
					if ("bargaining".equals(chat.command)) {
						viewHolder.tv_pic.setText("议价");
						viewHolder.tv_pic
						.setBackgroundResource(R.drawable.chat_orange_bg);
					} else {
						viewHolder.tv_pic.setText("委托");
						viewHolder.tv_pic
						.setBackgroundResource(R.drawable.chat_blue_bg);
					}

					if ("1".equals(chat.state)) {
						viewHolder.tv_new.setVisibility(View.VISIBLE);
						viewHolder.tv_new.setText("new");
					} else {
						viewHolder.tv_new.setVisibility(View.GONE);
					}

					viewHolder.tv_message.setText(chat.projinfo);

				}

			}
			// The colour and bold flag are set in both cases because recycled rows keep the paint
			// of their previous item. A name containing 装修管家-- is drawn in bluehead and bold.
			if (viewHolder.tv_name.getText().toString().contains("装修管家--")) {
				ColorStateList csl = getBaseContext()
						.getResources().getColorStateList(R.color.bluehead);
				viewHolder.tv_name.setTextColor(csl);
				viewHolder.tv_name.getPaint().setFakeBoldText(true);
			} else {
				ColorStateList csl = getBaseContext()
						.getResources().getColorStateList(
								R.color.color_text_normal);
				viewHolder.tv_name.setTextColor(csl);
				viewHolder.tv_name.getPaint().setFakeBoldText(false);
			}
			return convertView;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// More rows load only when scrolling stops with the last row on screen. That is the
			// case when the first visible position plus the visible child count reaches the
			// adapter count.
			int first = lv.getFirstVisiblePosition();
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				int count = lv.getChildCount();
				int total = getCount();
				// 滚动到底部且当前页已满时加载下一页
				if ((first + count) >= total) {
					// A list size that is an exact multiple of PAGE_SIZE means the last page came
					// back full, so another page may exist. If PAGE_SIZE were 20, 40 rows would
					// start a load while 35 rows would not. An empty list also passes this check.
					if (list.size() % com.solvivo.home.AgentConstants.PAGE_SIZE == 0) {
						try {

							// Unlike refresh1, this never cancels a task. A pending or running
							// task is left alone, so one scroll cannot start a second page load.
							if (listTask == null
									|| listTask.getStatus() == AsyncTask.Status.FINISHED) {
								listTask = new ChatListTask();
								listTask.execute();
							}
						} catch (Exception e) {

						}
					}
				}
				break;
			}

		}

	}
	/**
	 * Loads one page from ChatDbManager off the main thread and merges it into list on the main
	 * thread, reading and advancing PAGE_INDEX.
	 */
	private class ChatListTask extends AsyncTask<Void, Void, ArrayList<Chat>> {

		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each run shows a progress dialog, which both onPostExecute and onCancelled dismiss.
			dialog = ToastUtils.showProgressDialog(mContext, null);
			tv_nodata.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}

		@Override
		protected void onPostExecute(ArrayList<Chat> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (!this.isCancelled()) {
				lv.setVisibility(View.VISIBLE);
				// A null result, which doInBackground returns when the database call throws,
				// leaves the list and the page number unchanged.
				if (result != null) {
					if (result != null && result.size() != 0) {
						// Page 0 replaces the list with the result outright, dropping the rows
						// held before the refresh. Later pages append to it.
						if (PAGE_INDEX == 0) {
							list = new ArrayList<Chat>();
							list = result;
						} else {
							list.addAll(result);
						}
						// _id keeps the last row shown; the next doInBackground asks
						// getAllList for page PAGE_INDEX.
						_id = list.get(list.size() - 1)._id;
						if (adapter == null) {
							new ChatListAdapter(mContext, list);
						} else {
							adapter.update(list);
						}
						// The index only goes up after a non-empty page, so after an empty later
						// page the next scroll asks for the same page again.
						PAGE_INDEX++;
					} else if (PAGE_INDEX == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		protected ArrayList<Chat> doInBackground(Void... params) {
			ArrayList<Chat> list = null;
			// 获取消息盒子数据
			try {
				// Runs on a worker thread and reads PAGE_INDEX at that moment. Any exception is
				// swallowed and turns into a null result.
				list = new ChatDbManager(mContext).getAllList(PAGE_INDEX);
			} catch (Exception e) {
			}
			return list;
		}

	}
	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
					+ UtilsLog.version + "-消息盒子", "点击", "查看消息");
			// position maps straight into list, which holds the same rows the adapter shows.
			Chat chat = list.get(position);
			itemJump(chat);

		}
	};
	AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Declared final so that the dialog callback, which runs later, acts on the entry
			// picked at press time.
			final Chat chat = list.get(position);
			// set up the dialog box
			String[] items = { "查看", "删除" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						itemJump(chat);
						break;
					case 1:
						Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
								+ UtilsLog.version + "-消息盒子", "点击", "删除");
						try {

							// The row leaves the in-memory list first, then its stored data is
							// deleted, keyed by user_key. callAgent entries go through deleteCall
							// with that command, and every other type goes through deleteUserChat.
							list.remove(position);
							if (!"callAgent".equals(chat.command)) {
								new ChatDbManager(mContext).deleteUserChat(chat.user_key);
							} else {
								new ChatDbManager(mContext).deleteCall(
										chat.user_key, "callAgent");
							}
							adapter.update(list);
							// Any exception during removal or deletion is caught, which skips the
							// adapter update and the success toast.
							Utils.toast(mContext, "删除成功");

						} catch (Exception e) {

						}

						break;
					}
					dialog.dismiss();
				}
			});
			builder.create();
			builder.show();

			// Returns true, so the long press is reported as consumed.
			return true;
		}

	};
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Reads the active network and posts NET_AVAIABLE or NET_ERROR. No active network, or
			// one that is not available, counts as an error.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				UtilsLog.e("chat", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager)ChatListActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					handler.sendEmptyMessage(NET_AVAIABLE);
				} else {
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		}
	};

	/**
	 * 聊天类消息跳转到聊天页，其它类型提示暂不支持
	 */
	private void itemJump(Chat chat) {
		Intent intent = new Intent();
		if ("chat".equals(chat.command) || "img".equals(chat.command)
				|| "video".equals(chat.command) || "voice".equals(chat.command)
				|| "handupvideo".equals(chat.command)
				|| "repvideo".equals(chat.command)
				|| "guiseChat".equals(chat.command)) {
			// Only the chat-type commands from getItemView's first branch open ChatActivity, with
			// the whole Chat passed as the message extra.
			intent.setClass(mContext, ChatActivity.class);
			intent.putExtra("message", chat);
			startActivity(intent);

			// Clears the static list reference as the chat screen takes over. On return, onResume
			// sets it again through refresh1.
			ChatService.CurrentChatListActivity = null;
		} else {
			Utils.toast(mContext, "暂不支持此类型");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		ChatService.CurrentChatListActivity = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The reference is cleared on stop as well as on destroy. After onCreate, refresh1 sets it
		// again on each resume.
		ChatService.CurrentChatListActivity = null;
	}
}
