/*
 * Shows a list of recommended chat groups and lets the user open or join one. Each resume starts a
 * background request whose result replaces the shared recommendGroups list and refreshes the
 * adapter. Tapping a row opens the chat if the group is marked joined; otherwise a join request
 * goes out over the socket. The reply is handed to joingroupStart or joingroupEnd, which post to
 * UIHandler on the main thread. That handler updates the row, dialog and toast, and ends the
 * pending join by setting joinPositon to -1.
 */
package com.calderel.telvivel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.SearchGroupAdapter;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.RecommendGroups;
import com.calderel.telvivel.entity.SearchGroupInfo;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.manager.SynchSingleGroupManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ChatRecommendGroupActivity extends BaseActivity {
	ListView lv_list;
	private UIHandler handler;
	/**
	 * Message codes for UIHandler; only these two cases act, any other code is ignored.
	 */
	private static final int HANDLER_JOINGROUPFAILED = 0;
	private static final int HANDLER_JOINGROUPSUCCEED = 1;
	private Dialog mProcessDialog;
	/**
	 * Index of the row whose join is pending; a value below zero means no join is in flight, and
	 * both the reply path and the handler check it.
	 */
	private int joinPositon;

	ArrayList<SearchGroupInfo> recommendGroups = new ArrayList<SearchGroupInfo>();

	private SearchGroupAdapter recommendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.telvivel_activity_recommend_group);
		this.setTitle("群聊推荐");
		lv_list = (ListView) findViewById(R.id.lv_list);
		handler = new UIHandler(this);
		recommendAdapter = new SearchGroupAdapter(this, recommendGroups, new SearchGroupAdapter.SearchGroupItemButtonListener() {
			@Override
			public void onClicked(View v, int position) {
				// An isjoin of "1" means the user is already a member, so the chat opens without a
				// join request.
				if ("1".equals(recommendGroups.get(position).isjoin)) {
					startChat(recommendGroups.get(position));
				} else {
					doJoinGroup(position);
				}
			}
		});
		lv_list.setAdapter(recommendAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a chat reloads the list and picks up membership
		// changes made elsewhere.
		new RecommendTask(this).execute();
	}

	/**
	 * Holds the activity only weakly, so a request still running after the activity is destroyed
	 * does not keep it alive; onPostExecute then does nothing.
	 */
	private static class RecommendTask extends AsyncTask<Void, Void, ArrayList<SearchGroupInfo>> {
		WeakReference<ChatRecommendGroupActivity> reference;

		RecommendTask(ChatRecommendGroupActivity activity) {
			this.reference = new WeakReference<ChatRecommendGroupActivity>(activity);
		}

		@Override
		protected ArrayList<SearchGroupInfo> doInBackground(Void... params) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("command", "recommendGroup");
			paramsMap.put("city", ChatInit.getUserInfo().cityname);
			paramsMap.put("userType", ChatManager.getInstance().getChatConfigs().getImUserType());
			paramsMap.put("imusername", ChatInit.getImusername());

			// The base parameters pass through the chat interface hook before the request, so the
			// values actually sent may differ from this map.
			RecommendGroups data = ChatHttpApi.recommendGroups(ChatManager.getInstance().getChatInterFaces().getRecommendGroupsParam(paramsMap));
			// Only a ret_code of "1" counts as success; a null response or any other code yields
			// null, which onPostExecute turns into an empty list.
			if (data != null && "1".equals(data.ret_code)) {
				return data.data;
			}
			return null;

		}

		@Override
		protected void onPostExecute(ArrayList<SearchGroupInfo> result) {
			super.onPostExecute(result);
			ChatRecommendGroupActivity activity = reference.get();
			if (activity != null) {
				// Cleared before adding, so a failed load empties the list instead of keeping
				// stale rows.
				activity.recommendGroups.clear();
				if (result != null) {
					activity.recommendGroups.addAll(result);
				}
				activity.showRecommendData();
			}
		}

	}

	private void showRecommendData() {
		// The adapter is notified even for an empty result, so rows from an earlier load are
		// removed once the data is cleared.
		recommendAdapter.notifyDataSetChanged();
	}

	/** 加入群聊 */
	private void doJoinGroup(int position) {
		showDialog("正在加入群聊");

		this.joinPositon = position;
		// A fresh key is both registered with the event bus and sent in the message, tying this
		// request to its reply.
		String messagekey = UUID.randomUUID().toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "joingroup");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", recommendGroups.get(position).groupid);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		ChatManager.getInstance().geteBus().register(mContext, "joingroup", messagekey);
		// 发送数据
		ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map), "joingroup");
	}

	public void joingroupStart(String result) {
		// Replies that arrive when no join is pending are dropped.
		if (joinPositon < 0) {
			return;
		}
		try {
			TelviVel mModel = new TelviVel(result);
			if (mModel.command == null || TelviVelStringUtils.isNullOrEmpty(mModel.command)) {
				return;
			}
			if ("joingroup_ret".equals(mModel.command)) {
				// The reply message has the form "groupid,status". For example, "123,5" for the
				// row with groupid 123 counts as success, while "123,2" or a different groupid
				// counts as failure.
				String[] strings = mModel.message.split(",");
				if (strings.length >= 2 && strings[0].equals(recommendGroups.get(joinPositon).groupid)
						&& ("1".equals(strings[1]) || "5".equals(strings[1]))) {
					// The group is stored locally first; startChat then looks it up by id before
					// deciding whether a sync is needed.
					insertGroup(recommendGroups.get(joinPositon));
					startChat(recommendGroups.get(joinPositon));
					// UI work goes through the handler, which was created in onCreate and
					// therefore delivers on the main thread.
					handler.sendEmptyMessage(HANDLER_JOINGROUPSUCCEED);
					return;
				}
				handler.sendEmptyMessage(HANDLER_JOINGROUPFAILED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(HANDLER_JOINGROUPFAILED);
		}
	}

	/**
	 * An end of the join exchange is shown as a failure only while the join is still pending; if a
	 * reply came first, joinPositon is already -1 and the handler ignores it.
	 */
	public void joingroupEnd(String result) {
		handler.sendEmptyMessage(HANDLER_JOINGROUPFAILED);
	}

	/** 进入群聊 */
	private void startChat(final SearchGroupInfo info) {
		ImDbManager mImDbManager = new ImDbManager(mContext);
		ImChatGroup localGroup = mImDbManager.getChatGroupByID(info.groupid);
		// With no local copy, a record is built from the search result and synced, and the chat
		// opens only after the sync succeeds.
		if (localGroup == null) {
			showDialog("正在获取群信息");
			insertGroup(info);
			synchGroupInfo(info.groupid, new SynchSingleGroupManager.SynchListener() {

				@Override
				public void succeed(String group_id) {
					cancelDialog();
					// Reuses the launching intent, so its existing extras travel along to
					// ChatActivity together with the group id and name.
					Intent intent = getIntent();
					intent.setClass(mContext, ChatActivity.class);
					intent.putExtra("group_id", info.groupid);
					intent.putExtra("group_name", info.groupname);
					startActivity(intent);
				}

				@Override
				public void failed(String group_id) {
					cancelDialog();
					toast("获取群信息失败，请稍后重试");
				}
			});
		} else {
			Intent intent = getIntent();
			intent.setClass(mContext, ChatActivity.class);
			intent.putExtra("group_id", info.groupid);
			intent.putExtra("group_name", info.groupname);
			startActivity(intent);
		}
	}

	/** 同步群信息 */
	private void synchGroupInfo(String group_id, SynchSingleGroupManager.SynchListener listener) {
		SynchSingleGroupManager mSynchIMGroupManager = new SynchSingleGroupManager(mContext, group_id, listener);
		mSynchIMGroupManager.execute();
	}

	/** 将群信息插入数据库 */
	private void insertGroup(SearchGroupInfo info) {
		ImChatGroup localGroup = new ImChatGroup();
		localGroup.serverid = info.groupid;
		// num_member and count are both filled from the same groupusercount value.
		localGroup.notifyState = "1";
		localGroup.name = info.groupname;
		localGroup.num_member = info.groupusercount;
		localGroup.grouphost_agentid = info.groupowner_imusername;
		localGroup.count = info.groupusercount;
		ImDbManager mImDbManager = new ImDbManager(this);
		mImDbManager.insertChatGroup(localGroup);
	}

	private void showDialog(String con) {
		// A new dialog is created only when none is showing, so a second call while one is visible
		// keeps the first text.
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			if (!TelviVelStringUtils.isNullOrEmpty(con)) {
				// No dialog is shown on an activity that is finishing.
				if (!isFinishing()) {
					mProcessDialog = TelviVelUtils.showProcessDialog(mContext, con);
					mProcessDialog.setCanceledOnTouchOutside(false);
				}
			} else {
				if (!isFinishing()) {
					mProcessDialog = TelviVelUtils.showProcessDialog(mContext);
					mProcessDialog.setCanceledOnTouchOutside(false);
				}
			}

		}
	}

	private void cancelDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}

	private void toast(final String content) {
		// Posted to the UI thread, so toast can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TelviVelUtils.showToast(mContext, content);
			}
		});
	}

	/**
	 * Keeps only a weak reference, so messages still queued do not hold a destroyed activity; they
	 * are dropped once it is gone.
	 */
	private static class UIHandler extends Handler {

		WeakReference<ChatRecommendGroupActivity> reference;

		UIHandler(ChatRecommendGroupActivity activity) {
			this.reference = new WeakReference<ChatRecommendGroupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatRecommendGroupActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case HANDLER_JOINGROUPSUCCEED:
				// Marking the row joined makes its next tap open the chat instead of joining
				// again.
				activity.recommendGroups.get(activity.joinPositon).isjoin = "1";
				activity.recommendAdapter.notifyDataSetChanged();
				activity.cancelDialog();
				activity.toast("加入成功");
				// Ends the pending join, so a later failure message for the same request is
				// ignored.
				activity.joinPositon = -1;
				break;
			case HANDLER_JOINGROUPFAILED:
				if (activity.joinPositon < 0) {
					break;
				}
				activity.cancelDialog();
				activity.toast("加入失败");
				activity.joinPositon = -1;
				break;
			default:
				break;
			}
		}
	}
}
