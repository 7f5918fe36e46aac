/*
 * Shows the chat conversation list, built from two sources: stored messages read through
 * ChatDbManager, and extra entries that each registered Command contributes. Each resume, each
 * message-manager notification and each tap on the empty-state text calls refresh1, which starts
 * two background tasks. Whichever task finishes stores its result in messagedata or extradata,
 * merges it with the other's latest data through sortExtraData, and passes the result to
 * setChatList. Rows are drawn by ChatListAdapter, and clicks are handed to the Command matching
 * the tapped entry. Observers added in onCreate are removed in onDestroy.
 */
package com.calderel.telvivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.calderel.telvivel.adapter.PopWindowAdapter;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatConstants;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.interfaces.ViewCallBack;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.JsonLogUtils;
import com.calderel.telvivel.utils.SharedPreferencesUtils;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.ChatCustomDialog;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天消息主界面
 */
public class ChatTabCoustomerListActivity extends Activity implements
		View.OnClickListener, Serializable, ChatConstants {

	private static final long serialVersionUID = 1L;
	TextView tv_title;
	ListView lv;
	TextView tv_nodata;
	private ChatCustomDialog commonDialog;
	ChatListAdapter adapter;

	private View header_bar;
	public ImDbManager imDbManager;

	/**
	 * Backing list of the adapter; the adapter is given this same object, so setChatList refills
	 * it in place rather than replacing it.
	 */
	ArrayList<TelviVel> list = new ArrayList<TelviVel>();
	/**
	 * Latest entries built by the commands in ExtraListTask; long presses on rows whose command
	 * matches one of these are ignored.
	 */
	ArrayList<TelviVel> extradata = new ArrayList<TelviVel>();
	/**
	 * Latest message rows read from the database by ChatListTask, kept so ExtraListTask can merge
	 * its entries with them.
	 */
	ArrayList<TelviVel> messagedata = new ArrayList<TelviVel>();

	private ListView lv_refresh_pop;

	private View ll_header_contact;
	private View ll_header_more;

	private View iv_more;
	private View rl_search;

	public static int screenWidth;

	private String fromhome;
	/**
	 * Static, so it is shared by every instance; onCreate sets it to true only when the "ishome"
	 * extra equals "home".
	 */
	public static boolean isFromHome = false;

	private PopupWindow mPopView;
	private View refresh_pop;
	private PopWindowAdapter popAdapter;
	private LinearLayout ll_netstate;
	TextView tv_net;
	private View searchview;
	private String helpurl;
	private LinearLayout rl_tips;
	TextView tv_tips;
	private ImageView iv_close;
	private Observer msgObserver;
	private Observer netObserver;

	String[] popList = { "添加群/好友", "发起群聊","常用语设置", "消息设置帮助"};

	/**
	 * When this activity is hosted inside a parent activity, key events go to the parent and are
	 * reported as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getParent() != null) {
			getParent().onKeyDown(keyCode, event);
			return true;// 返回true，阻止事件传递
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fromhome = getIntent().getStringExtra("ishome");
		if (!TelviVelStringUtils.isNullOrEmpty(fromhome)
				&& "home".equals(fromhome)) {
			isFromHome = true;
		} else {
			isFromHome = false;
		}
		setContentView(R.layout.telvivel_chat_list);
		initView();
		registerListener();
		ChatManager.getInstance().getChatMsgManager().addObserver(msgObserver = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				refresh1();
			}
		});
		// Network updates carry an Integer state, and the view change is posted to the UI thread
		// before refreshNetState reads it.
		ChatManager.getInstance().getChatNetManager().addObserver(netObserver = new Observer() {

			@Override
			public void update(Observable observable, final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshNetState((Integer) data);
					}
				});
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	private void initView() {
		helpurl = ChatManager.getInstance().getChatConfigs().getHelpWapUrl();
		rl_tips = (LinearLayout) findViewById(R.id.rl_tips);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		String tips = "如果遇到收不到消息或收消息无提醒等情况，请点击右上角加号查看消息设置帮助";
		// The offsets 30 and 36 mark the tip's closing words, which become a link to the help
		// page; following it also stores "showtips" as false, so onResume keeps the tip hidden
		// afterwards.
		TelviVelStringUtils.spanStringWithColor(tv_tips, tips, 30, 36, Color.parseColor("#0875E7"),new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent3 = new Intent(ChatTabCoustomerListActivity.this, ChatSettingHelpWebActivity.class);
				intent3.putExtra("chatTitle", "消息设置帮助");
				intent3.putExtra("chatCommonUrl", helpurl);
				startActivity(intent3);
				new SharedPreferencesUtils(ChatTabCoustomerListActivity.this).PreferenceSetBoolean("showtips", false);
				rl_tips.setVisibility(View.GONE);
			}
		});
		iv_close = (ImageView) findViewById(R.id.iv_close);
		ll_netstate = (LinearLayout) findViewById(R.id.ll_netstate);
		tv_net = (TextView) findViewById(R.id.tv_net);
		header_bar = findViewById(R.id.header_bar);
		int titleBarBackgroundColor = ChatManager.getInstance().getChatConfigs().getTitleBarBackgroundColor();
		// -1 means no title-bar colour is configured, and the layout's own background is kept.
		if (titleBarBackgroundColor != -1){
			header_bar.setBackgroundColor(titleBarBackgroundColor);
		}
		ll_header_contact = findViewById(R.id.ll_header_contact);
		ll_header_more = findViewById(R.id.ll_header_more);
		iv_more = findViewById(R.id.iv_more);
		refresh_pop = LayoutInflater.from(this).inflate(
				R.layout.telvivel_im_show_pop, null);
		lv_refresh_pop = (ListView) refresh_pop
				.findViewById(R.id.lv_refresh_pop);
		popAdapter = new PopWindowAdapter(popList, this);
		lv_refresh_pop.setAdapter(popAdapter);
		lv = (ListView) findViewById(R.id.lv);

		searchview = getLayoutInflater().inflate(R.layout.telvivel_searchlocal_buttonview, null);
		rl_search = searchview.findViewById(R.id.rl_search);
		// The search button is added as a non-selectable header before the adapter is set, so it
		// takes list position 0 and every chat row is shifted by one.
		lv.addHeaderView(searchview,null,false);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		String imAppellation = ChatManager.getInstance().getChatConfigs().getImAppellation();
		if (!TelviVelStringUtils.isNullOrEmpty(imAppellation)) {
			// tv_title is looked up only when an appellation is configured, so the field stays
			// null otherwise.
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(imAppellation);
		}
		imDbManager = new ImDbManager(this);
		adapter = new ChatListAdapter(this, list);
		lv.setAdapter(adapter);

	}

	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			//ListView去除headerview后的位置
			if (pos > 0){
				TelviVel chat = list.get(pos-1);
				Command command = CommandControl.getCommandEntityByCommand(chat);
				command.jumpChatListActivityItem(ChatTabCoustomerListActivity.this, chat);
			}

		}
	};

	AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			if (position > 0){
				final TelviVel chat = list.get(position-1);
				// An entry whose command matches any command-built extra entry gets no dialog, but
				// the long press is still consumed.
				for (TelviVel extra : extradata){
					if (chat.command.equals(extra.command)){
						return true;
					}
				}
				Command command = CommandControl.getCommandEntityByCommand(chat);
				// The dialog is built on the parent activity, the one hosting this list.
				command.showDialog(getParent(), chat, new ViewCallBack() {
					@Override
					public void viewCallBack(int action) {
						// Action 1 deletes: the row is removed locally, the removed chat is passed
						// to the message manager's observers, and the empty state is shown if
						// nothing is left.
						if (action == 1) {
							list.remove(chat);
							adapter.update(list);
							TelviVelUtils.showToast(ChatTabCoustomerListActivity.this, "删除成功");
							ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);
							if (list.size() == 0) {
								tv_nodata.setVisibility(View.VISIBLE);
								lv.setVisibility(View.GONE);
							}
						}
						// Action 0 opens the chat, clearing its unread count first.
						if (action == 0) {
							chat.newcount = 0;
							Command command = CommandControl.getCommandEntityByCommand(chat);
							command.jumpChatListActivityItem(ChatTabCoustomerListActivity.this, chat);
						}
					}
				});
				return true;
			}else {
				return true;
			}

		}
	};

	public void registerListener() {
		lv.setOnItemClickListener(onItemListener);

		lv.setOnItemLongClickListener(onItemLongListener);
		ll_header_more.setOnClickListener(this);
		ll_header_contact.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		tv_nodata.setOnClickListener(this);
		lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (position) {
					case 0:
						// 点击添加群/好友
						Intent intent = new Intent(ChatTabCoustomerListActivity.this,ChatSearchChooseActivity.class);
						startActivity(intent);
						break;
					case 1:
						// 点击发起群聊
						Intent intent1 = new Intent(ChatTabCoustomerListActivity.this,ChatGroupMemberAddActivity.class);
						startActivity(intent1);
						break;
					case 2:
						//点击常用语设置
						Intent intent2 = new Intent(ChatTabCoustomerListActivity.this,ChatFastReplyActivity.class);
						startActivity(intent2);
						break;
					case 3:
						//点击帮助
						Intent intent3 = new Intent(ChatTabCoustomerListActivity.this, ChatSettingHelpWebActivity.class);
						intent3.putExtra("chatTitle", "消息设置帮助");
						intent3.putExtra("chatCommonUrl", helpurl);
						startActivity(intent3);
					default:
						break;
				}
				// The popup is dismissed after any choice, but mPopView is kept, so the next
				// showPopNew takes its last branch and rebuilds it.
				if (mPopView != null) {
					mPopView.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		ChatManager.getInstance().getChatMsgManager().deleteObserver(msgObserver);
		ChatManager.getInstance().getChatNetManager().deleteObserver(netObserver);
		super.onDestroy();
	}

	/**
	 * Toggles the "more" menu anchored under iv_more with a fixed pixel offset. The window is
	 * focusable and outside-touchable, so a touch outside can dismiss it while mPopView stays
	 * non-null; the last branch handles that by building a new window.
	 */
	public void showPopNew() {
		if (mPopView == null) {
			mPopView = new PopupWindow(refresh_pop, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(iv_more, -265, -5);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(refresh_pop,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(iv_more, -265, -5);
			mPopView.update();
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_header_more) {
			// 弹出更多菜单
			showPopNew();
		} else if (v.getId() == R.id.ll_header_contact) {
			Intent intent = new Intent(this, ChatCustomerListActivity.class);// 启动
			startActivity(intent);
		} else if (v.getId() == R.id.iv_close) {
			new SharedPreferencesUtils(ChatTabCoustomerListActivity.this).PreferenceSetBoolean("showtips", false);
			rl_tips.setVisibility(View.GONE);
		} else if (v.getId() == R.id.rl_search) {
			Intent intent = new Intent(this, ChatSearchLocalActivity.class);// 启动
			startActivity(intent);
		} else if (v.getId() == R.id.tv_nodata) {
			// The empty-state text doubles as a retry button.
			refresh1();
		}
	}

	/**
	 * Builds the dialog once and reuses it. "确定" opens the notification settings, and "不再提醒"
	 * stores NotifyNotMind so the prompt is skipped. Both clicks log the choice and dismiss the
	 * dialog.
	 */
	private void addDialog() {
		if (commonDialog == null) {
			commonDialog = new ChatCustomDialog(this, "", "您没有打开消息通知", "不再提醒", "确定");
		}
		commonDialog.setCancelable(false);
		commonDialog
				.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

					@Override
					public void onRightClick() {
						jump2NotifySetting(ChatTabCoustomerListActivity.this);
						JsonLogUtils.writeOperatorJson("notificationOperator","JumpSetting",ChatTabCoustomerListActivity.this);
						commonDialog.dismiss();
					}

					@Override
					public void onLeftClick() {
						new SharedPreferencesUtils(ChatTabCoustomerListActivity.this)
								.PreferenceSetBoolean("NotifyNotMind", true);
						JsonLogUtils.writeOperatorJson("notificationOperator", "NotMind", ChatTabCoustomerListActivity.this);
						commonDialog.dismiss();
					}
				});
		// The show check keeps repeated resumes from stacking the same dialog.
		if (!commonDialog.isShowing()) {
			commonDialog.show();
		}
	}

	public void jump2NotifySetting(Context mContext) {
		Intent intent;
		// From Lollipop the app's own notification page is opened by action name with package and
		// uid extras; older versions get the general app-details page for this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent = new Intent();
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			intent.putExtra("app_package", mContext.getPackageName());
			intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
		} else {
			intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setData(Uri.parse("package:" + mContext.getPackageName()));
		}
		// The intent is started only if some activity can handle it, so a device without that
		// settings screen does nothing instead of failing.
		if (intent.resolveActivity(mContext.getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Static and updated on every resume, so readers get the width from the latest resume.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		SharedPreferencesUtils spu = new SharedPreferencesUtils(this);
		// With notifications off, the dialog shows unless the user chose "不再提醒". That choice is
		// cleared and the dialog shown again once TelviVelUtils.JudgeTime returns false. With
		// notifications on, the choice is reset, so turning them off later prompts again.
		if (!TelviVelUtils.isNotificationEnabled(this)) {
			if (!spu.PreferenceGetBoolean("NotifyNotMind", false)) {
				addDialog();
			} else if (spu.PreferenceGetBoolean("NotifyNotMind", false) && !TelviVelUtils.JudgeTime(this)) {
				spu.PreferenceSetBoolean("NotifyNotMind", false);
				addDialog();
			}
		} else {
			spu.PreferenceSetBoolean("NotifyNotMind", false);
		}
		// The tip shows only when a help URL is configured and "showtips" has not been cleared (it
		// defaults to true).
		if (!TelviVelStringUtils.isNullOrEmpty(helpurl) && new SharedPreferencesUtils(ChatTabCoustomerListActivity.this).PreferenceGetBoolean("showtips", true)) {
			rl_tips.setVisibility(View.VISIBLE);
			iv_close.setOnClickListener(this);
		}else {
			rl_tips.setVisibility(View.GONE);
		}
		refresh1();
	}

	/**
	 * The two tasks finish independently and in either order. Each merges its own result with the
	 * other's latest stored data, so once both have finished the list holds the messages plus the
	 * command-built entries.
	 */
	public void refresh1() {
		new ChatListTask(this).execute();
		new ExtraListTask(this).execute();
	}

	/**
	 * State 0 shows a loading banner, 1 hides it, and 2 shows a connection-failure banner; any
	 * other value leaves the banner unchanged.
	 */
	public void refreshNetState(int state) {
		switch (state) {
			case 0:
				ll_netstate.setVisibility(View.VISIBLE);
				tv_net.setText("正在加载中...");
				break;
			case 1:
				ll_netstate.setVisibility(View.GONE);
				break;
			case 2:
				ll_netstate.setVisibility(View.VISIBLE);
				tv_net.setText("消息获取失败，请确认网络连接");
				break;
			default:
				break;
		}
	}

	/**
	 * A null or empty result hides the list and shows "您暂时没有消息". The adapter is notified only in
	 * the non-empty branch, while the list is visible.
	 */
	public void setChatList(ArrayList<TelviVel> list_temp) {
		list.clear();
		if (list_temp != null) {
			list.addAll(list_temp);
		}
		if (list.size() == 0) {
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("您暂时没有消息");
			lv.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	class ChatListAdapter extends BaseListAdapter<TelviVel> {

		public ChatListAdapter(Context context, List<TelviVel> values) {
			super(context, values);
		}

		@Override
		public int getViewTypeCount() {
			// The count comes from CommandControl, and every value returned by getItemViewType
			// must stay below it for row recycling to work.
			return CommandControl.getChatListActivityTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			TelviVel chat = mValues.get(position);
			return CommandControl.getChatListActivityTypeInt(chat);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			TelviVel chat = mValues.get(position);
			// A new row is built by reflection from the command's item class, which must have a
			// public constructor taking a Context. If that fails the error is only logged and an
			// empty view stands in for the row.
			if (!(convertView instanceof BaseChatListItemView)) {
				try {
					Command command = CommandControl.getCommandEntityByCommand(chat);
					Constructor<?> constructor = command.getListActivityItem().getConstructor(Context.class);
					BaseChatListItemView view = (BaseChatListItemView) constructor.newInstance(mContext);
					view.initView(chat);
					convertView = view;
					convertView.setTag(command);
				} catch (Exception e) {
					JsonLogUtils.writeExceptionJson(e,ChatTabCoustomerListActivity.this);
				}
			}
			// Reached when reflection failed, leaving convertView null or some other kind of view.
			// A recycled row of the right type skips the construction above and only has initData
			// applied to the new entry.
			if (!(convertView instanceof BaseChatListItemView)) {
				return new View(mContext);
			}
			((BaseChatListItemView) convertView).initData(position, chat, mValues);

			return convertView;
		}
	}

	/**
	 * Gathers command-built entries off the main thread. The weak reference lets a finished
	 * activity be released while the task runs.
	 */
	private static class ExtraListTask extends AsyncTask<Void,Void,ArrayList<TelviVel>> {
		WeakReference<ChatTabCoustomerListActivity> reference;

		public ExtraListTask(ChatTabCoustomerListActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		protected ArrayList<TelviVel> doInBackground(Void... params) {
			ChatTabCoustomerListActivity activity = reference.get();
			// Stays null when the activity is already gone, and onPostExecute then does nothing.
			ArrayList<TelviVel> list = null;
			if (activity != null) {
				List<Command> commandList = ChatManager.getInstance().commandList;
				list = new ArrayList<TelviVel>();
				for (int i = 0;i<commandList.size();i++){
					Command command=commandList.get(i);
					List<TelviVel> indexList = command.getStructureDataList(activity);
					// Commands that return null or an empty list contribute nothing.
					if (indexList != null && indexList.size() != 0){
						list.addAll(indexList);
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<TelviVel> list) {
			super.onPostExecute(list);
			ChatTabCoustomerListActivity activity = reference.get();
			if (activity != null && list != null) {
				activity.extradata.clear();
				activity.extradata.addAll(list);
				// Here the merge target is activity.messagedata itself, so after this step
				// messagedata also holds the extras, until the next ChatListTask clears and
				// refills it.
				list=sortExtraData(activity.messagedata,list);
				activity.setChatList(list);
			}
		}
	}

	private static class ChatListTask extends AsyncTask<Void,Void,ArrayList<TelviVel>> {
		WeakReference<ChatTabCoustomerListActivity> reference;

		public ChatListTask(ChatTabCoustomerListActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		protected ArrayList<TelviVel> doInBackground(Void... params) {
			ChatTabCoustomerListActivity activity = reference.get();
			if (activity != null) {
				// Reads the stored conversation list from the database in the background.
				return new ChatDbManager(activity).getMessageList();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<TelviVel> list) {
			super.onPostExecute(list);
			ChatTabCoustomerListActivity activity = reference.get();
			if (activity != null && list != null) {
				activity.messagedata.clear();
				// messagedata is filled before the merge below adds extras into the returned list,
				// so messagedata keeps only database rows.
				activity.messagedata.addAll(list);
				list=sortExtraData(list,activity.extradata);
				activity.setChatList(list);
			}
		}
	}

	/**
	 * Adds each extra entry into list and returns that same list. Entries whose issort is zero or
	 * more are inserted at the front in their own order, and negative ones are appended at the
	 * end. Example: list [m1, m2], extras [a(0), b(-1), c(2)]: a goes to index 0, b to the end, c
	 * to index 1, giving [a, c, m1, m2, b].
	 */
	private static ArrayList<TelviVel> sortExtraData(ArrayList<TelviVel> list, ArrayList<TelviVel> extra) {
		int i=0;
		if (extra != null && extra.size()>0 ){
			for (TelviVel chat : extra){
				if (chat.issort.intValue() < 0){
					list.add(chat);
				}else {
					list.add(i, chat);
					i++;
				}
			}
		}
		return list;
	}

}
