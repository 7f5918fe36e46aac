/*
 * Lists the user's colleagues fetched from the server and lets the user add any of them as an IM
 * friend. onResume registers observer with ChatManager's send-callback manager and starts
 * GetTongshiList, which calls getWorkMates off the UI thread and, when OutCode is "100", copies
 * the colleagues into listData, which the adapter reads directly. Each row asks ImDbManager
 * whether "h:" plus the colleague's IM name is already in the "我的好友" group, and shows either the
 * added label or the add button. Tapping add sends an addbuddy request through addFriend, and the
 * reply comes back to observer, which closes the loading dialog and reports the outcome. onStop
 * unregisters observer.
 */
package com.solvivo.chat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.chat.manager.ChatInterfacesManager;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.app.doufang.view.ConfirmDialog.ConfirmDialogListener;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.TongshiBean;
import com.solvivo.telvivel.entity.TongshiListResult;
import com.calderel.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 同事
 *
 */
public class TongshiListActivity extends BaseActivity {

	private ListView lv_tongshi;
	/**
	 * The same list object is handed to TongshiAdapter, so filling it and calling
	 * notifyDataSetChanged is how new data reaches the rows.
	 */
	private ArrayList<TongshiBean> listData = new ArrayList<TongshiBean>();

	private ImDbManager imDbManager;
	private ConfirmDialog promptDialog;
	/**
	 * Built once in initView, so the same instance is added in each onResume and removed in
	 * onStop.
	 */
	private Observer observer;
	private Dialog dialog;
	private TongshiAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.telvivel_tongshilist);
		setTitle("同事");
		setLeft1("返回");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		lv_tongshi = (ListView) findViewById(R.id.lv_tongshi);

		listAdapter = new TongshiAdapter(mContext, listData);
		lv_tongshi.setAdapter(listAdapter);

		observer = new Observer() {
			public void update(Observable observable, Object data) {
				// The loading dialog opened by addFriend is closed first, whatever the reply says.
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
						// A success goes through handler with what 0, which redraws the rows so
						// the colleague shows as added; a failure that carries a message shows it
						// in a dialog; any other result text is toasted.
						if ("添加成功".equals(reslutCode)) {
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						} else if ("添加失败".equals(reslutCode)
								&& !StringUtils.isEmpty(resultMsg)) {
							// runOnUiThread puts the dialog on the UI thread, whichever thread
							// delivers the reply.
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
					// Replies without a command only toast their resultMsg.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils2.showToast(mContext, resultMsg);
						}
					});
				}
			}
		};

		lv_tongshi.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TongshiBean bean = listData.get(position);
				Intent intent = new Intent(TongshiListActivity.this, ChatUserDetailAgentActivity.class);
				intent.putExtra("fromActivity", "TongshiListActivity");
				// The "h:" prefix matches the IM name form used by addFriend and by the
				// isMyContact check.
				intent.putExtra("agentName", "h:" + bean.IMUserName);

				startActivity(intent);
			}
		});
	}

	private void initData() {
		// The observer is registered before the request starts, so replies to adds made from this
		// screen reach it.
		ChatManager.getInstance().getChatSendCallBackManager()
				.addObserver(observer);
		if (imDbManager == null) {
			// Created here, before any row is drawn: listData stays empty until GetTongshiList
			// fills it, and getView calls isMyContact on this manager.
			imDbManager = new ImDbManager(mContext);
		}
		GetTongshiList tongshiList = new GetTongshiList();
		tongshiList.execute();
	}

	/**
	 * Runs on the main thread; what 0 refreshes the rows, and 2, 3, 5 and -3 map to fixed failure
	 * texts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (msg.what == 0) {
				if (listAdapter != null) {
					// The refresh makes getView ask ImDbManager again, so the new friend's row
					// switches to the added label.
					listAdapter.notifyDataSetChanged();
				}
				ToastUtils2.showToast(mContext, "添加成功");
			} else if (2 == msg.what) {
				ToastUtils2.showToast(mContext, "添加失败，请稍后再试");
			} else if (3 == msg.what) {
				showPromptDialog("添加好友人数已经达到300人上限，不能继续添加");
			} else if (5 == msg.what) {
				ToastUtils2.showToast(mContext, "您不能重复添加好友");
			} else if (-3 == msg.what) {
				ToastUtils2.showToast(mContext, "添加失败");
			}
		}
	};

	public void showPromptDialog(String message) {
		// The title is the message itself when it is not empty, otherwise "提示"; only the left "确定"
		// button acts, and rightClick does nothing.
		promptDialog = new ConfirmDialog(mContext, StringUtils
				.isEmpty(message) ? "提示":message, message,
				"确定", "", new ConfirmDialogListener() {

					@Override
					public void leftClick(String typeResult) {
						promptDialog.dismiss();

					}

					@Override
					public void rightClick() {

					}
				});
		promptDialog.show();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Replies that arrive after onStop are no longer delivered to this screen.
		ChatManager.getInstance().getChatSendCallBackManager()
				.deleteObserver(observer);
	}

	private TongshiBean member;

	private void addFriend(TongshiBean tongshi) {
		member = tongshi;
		ImContact imContact = new ImContact();
		// Both imusername and name carry the "h:" prefix, and online is sent as "0".
		imContact.imusername = "h:" + tongshi.IMUserName;
		imContact.LogoUrl = tongshi.HeadPic;
		imContact.username = tongshi.UserName;
		imContact.nickname = tongshi.NickName;
		imContact.agentname = tongshi.NickName;
		imContact.name = "h:" + tongshi.IMUserName;
		imContact.online = "0";

		try {
			// Without a network no request is sent and no dialog opens.
			if (!ToastUtils2.isNetworkAvailable(this)) {
				ToastUtils2.showToast(this, "无网络连接");
			} else {
				// The loading dialog is skipped while finishing; observer and handler only dismiss
				// it when it is not null.
				if (!this.isFinishing()) {
					dialog = ToastUtils2.showLoadingDialog(this,
							"正在添加好友...");
				}
				// The outcome is not returned here; it arrives later through observer.
				ChatManager.getInstance().getChatSendCallBackManager()
						.addbuddy(null, imContact.imusername, imContact.online,
								imContact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class TongshiAdapter extends BaseAdapter {

		private ArrayList<TongshiBean> list;

		public TongshiAdapter(Context context, ArrayList<TongshiBean> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(TongshiListActivity.this,
						R.layout.telvivel_tongshilist_item, null);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_left_icon);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_menu_child);
				holder.ll_right_state = (LinearLayout)convertView.findViewById(R.id.ll_right_state);
				holder.tv_add_not = (TextView) convertView.findViewById(R.id.tv_add_not);
				holder.tv_add_already = (TextView) convertView.findViewById(R.id.tv_add_already);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TongshiBean listItem = list.get(position);
			ImageUtils.setImage(listItem.HeadPic, R.drawable.telvivel_user_avater_default, holder.iv_pic);
			// Name falls back from ShowName to NickName to the formatted UserName.
			if(!StringUtils.isEmpty(listItem.ShowName)){
				holder.tv_name.setText(listItem.ShowName);
			}else if(!StringUtils.isEmpty(listItem.NickName)){
				holder.tv_name.setText(listItem.NickName);
			}else{
				holder.tv_name.setText(StringUtils.formatName(listItem.UserName));
			}
			// Both labels are set on every bind because recycled rows keep their earlier
			// visibility.
			if(imDbManager.isMyContact("h:"+listItem.IMUserName, "我的好友")){
				holder.tv_add_already.setVisibility(View.VISIBLE);
				holder.tv_add_not.setVisibility(View.GONE);
			}else{
				holder.tv_add_already.setVisibility(View.GONE);
				holder.tv_add_not.setVisibility(View.VISIBLE);
			}
			// The listener is set again on each bind so it captures this row's colleague.
			holder.tv_add_not.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addFriend(listItem);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_pic;
			LinearLayout ll_right_state;
			TextView tv_add_not;
			TextView tv_add_already;
			private TextView tv_name;
		}
	}
	public class GetTongshiList extends AsyncTask<Void, Void, TongshiListResult> {

		protected void onPreExecute() {
			super.onPreExecute();
			// loadStart shows the loading state, which onPostExecute replaces on success or
			// failure.
			loadStart();
		}

		@Override
		protected TongshiListResult doInBackground(Void... params) {
			// Runs off the UI thread with the current user's soufunid taken from AgentApp.
			TongshiListResult result = ChatInterfacesManager
					.getWorkMates(AgentApp.getInstance().getUserInfo2().soufunid);
			return result;
		}

		@Override
		protected void onPostExecute(TongshiListResult result) {
			super.onPostExecute(result);
			// A null result is treated as a failed request, and the retry button starts a fresh
			// task; a non-"100" OutCode only toasts OutMessage.
			if (result != null) {
				loadSuccess();
				if ("100".equals(result.OutCode)) {
					// The cast requires IM_ColleagueInfoList to be an ArrayList at runtime.
					ArrayList<TongshiBean> tongshiList = (ArrayList<TongshiBean>)result.IM_ColleagueInfoList;
					if (tongshiList != null && tongshiList.size() > 0) {
						listData.clear();
						listData.addAll(tongshiList);
						listAdapter.notifyDataSetChanged();
					} else {
						loadDataEmpty("暂无同事", 0);
					}
				} else {
					Toast.makeText(mContext, result.OutMessage, Toast.LENGTH_SHORT).show();
				}
			} else {
				loadFailure(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new GetTongshiList().execute();
					}
				});
			}
		}
	}

}
