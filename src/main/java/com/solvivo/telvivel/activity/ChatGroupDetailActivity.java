/*
 * Shows and edits one chat group's settings: its name, a grid of member tiles, and a quit or
 * disband button. On each resume, initData loads the group from the local database and sends a
 * getgrouplist request over TelviVel_ChatService.client. Each request first registers its command
 * and a fresh UUID message key with the ChatManager bus; the public Start methods then parse the
 * replies. The reply chain runs getgrouplistStart, then getUsernames, then getgroupuserlistStart
 * and AsycnTaskForBatchImN, which write the database, then GetData reloads it and the runnable
 * builds the tiles. Background work reaches the views only through the handler, and shares the
 * fields groupinfo, memberList_1, myMemberList and isgrouphost.
 */
package com.solvivo.telvivel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.CursorJoiner;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.entity.ImChatGroupMember;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.QueryResult;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.telvivel.widget.MyGridView;
import com.solvivo.telvivel.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 群聊天设置
 */
public class ChatGroupDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to this activity in initView and used to start the rename, add-member and member-detail
	 * screens and to show dialogs.
	 */
	private Activity context;
	private MyGridView gv_member;
	private TextView tv_groupname;
	private Button btn_quitgroup;
	private RelativeLayout rl_groupname, chatMessageRL;
	/** 添加群成员的请求码 */
	static final int CODE_TO_ADD_MEMBER = 0x02AC;
	private ScrollView sv_main;
	private ImageView iv_nodata;
	private RelativeLayout rl_nodata;
	/**
	 * Local database row for the group, reloaded by initData and GetData; while it is null, the
	 * screen ends up on the no-data view.
	 */
	private ImChatGroup groupinfo;
	/**
	 * True when the logged-in IM username equals groupinfo.grouphost_agentid. It picks the quit
	 * button label, the bus command registered on quit, whether renaming is allowed and whether
	 * the delete tile is appended.
	 */
	private boolean isgrouphost = false;
	/**
	 * Member chosen for removal, kept from sending the kick command until kickStart handles the
	 * reply, and cleared after a successful removal.
	 */
	private myMember kickMember;
	/**
	 * Local member rows keyed by name, filled in getgroupuserlistStart. guolv removes every key
	 * the server still lists, so afterwards only stale members remain, and AsycnTaskForBatchImN
	 * looks up their rows here to delete them.
	 */
	private HashMap<String, ImChatGroupMember> maps;
	/**
	 * Members from the latest server list keyed by their full name and carrying the online flag;
	 * used to match names of the form prefix:username to fetched profiles.
	 */
	private HashMap<String, ImChatGroupMember> pair;
	/**
	 * Member rows read from the database for the current group; static, so it is shared by every
	 * instance of this screen and is reset in onCreate.
	 */
	private static List<ImChatGroupMember> memberList_1;
	/**
	 * Delete mode: while true, normal member tiles other than position 0 show a delete badge.
	 */
	private boolean isDeleting = false;
	/**
	 * Intent extra key that carries the group's server id into this screen.
	 */
	public static final String INTENT_GROUPID = "serverid";
	public static final int CODE_CHAT_GROUP_ADDMEMBER = 300;
	private String do_ignore_status = "0";// 是否免打扰
	private String not_ignore_status = "1";
	private String serverid;
	/**
	 * Created by showDialog and closed by cancelDialog; the reply handlers close it in both their
	 * body and their finally block.
	 */
	private Dialog mProcessDialog;// 进度条
	private ImDbManager db;
	private RefreshGroupMemberReceiver refreshGroupMemberReceiver;
	private Dialog dialog;
	/**
	 * Tiles shown in the grid, in order: host, the other members, then the add tile and, for the
	 * host only, the delete tile. Rebuilt by the runnable and handed to the adapter by reference.
	 */
	private List<myMember> myMemberList;
	private MemberAdapter adapter;

	private static final String COMMAND_EXITGROUP = "exitgroup";
	private static final String COMMAND_DELETEGROUP = "deletegroup";
	private static final String COMMAND_KICK = "kick";
	private static final String COMMAND_IGNORESTATE = "setGroupFlag";

	/**
	 * Message codes for the handler; every view update started from a background thread or a
	 * socket reply is posted with one of these.
	 */
	static final int HANDLER_INIT_DATA_DONE = 100;
	static final int HANDLER_INIT_ADAPTER_DONE = 101;
	static final int HANDLER_INIT_TIMES_UP = 102;
	static final int HANDLER_TOAST = 103;
	static final int HANDLER_PROGRESSDIALOG = 104;
	static final int HANDLER_SHOW_NODATA = 105;
	static final int HANDLER_INIT_ADAPTER = 106;
	static final int HANDLER_DIALOG = 107;
	static final int HANDLER_DIALOG_2BTN = 108;
	static final int HANDLER_SETCHECKBOX = 109;
	/**
	 * Bundle keys for the text carried in toast, progress and dialog messages.
	 */
	static final String HANDLER_TOAST_CONTENT = "toast_content";
	static final String HANDLER_PROGRESSDIALOG_CONTENT = "progressdialog_content";
	static final String HANDLER_DIALOG_TITLE = "dialog_title";
	static final String HANDLER_DIALOG_CONTENT = "dialog_content";

	private void doGA(final String action, final String label) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the rename or add-member screen also re-syncs
		// the group with the server.
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset here because the field is static and would otherwise still hold members loaded by
		// an earlier instance of this screen.
		memberList_1 = new ArrayList<ImChatGroupMember>();
		setView(R.layout.telvivel_chat_group_chat_detail);
		setTitle("聊天设置");
		setLeft("返回");
		setRight1("");
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen ends delete mode, and the redraw hides the badges before the user
		// returns.
		isDeleting = false;
		if (adapter != null) {
			adapter.setList(myMemberList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelDialog();
		// The receiver field is only set by registerReceiver, so the null check keeps
		// unregisterReceiver from being called for a receiver that was never registered.
		if (refreshGroupMemberReceiver != null)
			unregisterReceiver(refreshGroupMemberReceiver);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

	}

	/**
	 * Binds the views only; click listeners on the name row, the quit button and the message row
	 * are set later by registerListner, once the first adapter exists.
	 */
	private void initView() {
		context = this;
		db = new ImDbManager(context);
		chatMessageRL = (RelativeLayout) findViewById(R.id.chat_group_chat_message_rl);
		gv_member = (MyGridView) findViewById(R.id.chat_group_chat_detail_gv);
		tv_groupname = (TextView) findViewById(R.id.chat_group_chat_detail_tv_groupname);
		btn_quitgroup = (Button) findViewById(R.id.chat_group_chat_detail_btn_quitgroup);
		rl_groupname = (RelativeLayout) findViewById(R.id.chat_group_chat_detail_rl_groupname);
		sv_main = (ScrollView) findViewById(R.id.chat_group_chat_detail_main);
		iv_nodata = (ImageView) findViewById(R.id.chat_group_chat_detail_chat_nodata);
		rl_nodata = (RelativeLayout) findViewById(R.id.chat_group_chat_detail_chat_ll_nodata);
	}

	/**
	 * Posts through the handler so that background code, such as GetData.doInBackground, can
	 * switch to the no-data view.
	 */
	private void toShowNoData() {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_NODATA;
		handler.sendMessage(msg);
	}

	/**
	 * Replaces the main content with the error image and makes the no-data area clickable, so a
	 * tap in onClick retries the member request.
	 */
	private void showNoData() {
		UtilsLog.e("duoduo", "showNoData");
		sv_main.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setBackgroundResource(R.drawable.telvivel_loading_error);
		rl_nodata.setOnClickListener(this);
		cancelDialog();
	}

	/**
	 * The group id is taken from the intent only while serverid is still empty, so later resumes
	 * reuse it. The grid is not filled here; it waits for the reply chain that getGroupIds starts.
	 * An empty id goes straight to the no-data view.
	 */
	private void initData() {
		if (StringUtils.isNullOrEmpty(serverid))
			serverid = getIntent().getStringExtra(INTENT_GROUPID);

		if (!StringUtils.isNullOrEmpty(serverid)) {
			groupinfo = db.getChatGroupByID(serverid);
			getGroupIds();

		} else {
			toShowNoData();
		}
	}

	/**
	 * Names longer than 10 characters are cut: a 12-character name shows its first 10 characters
	 * followed by "...". isgrouphost must already be set, as GetData.onPostExecute does before
	 * calling this, or the button label will be wrong.
	 */
	private void setData() {

		if (groupinfo != null) {
			if (!StringUtils.isNullOrEmpty(groupinfo.name)) {
				if (groupinfo.name.length() > 10) {
					tv_groupname.setText(groupinfo.name.substring(0, 10) + "...");
				} else
					tv_groupname.setText(groupinfo.name);
			}
			if (isgrouphost) {
				btn_quitgroup.setText("退出并解散群聊");
			} else {
				btn_quitgroup.setText("退出群聊");
			}
			sv_main.setVisibility(View.VISIBLE);
			iv_nodata.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.GONE);
			if (mProcessDialog != null && mProcessDialog.isShowing())
				mProcessDialog.cancel();

		}
	}


	/**
	 * Carries the title and text to the handler, which calls showDialog_1btn on the main thread.
	 */
	private void toShowDialog_1btn(String title, String content) {
		Message msg = new Message();
		msg.what = HANDLER_DIALOG;
		Bundle data = new Bundle();
		data.putString(HANDLER_DIALOG_TITLE, title);
		data.putString(HANDLER_DIALOG_CONTENT, content);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * An empty title falls back to "提示". Only the exact message "已退出群", sent when the server
	 * answers status 2 to an exit or disband, makes the confirm button also delete the local chat
	 * and group rows in the background and leave the screen; any other message just closes the
	 * dialog.
	 */
	public void showDialog_1btn(String title, final String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		title = StringUtils.isNullOrEmpty(title) ? "提示" : title;
		builder.setTitle(title).setMessage(message)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {


						if (message != null && "已退出群".equals(message)) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									// The chat key is the IM username, "_", the group server id
									// and "chat_", the same key used in exitgroupStart and
									// deletegroupStart.
									new ChatDbManager(mContext).deleteUserChat(ChatInit.getImusername() + "_" + groupinfo.serverid
											+ "chat_");
									db.deleteChatGroup(groupinfo.serverid);
									db.deleteChatGroupMy(groupinfo.serverid);
								}
							}).start();
							dialog.dismiss();

							goBackAnother();
						} else
							dialog.dismiss();

					}
				}).show();
	}

	/**
	 * When ChatTabCoustomerListActivity.isFromHome is set, reopens that list with CLEAR_TOP and
	 * NEW_TASK and the extra ishome=home so the existing instance comes to the front; this screen
	 * is finished in both cases.
	 */
	private void goBackAnother() {
		UtilsLog.e("dddd", "isFromHome====" + ChatTabCoustomerListActivity.isFromHome);
		if (ChatTabCoustomerListActivity.isFromHome) {
			Intent openintent = new Intent(mContext, ChatTabCoustomerListActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openintent.putExtra("ishome", "home");
			startActivity(openintent);
		}
		finish();
	}

	/**
	 * Posts the text to the handler; an empty text makes the handler show "正在加载..." instead.
	 */
	private void toast(String content) {
		Message msg = new Message();
		msg.what = HANDLER_TOAST;
		Bundle data = new Bundle();
		data.putString(HANDLER_TOAST_CONTENT, content);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private void timesUp() {
		if (mProcessDialog != null && mProcessDialog.isShowing())
			mProcessDialog.cancel();

		UtilsLog.e("duoduo", "timesUp memberlist:" + db.getListChatGroupMember(serverid));
		if (groupinfo == null || memberList_1 == null || memberList_1.size() < 1)
			toShowNoData();
	}

	/**
	 * Builds the tile list off the main thread; the runnable posts back to the handler when it is
	 * done.
	 */
	private void initAdapter() {
		new Thread(runnable).start();
	}

	/**
	 * Called only for the first build; after this the handler swaps lists on the existing adapter
	 * instead of creating a new one.
	 */
	private void setGVAdapter() {
		adapter = new MemberAdapter(myMemberList);
		gv_member.setAdapter(adapter);

	}

	/**
	 * Registered only after the first adapter is set, so these rows ignore taps until the member
	 * list has loaded once.
	 */
	private void registerListner() {
		btn_quitgroup.setOnClickListener(this);
		rl_groupname.setOnClickListener(this);
		chatMessageRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_group_chat_message_rl:
			// Opens the group's message screen with the group id and the chat type chat_group.
			Intent intent = new Intent(this, ChatMessagesActivity.class);
			intent.putExtra("groupid", serverid);
			intent.putExtra("chat_type", "chat_group");
			startActivity(intent);
			break;
		case R.id.chat_group_chat_detail_chat_ll_nodata:
			// Retry from the no-data view: clears the error image, recomputes host status from the
			// cached groupinfo and asks the server for the member list again.
			iv_nodata.setBackgroundResource(R.color.telvivel_white);
			if (groupinfo != null && !StringUtils.isNullOrEmpty(groupinfo.grouphost_agentid)
					&& ChatInit.getImusername().equals(groupinfo.grouphost_agentid)) {
				isgrouphost = true;
			} else {
				isgrouphost = false;
			}
			getUsernames();
			break;
		case R.id.chat_group_chat_detail_rl_groupname:
			// Renaming is host-only. The listener is removed so repeated taps cannot open several
			// rename screens; onActivityResult with request code 400 puts it back.
			if (isgrouphost) {
				rl_groupname.setOnClickListener(null);
				changeGroupName();
			}
			break;
		case R.id.chat_group_chat_detail_btn_quitgroup:
			// quitGroup checks the network and asks for confirmation before anything is sent.
			quitGroup();

			break;

		default:
			break;

		}
	}

	/**
	 * Request code 400 is the one onActivityResult matches for renaming; the whole groupinfo
	 * object is passed to the rename screen.
	 */
	private void changeGroupName() {
		Intent intent = new Intent();
		intent.setClass(context, ChatGroupChangeNameActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		context.startActivityForResult(intent, 400);
	}

	private void goBack() {
		context.finish();
	}

	/**
	 * Offline, only a toast is shown. Online, a confirmation dialog is shown, and its confirm
	 * button sends the exit request.
	 */
	private void quitGroup() {
		if (!Utils.isNetworkAvailable(context)) {
			toast("无网络连接");
		} else {
			
			SolvivoDialog d = new SolvivoDialog.Builder(mContext).
					  setMessage("确定退出该群?").setNegativeButton("取消",
					  new android.content.DialogInterface.OnClickListener() {
					  
					  
					  public void onClick(DialogInterface dialog, int which) {
					  
					  dialog.dismiss(); } }).setPositiveButton("确定",
					  new android.content.DialogInterface.OnClickListener() {
					  
					 
					  public void onClick(DialogInterface dialog, int which) {
					  
						  // A fresh key per request so the bus can tie the reply to this request.
						  String messagekey = getMessageKey();
						  HashMap<String, String> map = getMap(COMMAND_EXITGROUP, messagekey, null);
						  // The command sent is exitgroup in both cases; only the bus registration
						  // differs, so for the host the reply is expected under deletegroup and
						  // is handled by deletegroupStart.
						  if (isgrouphost) {
								ChatManager.getInstance().geteBus().register(context, COMMAND_DELETEGROUP, messagekey);
							} else {
								ChatManager.getInstance().geteBus().register(context, COMMAND_EXITGROUP, messagekey);
							}
					  // Registration happens before the send so the reply cannot arrive before its
					  // handler is known.
					  sendSocket(map); dialog.dismiss();
					  
					  } }).create();
			d.show();
			 

		}
	}

	/**
	 * Posts a progress dialog request; the handler shows "正在操作..." when the text is empty.
	 */
	private void toShowDialog(String string) {
		Message msg = new Message();
		msg.what = HANDLER_PROGRESSDIALOG;
		Bundle bundle = new Bundle();
		bundle.putString(HANDLER_PROGRESSDIALOG_CONTENT, string);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 400:
			// Restores the click listener removed in onClick whatever the rename result was.
			rl_groupname.setOnClickListener(this);
			// On success the new name is stored in groupinfo and shown with the same 10-character
			// cut used in setData.
			if (resultCode == ChatGroupChangeNameActivity.CHANGE_GROUPNAME_SUCCES) {
				String groupname = data.getStringExtra("groupname");
				if (!StringUtils.isNullOrEmpty(groupname)) {
					groupinfo.name = groupname;
					if (groupname.length() > 10)
						tv_groupname.setText(groupname.substring(0, 10) + "...");
					else
						tv_groupname.setText(groupname);
				}
			}
			break;
		case CODE_TO_ADD_MEMBER:
			// A result code of 1 from the add-member screen triggers a new member list request,
			// which runs the full sync chain and redraws the grid.
			if (resultCode == 1)// add成功
			{
				getUsernames();// 更新群信息
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Flips delete mode and posts HANDLER_INIT_DATA_DONE so the adapter redraws with or without
	 * the badges.
	 */
	private void showDelete() {
		isDeleting = !isDeleting;
		Message msg = new Message();
		msg.what = HANDLER_INIT_DATA_DONE;
		handler.sendMessage(msg);
	}

	/**
	 * member.name is sent both as agentName and as form, together with fixed group-name and origin
	 * labels.
	 */
	private void gotoMemberDetail(ImChatGroupMember member) {
		Intent intent = new Intent();
		intent.setClass(context, ChatUserDetailAgentActivity.class);
		intent.putExtra("agentName", member.name);
		intent.putExtra("form", member.name);
		intent.putExtra("group_name", "我的好友");
		intent.putExtra("fromActivity", "群聊天信息");
		context.startActivity(intent);
	}

	/**
	 * The progress dialog is requested only after the network check passes. The offline path shows
	 * no dialog.
	 */
	private void deleteMember(int position) {
		if (!Utils.isNetworkAvailable(context)) {
			toast("无网络连接");
			// Offline, delete mode is ended and the grid is redrawn so the badges disappear.
			isDeleting = false;
			Message msg = new Message();
			msg.what = HANDLER_INIT_DATA_DONE;
			handler.sendMessage(msg);
		} else {
			toShowDialog("正在移出群成员...");
			// position indexes myMemberList, the same list the adapter displays, so it points at
			// the tapped tile.
			kickMember = myMemberList.get(position);
			// Delete mode ends as soon as one removal is sent.
			isDeleting = false;
			adapter.notifyDataSetChanged();
			String messagekey = getMessageKey();
			// Registered before sending so the kick_ret reply is routed to kickStart.
			ChatManager.getInstance().geteBus().register(context, COMMAND_KICK, messagekey);
			HashMap<String, String> map = getMap(COMMAND_KICK, messagekey, kickMember.name);
			sendSocket(map);
		}
	}

	private void toAddMember() {
		Intent intent = new Intent();
		intent.setClass(context, ChatGroupMemberAddActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		context.startActivityForResult(intent, CODE_TO_ADD_MEMBER);
	}

	public void socketEnd(String text) {
		Log.e("aaaa", "end=====" + text);
	}

	private String getMessageKey() {
		String messagekey = UUID.randomUUID().toString();
		return messagekey;
	}

	/**
	 * Handles the kick_ret reply, whose message is "serverid,status", for example "g1,1". Replies
	 * for other commands or other groups are ignored. Status 1 removes the member locally; 2 and 3
	 * open an explanatory dialog, and any other status shows a failure toast. The finally block
	 * always closes the progress dialog.
	 */
	public void kickStart(String text) {
		Log.e("duoduo", "kickStart_json:" + text);

		try {
			Chat chat = new Chat(text);
			if (!(chat.command == null || StringUtils.isNullOrEmpty(chat.command))) {
				if (!"kick_ret".equals(chat.command)) {
					return;
				}
			} else
				return;

			String[] parts = chat.message.split(",");
			UtilsLog.e("tt", "-----------" + chat.message);
			if (parts != null && parts.length >= 2 && parts[0].equals(groupinfo.serverid)) {
				if ("1".equals(parts[1])) {
					UtilsLog.e("duoduo", "kickmember:" + kickMember);
					if (kickMember != null) {
						db.deleteMemeberFromChatGroup(groupinfo.serverid, kickMember.name);
						// The count is stored as a string, so "5" becomes "4"; a count that is not
						// a number throws and ends in the failure toast.
						groupinfo.count = "" + (Integer.parseInt(groupinfo.count) - 1);
						db.updateChatGroupCount(groupinfo.count, groupinfo.serverid);
						memberList_1 = db.getListChatGroupMember(groupinfo.serverid);
						// Removes the kicked tile from the displayed list; if that fails, initData
						// reloads everything.
						if (myMemberList.remove(myMemberList.indexOf(kickMember)) != null) {
							Message msg = new Message();
							// The runnable adds the add tile only while the list, host slot
							// included, holds at most 299 entries. Example: with 300 members there
							// is no add tile, and after a kick the reload has 299, so a full
							// rebuild is requested to bring the tile back; any other size only
							// redraws.
							if (memberList_1.size() == 299)
								msg.what = HANDLER_INIT_ADAPTER;
							else
								msg.what = HANDLER_INIT_DATA_DONE;

							handler.sendMessage(msg);
						} else
							initData();
						// Cleared so a late or duplicate reply finds no member and falls back to
						// initData.
						kickMember = null;

					} else
						initData();

				} else if ("2".equals(parts[1])) {
					toShowDialog_1btn("操作失败", "非群主不可进行此操作");
				} else if ("3".equals(parts[1])) {
					toShowDialog_1btn("操作失败", "此群已不存在");
				} else {
					toast("操作失败");
				}

			} else
				return;
		} catch (Exception e) {
			e.printStackTrace();
			toast("操作失败");
			UtilsLog.e("tt", "--------------" + e);
		} finally {
			cancelDialog();
		}

	}

	/**
	 * Failure callback for the kick request: closes the progress dialog and shows a failure toast.
	 */
	public void kickEnd(String text) {
		cancelDialog();
		toast("操作失败");
		socketEnd(text);
	}

	/**
	 * Handles exitgroup_ret with message "serverid,status". Status 1 deletes the local chat and
	 * group rows in the background and leaves the screen. Status 2 opens the "已退出群" dialog, whose
	 * confirm button does the same cleanup. Status 0 and any other status only show a toast.
	 */
	public void exitgroupStart(String text) {
		cancelDialog();

		Log.e("aaaa", "start=====" + text);
		try {
			Chat chat = new Chat(text);
			if (!(chat.command == null || StringUtils.isNullOrEmpty(chat.command))) {
				if (!"exitgroup_ret".equals(chat.command)) {
					return;
				}
			} else
				return;
			String[] parts = chat.message.split(",");
			UtilsLog.e("tt", "-----------" + chat.message);
			UtilsLog.e("tt", "-----------" + parts[0]);
			if (parts != null && parts.length >= 2 && parts[0].equals(groupinfo.serverid)) {
				if ("1".equals(parts[1])) {
					cancelDialog();
					new Thread(new Runnable() {

						@Override
						public void run() {
							new ChatDbManager(mContext).deleteUserChat(ChatInit.getImusername() + "_" + groupinfo.serverid
									+ "chat_");
							db.deleteChatGroup(groupinfo.serverid);
							db.deleteChatGroupMy(groupinfo.serverid);
						}
					}).start();
					// The screen is left at once; the background deletes are not waited for.
					goBackAnother();
				} else if ("2".equals(parts[1])) {
					toShowDialog_1btn("操作失败", "已退出群");
				} else if ("0".equals(parts[1])) {
					toast("操作失败，请稍后再试");
				} else {
					toast("操作失败，请稍后再试");
				}
			} else
				return;
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "--------------" + e);
		} finally {
			cancelDialog();
		}

	}

	/**
	 * Failure callback for the exit request: logs, shows a retry toast and closes the progress
	 * dialog.
	 */
	public void exitgroupEnd(String text) {

		UtilsLog.e("duoduo", "exitgroupEnd:" + text);

		toast("操作失败，请稍后再试");
		socketEnd(text);
		cancelDialog();
	}

	/**
	 * Handles deletegroup_ret, the reply routed here when the host quits, with message
	 * "serverid,status". It follows exitgroupStart, except that the toast text differs between
	 * status 0 and other statuses.
	 */
	public void deletegroupStart(String text) {

		Log.e("aaaa", "start=====" + text);
		try {
			Chat chat = new Chat(text);
			if (!(chat.command == null || StringUtils.isNullOrEmpty(chat.command))) {
				if (!chat.command.equals("deletegroup_ret")) {
					return;
				}
			} else
				return;
			String[] parts = chat.message.split(",");
			UtilsLog.e("tt", "-----------" + chat.message);
			UtilsLog.e("tt", "-----------" + parts[0]);
			if (parts != null && parts.length >= 2 && parts[0].equals(groupinfo.serverid)) {

				if ("1".equals(parts[1])) {

					cancelDialog();
					new Thread(new Runnable() {

						@Override
						public void run() {
							new ChatDbManager(mContext).deleteUserChat(ChatInit.getImusername() + "_" + groupinfo.serverid
									+ "chat_");
							db.deleteChatGroup(groupinfo.serverid);
							db.deleteChatGroupMy(groupinfo.serverid);
						}
					}).start();
					goBackAnother();
				} else if ("2".equals(parts[1])) {
					toShowDialog_1btn("操作失败", "已退出群");
				} else if ("0".equals(parts[1])) {
					toast("操作失败");
				} else {
					toast("操作异常");
				}
			} else
				return;
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "--------------" + e);
		} finally {
			cancelDialog();
		}
	}

	/**
	 * Failure callback for the disband request: shows an error toast and closes the progress
	 * dialog.
	 */
	public void deletegroupEnd(String text) {

		UtilsLog.e("duoduo", "deletegroupEnd:" + text);

		toast("操作异常");
		socketEnd(text);
		cancelDialog();
	}

	/**
	 * Builds the payload for exit and kick requests: message always carries this group's server
	 * id, and msgContent, here the kicked member's name, is added only when it is not empty.
	 * Unlike the sync requests, type comes from ChatInit.getUserType() rather than the fixed
	 * "home".
	 */
	private HashMap<String, String> getMap(String command, String messagekey, String msgContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", serverid);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		if (!StringUtils.isNullOrEmpty(msgContent))
			map.put("msgContent", msgContent);
		return map;
	}

	/**
	 * Exceptions from serializing or sending are caught and dropped, so the caller gets no failure
	 * signal from here.
	 */
	private void sendSocket(HashMap<String, String> map) {
		try {
			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	/**
	 * A new dialog is created only when none is showing; empty text picks the variant of
	 * Utils.showProcessDialog that takes no text.
	 */
	private void showDialog(String content) {
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			if (!StringUtils.isNullOrEmpty(content)) {
				if (!isFinishing())
					mProcessDialog = Utils.showProcessDialog(context, content);
			} else {
				if (!isFinishing())
					mProcessDialog = Utils.showProcessDialog(context);
			}
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mProcessDialog.cancel();
				}
			});
		}

	}

	/**
	 * Does nothing when no dialog is showing, so the reply handlers can call it several times.
	 */
	private void cancelDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}

	private void registerReceiver() {
		refreshGroupMemberReceiver = new RefreshGroupMemberReceiver();
		IntentFilter intentFilter = new IntentFilter("com.solvivo.agent.im.group");
		mContext.registerReceiver(refreshGroupMemberReceiver, intentFilter);
	}
	

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * on the main looper; this is how background threads and socket replies update the views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_INIT_ADAPTER_DONE:
				setGVAdapter();
				registerListner();
				break;
			// Once an adapter exists, it only swaps in the current list and redraws; the first
			// time, it fills the header and starts the tile build instead.
			case HANDLER_INIT_DATA_DONE:
				if (adapter != null) {
					adapter.setList(myMemberList);
					adapter.notifyDataSetChanged();
				} else {
					setData();
					initAdapter();
				}
				break;
			case HANDLER_INIT_ADAPTER:
				initAdapter();
				break;
			case HANDLER_INIT_TIMES_UP:
				timesUp();
				break;
			case HANDLER_SHOW_NODATA:
				showNoData();
				break;
			case HANDLER_TOAST:
				String content = msg.getData().getString(HANDLER_TOAST_CONTENT);

				if (!StringUtils.isNullOrEmpty(content)) {
					Utils.toast(context, content);
				} else
					Utils.toast(context, "正在加载...");
				break;
				
			case HANDLER_PROGRESSDIALOG:
				String dialog_content = msg.getData().getString(HANDLER_PROGRESSDIALOG_CONTENT);
				UtilsLog.e("duoduo", "dialog_content:" + dialog_content);
				if (!StringUtils.isNullOrEmpty(dialog_content)) {
					showDialog(dialog_content);
				} else {
					showDialog("正在操作...");
				}

				break;
			case HANDLER_DIALOG:
				showDialog_1btn(msg.getData().getString(HANDLER_DIALOG_TITLE),
						msg.getData().getString(HANDLER_DIALOG_CONTENT));
				break;
			}
		}
	};

	private class RefreshGroupMemberReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			UtilsLog.e("duoduo", "RefreshGroupMemberReceiver");
			GetData getData = new GetData();
			getData.execute();
		}
	}

	/**
	 * Holds the list it is given, not a copy, so changes to myMemberList show after
	 * notifyDataSetChanged.
	 */
	class MemberAdapter extends BaseAdapter {
		private List<myMember> mymemberlist;

		MemberAdapter(List<myMember> mymemberlist) {
			this.mymemberlist = mymemberlist;
		}

		public void setList(List<myMember> memberList) {
			mymemberlist = memberList;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mymemberlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mymemberlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through ViewHolder and draws each tile according to member.control;
		 * positions beyond the list return convertView unchanged.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position < mymemberlist.size()) {
				final myMember member = mymemberlist.get(position);
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.telvivel_chat_group_chat_detail_gv_item, null);
					holder.iv_avater = (ImageView) convertView.findViewById(R.id.chat_group_chat_detail_gvitem_avater);
					holder.iv_delete = (ImageView) convertView.findViewById(R.id.chat_group_chat_detail_gvitem_delete);
					holder.tv_username = (TextView) convertView.findViewById(R.id.chat_group_chat_detail_gvitem_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (member != null) {
					switch (member.control) {
					case myMember.NORMALMEMBER:
						// In delete mode, position 0 never shows a badge; normally the host is in
						// that slot.
						if (isDeleting) {
							if (position == 0) {
								holder.iv_delete.setVisibility(View.INVISIBLE);
							} else {
								holder.iv_delete.setVisibility(View.VISIBLE);
							}

						} else
							holder.iv_delete.setVisibility(View.INVISIBLE);
						// Display name order: RemarksName, then TrueName, nickname, SolvivoName
						// and name, taking the first that is not empty.
						if (!StringUtils.isNullOrEmpty(member.RemarksName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.RemarksName));
						} else if (!StringUtils.isNullOrEmpty(member.TrueName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.TrueName));
						} else if (!StringUtils.isNullOrEmpty(member.nickname)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.nickname));
						} else if (!StringUtils.isNullOrEmpty(member.SolvivoName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.SolvivoName));
						} else if (!StringUtils.isNullOrEmpty(member.name)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.name));
						}

						// Avatar order: LogoUrl, then chat_group_potrait, else the default image.
						if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
							holder.photourl = member.LogoUrl;

							UtilsLog.e("tt", member.LogoUrl);
							ImageUtils.setImage(member.LogoUrl, R.drawable.telvivel_user_avater_default, holder.iv_avater);
						} else if (!StringUtils.isNullOrEmpty(member.chat_group_potrait)) {
							holder.photourl = member.chat_group_potrait;
							ImageUtils.setImage(member.chat_group_potrait, R.drawable.telvivel_user_avater_default,
									holder.iv_avater);
						} else {
							holder.iv_avater.setImageResource(R.drawable.telvivel_user_avater_default);
						}

						holder.iv_avater.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						holder.tv_username.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						// The badge removes the member at this tile's position through
						// deleteMember.
						holder.iv_delete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteMember(position);
							}
						});
						break;
					// The add tile has no name and no badge; tapping its image opens the
					// add-member screen.
					case myMember.ADDMEMBER:
						holder.iv_avater.setImageResource(R.drawable.telvivel_chat_add_friend);
						holder.photourl = "";
						holder.tv_username.setText("");
						holder.iv_delete.setVisibility(View.GONE);
						holder.iv_avater.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								toAddMember();
							}
						});
						break;
					// The delete tile toggles delete mode through showDelete.
					case myMember.DELETEMEMBER:
						holder.iv_avater.setImageResource(R.drawable.telvivel_chat_delete_friend);
						holder.photourl = "";
						holder.tv_username.setText("");
						holder.iv_delete.setVisibility(View.GONE);
						holder.iv_avater.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showDelete();
							}
						});
						break;

					// The host tile is drawn like a normal member, but gets no badge handling and
					// no delete listener, so the host cannot be removed from the grid.
					case myMember.HOSTCONTROL:
						if (!StringUtils.isNullOrEmpty(member.RemarksName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.RemarksName));
						} else if (!StringUtils.isNullOrEmpty(member.TrueName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.TrueName));
						} else if (!StringUtils.isNullOrEmpty(member.nickname)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.nickname));
						} else if (!StringUtils.isNullOrEmpty(member.SolvivoName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.SolvivoName));
						} else if (!StringUtils.isNullOrEmpty(member.name)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.name));
						}

						if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
							holder.photourl = member.LogoUrl;

							UtilsLog.e("tt", member.LogoUrl);
							ImageUtils.setImage(member.LogoUrl, R.drawable.telvivel_user_avater_default, holder.iv_avater);
						} else if (!StringUtils.isNullOrEmpty(member.chat_group_potrait)) {
							holder.photourl = member.chat_group_potrait;
							ImageUtils.setImage(member.chat_group_potrait, R.drawable.telvivel_user_avater_default,
									holder.iv_avater);
						} else {
							holder.iv_avater.setImageResource(R.drawable.telvivel_user_avater_default);
						}

						holder.iv_avater.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						holder.tv_username.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						break;

					}
				}

			}
			return convertView;
		}

	}

	/**
	 * Row views cached per grid cell; photourl records which image URL the row was last bound to.
	 */
	class ViewHolder {
		ImageView iv_avater;
		ImageView iv_delete;
		TextView tv_username;
		String photourl = "";
	}

	/**
	 * A member row plus a control code that picks the tile kind: a normal member, the add button,
	 * the delete button or the host.
	 */
	class myMember extends ImChatGroupMember {
		static final int NORMALMEMBER = 0;
		static final int ADDMEMBER = 1;
		static final int DELETEMEMBER = 2;
		static final int HOSTCONTROL = 3;
		int control = NORMALMEMBER;

		myMember() {
		}

		/**
		 * Copies the member fields, then fills display-name gaps: an empty TrueName takes
		 * nickname, and if that is also empty, both take name. Example: TrueName "", nickname "",
		 * name "u1" gives TrueName "u1" and nickname "u1".
		 */
		myMember(ImChatGroupMember member) {
			this.contact_id = member.contact_id;
			this.chat_group_id = member.chat_group_id;
			this.name = member.name;
			this.nickname = member.nickname;
			this.chat_group_potrait = member.chat_group_potrait;
			this.SolvivoId = member.SolvivoId;
			this.SolvivoName = member.SolvivoName;
			this.LogoUrl = member.LogoUrl;
			this.CityName = member.CityName;
			this.OrgName = member.OrgName;
			this.Phone = member.Phone;
			this.TrueName = member.TrueName;
			this.Introduction = member.Introduction;
			this.RemarksName = member.RemarksName;
			if (StringUtils.isNullOrEmpty(TrueName)) {
				TrueName = nickname;
				if (StringUtils.isNullOrEmpty(TrueName)) {
					TrueName = name;
					nickname = name;
				}
			}
		}

		public String toString() {
			return "name:" + nickname + ",";
		}

	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Runs on a worker thread started by initAdapter and reads memberList_1, groupinfo and
			// isgrouphost.
			int maxlength = memberList_1.size();
			myMember member;
			myMemberList = new ArrayList<myMember>();
			// Slot 0 is reserved for the host, so the host tile comes first whatever its position
			// in the database.
			myMemberList.add(null);
			for (int i = 0; i < maxlength; i++) {
				member = new myMember(memberList_1.get(i));
				// The loop stops at the first member with an empty name, so later members are not
				// shown.
				if (member != null && !StringUtils.isNullOrEmpty(member.name)) {
					if (member.name.equals(groupinfo.grouphost_agentid)) {
						member.control = myMember.HOSTCONTROL;
						myMemberList.set(0, member);
					} else {
						member.control = myMember.NORMALMEMBER;
						myMemberList.add(member);
					}
				} else
					break;

			}
			// The placeholder slot is still counted here. Example: host plus two others gives 3
			// entries, so the add tile is appended; if the user is the host, the delete tile
			// follows, giving [host, a, b, add, delete].
			if (myMemberList.size() <= 299) {
				member = new myMember();
				member.control = myMember.ADDMEMBER;
				myMemberList.add(member);
			}
			if (isgrouphost) {
				member = new myMember();
				member.control = myMember.DELETEMEMBER;
				myMemberList.add(member);
			}

			// With no host found, the empty placeholder is dropped so no null tile reaches the
			// adapter.
			if (myMemberList.get(0) == null)
				myMemberList.remove(0);

			// Tells the handler whether an adapter already exists, so it either redraws or creates
			// the adapter.
			Message msg = new Message();
			if (adapter != null)
				msg.what = HANDLER_INIT_DATA_DONE;
			else
				msg.what = HANDLER_INIT_ADAPTER_DONE;
			handler.sendMessage(msg);

		}
	};

	/**
	 * Reloads the group and its members from the database and then rebuilds the grid. The result
	 * type is never used; doInBackground always returns null.
	 */
	class GetData extends AsyncTask<Void, Void, CursorJoiner.Result> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected CursorJoiner.Result doInBackground(Void... params) {
			// Runs off the main thread, which is why the no-data switch below goes through the
			// handler.
			groupinfo = db.getChatGroupByID(serverid);
			if (groupinfo != null && !StringUtils.isNullOrEmpty(groupinfo.serverid)) {

				UtilsLog.e("duoduo", groupinfo.toString());
				memberList_1 = db.getListChatGroupMember(serverid);

			} else {
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which
				// closes the progress dialog.
				cancel(true);
				toShowNoData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(CursorJoiner.Result result) {
			super.onPostExecute(result);
			// At least one member row is needed; otherwise the no-data view is shown. Host status
			// is set before initAdapter and setData, which both read it.
			if (groupinfo != null && memberList_1 != null && memberList_1.size() >= 1) {
				if (!StringUtils.isNullOrEmpty(groupinfo.grouphost_agentid)
						&& ChatInit.getImusername().equals(groupinfo.grouphost_agentid)) {
					isgrouphost = true;
				} else {
					isgrouphost = false;
				}

				initAdapter();
				setData();
			} else {
				cancel(true);
				toShowNoData();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelDialog();
		}

	}

	/**
	 * Starts the sync chain: asks the server for the user's group list with an empty message;
	 * getgrouplistStart handles the reply. If the send throws, the chain stops and the grid stays
	 * empty.
	 */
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
            ChatManager.getInstance().geteBus().register(this, "getgrouplist", messagekey);
            TelviVel_ChatService.client.send(Tools.getJsonForMap(map));

        } catch (Exception e) {
            return;
        }

    }

    /**
     * Parses a reply where message lists group ids and msgContent lists notify states at the same
     * positions. Example: message "g1,g2" and msgContent "0,1" store state "0" for g1 and "1" for
     * g2. Any exception stops the chain before getUsernames.
     */
    public void getgrouplistStart(String text) {
        UtilsLog.i("aaaa", "getgrouplistStart:start==getgrouplist===" + text);

        try {
            Chat chat = new Chat(text);
            List<String> list = new ArrayList<String>();
            HashMap<String, String> map = new HashMap<String, String>();
            String[] arry = chat.message.split(",");
            String[] state = chat.msgContent.split(",");
            UtilsLog.e("tt", "-----------" + chat.message);
            UtilsLog.e("tt", "-----arry[0]------" + arry[0]);
            for (int i = 0; i < arry.length; i++) {
                if (StringUtils.isNullOrEmpty(arry[i])) {
                    continue;
                }
                ImChatGroup imChatGroup = new ImChatGroup();
                imChatGroup.serverid = arry[i];
                // The state uses the same index even when empty ids are skipped, so the two lists
                // stay aligned.
                imChatGroup.notifyState = state[i];
                try {
                    db.updateQunState(imChatGroup.notifyState, imChatGroup.serverid);
                } catch (Exception e) {
                }

                list.add(arry[i]);
            }

            // 根据服务端传过来的数据与手机数据库数据对比，得到哪些群是手机客户端没有的，哪些群是服务器已经不在的


            HashMap<String, ImChatGroup> maps = db.getMapChatGroup();
            // Compares the server ids with the local groups: "add" holds ids only the server has,
            // "delete" holds ids only the device has.
            HashMap<String, ArrayList<String>> hashMap = guolvQ(list, maps);
            List<String> add = hashMap.get("add");
            List<String> delete = hashMap.get("delete");
            // Local rows for groups the server no longer lists are removed with deleteChatGroupMy.
            for (int i = 0; i < delete.size(); i++) {
                db.deleteChatGroupMy(delete.get(i));
            }

            // 获取新增群的信息
            for (int i = 0; i < add.size(); i++) {
                // Each new group's name and host are fetched separately and stored by
                // getgroupinfoStart.
                getGroupNames(add.get(i));
            }

            // Continues the chain by asking for this group's member list.
            getUsernames();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getgrouplistEnd(String text) {

    }

    /**
     * Unlike the other requests, the group id goes in msgContent and message stays empty;
     * getgroupuserlistStart handles the reply.
     */
    private void getUsernames() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", "getgroupuserlist");
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "home");
        map.put("message", "");
        map.put("msgContent", serverid);
        map.put("agentname", ChatInit.getNickname());
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        try {
            ChatManager.getInstance().geteBus().register(this, "getgroupuserlist", messagekey);
            TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Parses the member reply and diffs it with the local member rows; any exception is logged and
     * stops the chain before the grid is refreshed.
     */
    public void getgroupuserlistStart(String text) {
        try {
            Chat chat = new Chat(text);
            List<String> list = new ArrayList<String>();
            pair = new HashMap<String, ImChatGroupMember>();

            // Entries are tab-separated and each is "name,online". Example: "a,1" and "b,0"
            // separated by a tab give member a with online "1" and member b with online "0".
            String[] parts = chat.message.split("\\t");
            UtilsLog.e("tt", "-----------" + chat.message);
            UtilsLog.e("tt", "-----------" + parts[0]);
            for (int i = 0; i < parts.length; i++) {
                String[] strings = parts[i].split(",");

                UtilsLog.e("tt", strings.length + "--for---" + parts[i]);

                // Entries with an empty name are skipped; an entry with no comma has no online
                // field and throws.
                if (!StringUtils.isNullOrEmpty(strings[0])) {
                    UtilsLog.e("tt", strings[1] + "------if-----" + i);

                    ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
                    imChatGroupMember.name = strings[0];
                    imChatGroupMember.online = strings[1];
                    list.add(imChatGroupMember.name);
                    pair.put(imChatGroupMember.name, imChatGroupMember);

                    // The remark name is looked up and written for each listed member.
                    String remarksName = db.getRemarkname(imChatGroupMember.name);
                    db.updateGroupMemberRemarksName(remarksName, imChatGroupMember.name);

                }
            }
            // The stored count is the number of entries with a name, not the raw number of
            // entries.
            db.updateChatGroupCount(String.valueOf(list.size()), serverid);
            // Loaded fresh for the diff, which removes matched keys from this map.
            maps = db.getMapChatgroupMember(serverid);
            HashMap<String, ArrayList<String>> hashMap = guolv(list, maps);
            // A plain method call, so the profile fetch and database writes run on whatever thread
            // delivered this reply.
            AsycnTaskForBatchImN(hashMap);
        } catch (Exception e) {
            UtilsLog.e("tt", "SynchImService:----Exception----" + e);
            e.printStackTrace();
        }

    }

    public void getgroupuserlistEnd(String text) {
    }

    /**
     * Joins the new member names with commas, each passed through StringUtils.deleteMH, for
     * example ["a","b"] into "a,b", fetches their profiles in one call, inserts member rows,
     * deletes stale ones and then starts GetData.
     */
    public void AsycnTaskForBatchImN(HashMap<String, ArrayList<String>> hashMap) {
        List<ImContact> list = new ArrayList<ImContact>();
        String usernames = "";
        UtilsLog.e("tt", hashMap.get("add").size() + "-----------" + hashMap.get("delete").size());
        for (int i = 0; i < hashMap.get("add").size(); i++) {
            if (i == 0) {
                usernames = StringUtils.deleteMH(hashMap.get("add").get(i));
            } else {
                usernames = usernames + "," + StringUtils.deleteMH(hashMap.get("add").get(i));
            }
        }

        // Skipped entirely when nothing is new; stale members are still deleted and the grid still
        // reloads.
        try {
            if (hashMap.get("add").size() > 0) {

                ChatUsers chatUsers = null;
                chatUsers = ChatInterfaceManager.getMassUserInfo(usernames);

                QueryResult<ImContact> result = new QueryResult<ImContact>();
                ArrayList<ImContact> imContacts = new ArrayList<ImContact>();
                if (null != chatUsers) {
                    result.result = chatUsers.IsSuccess;
                }
                if (chatUsers != null && chatUsers.getData() != null && chatUsers.getData().size() > 0) {
                    for (int i = 0; i < chatUsers.getData().size(); i++) {
                        ImContact imContact = new ImContact();
                        ChatUser user = chatUsers.getData().get(i);
                        imContact.SolvivoId = user.SolvivoId;
                        imContact.SolvivoName = user.SolvivoName;
                        imContact.LogoUrl = user.LogoUrl;
                        imContact.CityName = user.CityName;
                        imContact.OrgName = user.OrgName;
                        imContact.Phone = user.Phone;
                        String nickname = user.TrueName;
                        imContact.TrueName = nickname;
                        // When TrueName is empty, the nickname falls back to SolvivoName.
                        if (StringUtils.isNullOrEmpty(nickname)) {
                            imContact.nickname = user.SolvivoName;
                        } else
                            imContact.nickname = nickname;
                        imContact.Introduction = user.Introduction;
                        imContact.RemarksName = db.getRemarkname(user.SolvivoName);
                        imContacts.add(imContact);
                    }
                }
                result.setList(imContacts);

                // result.result is set only when the fetch returned an object; "1" marks success.
                if (result != null && "1".equals(result.result)) {
                    list = result.getList();
                    // Runs only when some, but not all, profiles came back. Example: new
                    // ["a","b","c"] with profiles for a and c inserts a bare row for b, using "b"
                    // as both name and nickname.
                    if (list.size() > 0 && list.size() < hashMap.get("add").size()) {
                        ArrayList<String> add = hashMap.get("add");
                        for (int i = 0; i < add.size(); i++) {
                            for (int j = 0; j < list.size(); j++) {

                                // A name matches a profile when it equals the profile's username
                                // or ends with ":" followed by it, so "x:bob" matches "bob".
                                if (add.get(i).equals(list.get(j).username)
                                        || add.get(i).endsWith(":" + list.get(j).username)) {
                                    break;
                                } else {
                                    // Insertion happens only after the last profile has been
                                    // compared without a match, so each unmatched name is inserted
                                    // once.
                                    if (j == list.size() - 1) {
                                        ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
                                        imChatGroupMember.name = add.get(i);
                                        imChatGroupMember.nickname = add.get(i);
                                        imChatGroupMember.chat_group_id = serverid;

                                        imChatGroupMember.RemarksName = db.getRemarkname(add.get(i));
                                        db.insertChatGroupMember_ZX(imChatGroupMember);
                                    }
                                }

                            }
                        }
                    }

                    for (int i = 0; i < list.size(); i++) {
                        String userNameGetDetail = list.get(i).SolvivoName;
                        if (pair != null && pair.size() > 0) {
                            // Example: key "p:bob" and a profile whose SolvivoName is "bob" insert
                            // a row under the full name "p:bob" with that key's online flag. A
                            // failure for one key is skipped so the other keys are still handled.
                            for (String key : pair.keySet()) {
                                try {
                                    // 关键代码，群里存在联合身份
                                    if (key.endsWith(":" + userNameGetDetail)) {
                                        ImChatGroupMember imChatGroupMember = new ImChatGroupMember(list.get(i),
                                                pair.get(key).name, pair.get(key).online, serverid);
                                        db.insertChatGroupMember_ZX(imChatGroupMember);
                                    }
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                }
                // The list is still empty when the fetch failed or returned no profiles; then
                // every new name gets a bare row with name and nickname set to the name.
                if (list.size() == 0) {
                    ArrayList<String> add = hashMap.get("add");
                    for (int i = 0; i < add.size(); i++) {
                        ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
                        imChatGroupMember.name = add.get(i);
                        imChatGroupMember.nickname = add.get(i);
                        imChatGroupMember.chat_group_id = serverid;
                        db.insertChatGroupMember_ZX(imChatGroupMember);

                    }
                }
            }

            // Each stale member is deleted using the row object kept in maps for its name.
            for (int i = 0; i < hashMap.get("delete").size(); i++) {
                db.daleteChatGroupMember(maps.get(hashMap.get("delete").get(i)));
            }

            if (hashMap.get("delete").size() > 0 || list.size() > 0) {
            }
            // The database is reloaded and the grid redrawn at the end of every sync that gets
            // this far.
            GetData getData = new GetData();
            getData.execute();
        } catch (Exception e) {
            e.printStackTrace();
            UtilsLog.e("tt", "AsycnTaskForBatchIm.doInBackground:------Exception------" + e);
        }
    }

    /**
     * Splits names into "add", which holds server names missing locally in server order, and
     * "delete", which holds local keys the server no longer lists. maps is modified: every matched
     * key is removed from it.
     */
    private static HashMap<String, ArrayList<String>> guolv(List<String> usernames, HashMap<String, ImChatGroupMember> maps) {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < usernames.size(); i++) {
            arrayList.add(usernames.get(i));
        }
        // Each removal shifts later entries one place left, so z counts removals so far. Example:
        // names [a,b,c] with local {b,d}: at i=1, b is removed at index 1-0, and z becomes 1, so
        // add is [a,c] and delete is [d].
        int z = 0;
        for (int i = 0; i < usernames.size(); i++) {
            String key = usernames.get(i);
            if (maps.get(key) != null) {
                // A name listed twice that exists locally is matched only the first time; the
                // second copy stays in "add" because the key is already gone from maps.
                arrayList.remove(i - z);
                z++;
                maps.remove(usernames.get(i));
            }
        }

        // Whatever keys remain in maps after matching are the local entries to delete.
        ArrayList<String> arrayList2 = new ArrayList<String>();
        Iterator<Map.Entry<String, ImChatGroupMember>> entries = maps.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ImChatGroupMember> entry = entries.next();
            arrayList2.add(String.valueOf(entry.getKey()));
        }

        HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
        hashMap.put("add", arrayList);
        hashMap.put("delete", arrayList2);
        return hashMap;
    }

    /**
     * The same split as guolv, applied to group ids and local groups, and it likewise removes
     * matched keys from maps.
     */
    private static HashMap<String, ArrayList<String>> guolvQ(List<String> usernames, HashMap<String, ImChatGroup> maps) {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < usernames.size(); i++) {
            arrayList.add(usernames.get(i));
        }
        int z = 0;
        for (int i = 0; i < usernames.size(); i++) {
            if (maps.get(usernames.get(i)) != null) {
                arrayList.remove(i - z);
                z++;
                maps.remove(usernames.get(i));
            }
        }

        ArrayList<String> arrayList2 = new ArrayList<String>();
        for (Map.Entry<String, ImChatGroup> entry : maps.entrySet()) {
            arrayList2.add(String.valueOf(entry.getKey()));
        }

        HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
        hashMap.put("add", arrayList);
        hashMap.put("delete", arrayList2);
        return hashMap;
    }

    /**
     * Requests one group's info, with its id in message; getgroupinfoStart handles the reply.
     */
    private void getGroupNames(String servied) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", "getgroupinfo");
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "home");
        map.put("message", servied);
        map.put("agentname", ChatInit.getNickname());
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        try {
            ChatManager.getInstance().geteBus().register(this, "getgroupinfo", messagekey);
            TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Expects message "serverid,name,hostid"; for example "g9,Team,u1" inserts group g9 named Team
     * with host u1. A reply with fewer than three fields throws, and nothing is inserted.
     */
    public void getgroupinfoStart(String text) {

        UtilsLog.e("tt", "getgroupinfoStart:start==getgroupinfo===" + text);
        try {
            Chat chat = new Chat(text);
            List<String> list = new ArrayList<String>();
            HashMap<String, String> map = new HashMap<String, String>();
            String[] arry = chat.message.split(",");

            UtilsLog.e("tt", "getgroupinfoStart" + chat.message);
            ImChatGroup imChatGroup = new ImChatGroup();
            imChatGroup.serverid = arry[0];
            imChatGroup.name = arry[1];
            imChatGroup.grouphost_agentid = arry[2];
            db.insertChatGroup(imChatGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getgroupinfoEnd(String text) {

    }
}
