/*
 * Shows the signed-in user's colleagues and lets them be added as friends. Each onResume runs
 * GetTongshiList in the background, copies a successful result into listData and refreshes
 * TongshiAdapter, whose rows check ImDbManager to show either an add button or an already-added
 * mark. Tapping add sends an "addbuddy" command over the chat client, keyed by a fresh UUID
 * registered on the chat bus. addbuddyStart and addbuddyEnd turn replies into handler codes, and
 * the handler closes the shared dialog and shows the outcome. The member field carries the chosen
 * colleague from addFriend to addbuddyStart.
 */
package com.solvivo.telvivel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.TongshiBean;
import com.solvivo.telvivel.entity.TongshiListResult;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.telvivel.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TongshiListActivity extends BaseActivity {

	private ListView lv_tongshi;
	/**
	 * Shared with the adapter as the same list object, so clearing and refilling it in
	 * onPostExecute is all that is needed before notifyDataSetChanged.
	 */
	private ArrayList<TongshiBean>listData = new ArrayList<TongshiBean>();
	private TongshiAdapter listAdapter;
	private ImDbManager imDbManager;
	private Dialog dialog;
	/**
	 * Set by addFriend and read by addbuddyStart when a success reply arrives, so it holds the
	 * most recently tapped colleague.
	 */
	private TongshiBean member;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.telvivel_tongshilist);
		setTitle("同事");
		setLeft("返回");
		setRight1("");
		initView();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so friends added elsewhere are reflected when the
		// list redraws.
		initData();
	}
    private void initView() {
    	lv_tongshi = (ListView) findViewById(R.id.lv_tongshi);
    	listAdapter = new TongshiAdapter(mContext, listData);
    	lv_tongshi.setAdapter(listAdapter);
    	lv_tongshi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			TongshiBean bean = listData.get(position);
				Intent intent = new Intent(TongshiListActivity.this, ChatUserDetailAgentActivity.class);
				intent.putExtra("fromActivity", "TongshiListActivity");
				// The "h:" prefix matches the form used for contact lookups and the addbuddy
				// request.
				intent.putExtra("agentName", "h:" + bean.IMUserName);
				startActivity(intent);
    		}
    	});
	}

    private void initData() {
    	// Created lazily but before any data arrives; getView only runs once listData is filled,
    	// which is after this point.
    	if(imDbManager==null)
    		imDbManager = new ImDbManager(mContext);
    	GetTongshiList tongshiList = new GetTongshiList();
    	tongshiList.execute();
	}
    public class GetTongshiList extends AsyncTask<Void, Void, TongshiListResult> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TongshiListResult doInBackground(Void... params) {
			TongshiListResult result = ChatInterfaceManager.getWorkMates(ChatInit.getUserInfo().userid);
			return result;
		}

		@Override
		protected void onPostExecute(TongshiListResult result) {
			super.onPostExecute(result);
			
			// A null result is ignored silently and the current list stays.
			if (result != null) {
				if ("100".equals(result.OutCode)) {
					ArrayList<TongshiBean>tongshiList = (ArrayList<TongshiBean>) result.IM_ColleagueInfoList;
					// An empty or missing list keeps the previous rows rather than clearing them.
					if(tongshiList!=null && tongshiList.size()>0){
						listData.clear();
						listData.addAll(tongshiList);
						listAdapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(mContext, result.OutMessage, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
    
    private class TongshiAdapter extends BaseAdapter {
    	private ArrayList<TongshiBean> list;
    	public TongshiAdapter(Context context, ArrayList<TongshiBean> list){
    		this.list = list;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(TongshiListActivity.this, R.layout.telvivel_tongshilist_item, null);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_left_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_menu_child);
				holder.ll_right_state = (LinearLayout) convertView.findViewById(R.id.ll_right_state);
				holder.tv_add_not = (TextView) convertView.findViewById(R.id.tv_add_not);
				holder.tv_add_already = (TextView) convertView.findViewById(R.id.tv_add_already);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TongshiBean listItem = list.get(position);
			ImageUtils.setImage(listItem.HeadPic, R.drawable.telvivel_user_avater_default, holder.iv_pic);
			// Falls back from ShowName to NickName, then to UserName passed through deleteMH.
			if (!StringUtils.isNullOrEmpty(listItem.ShowName)) {
				holder.tv_name.setText(listItem.ShowName);
			} else if (!StringUtils.isNullOrEmpty(listItem.NickName)) {
				holder.tv_name.setText(listItem.NickName);
			} else {
				holder.tv_name.setText(StringUtils.deleteMH(listItem.UserName));
			}
			// Decides per row whether the colleague is already in the "我的好友" group, so rows update
			// once the insert in addbuddyStart is followed by a refresh.
			if(imDbManager.isMyContact("h:" + listItem.IMUserName,"我的好友")){
				holder.tv_add_already.setVisibility(View.VISIBLE);
				holder.tv_add_not.setVisibility(View.GONE);
			}else{
				holder.tv_add_already.setVisibility(View.GONE);
				holder.tv_add_not.setVisibility(View.VISIBLE);
				 
			}
			// Rebound on every call, so a recycled row always adds the colleague it currently
			// shows.
			holder.tv_add_not.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addFriend(listItem);
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			private ImageView iv_pic;
			private TextView tv_name;
			LinearLayout ll_right_state;
			TextView tv_add_not;
			TextView tv_add_already;
		}
		/**
		 * Checks the network first; when offline it returns before showing the dialog or
		 * registering anything.
		 */
		private void addFriend(TongshiBean tongshi){
			member = tongshi;
			String messagekey = UUID.randomUUID().toString();
			// Any exception here is reported to the user as a failure, which also closes the progress dialog.
			try {
				if (!Utils.isNetConn(TongshiListActivity.this)) {
					Utils.toast(TongshiListActivity.this, "无网络连接");
					return;
				}
				if (!isFinishing()) {
					dialog = Utils.showProcessDialog(TongshiListActivity.this, "正在添加好友...");
				}

				HashMap<String, String> map = getMap("addbuddy", "我的好友", messagekey,tongshi);
				// Registration happens before send, so a quick reply already finds the key on the
				// bus.
				ChatManager.getInstance().geteBus().register(TongshiListActivity.this, "addbuddy", messagekey);
				TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
			} catch (Exception e) {
				e.printStackTrace();
				// The request never went out: its bus entry is dropped so the 10 s timeout does not
				// report the failure a second time through addbuddyEnd.
				ChatManager.getInstance().geteBus().unRegister(java.util.Collections.singletonList(messagekey));
				handler.sendEmptyMessage(2);
			}
		
		}

		/**
		 * Both msgContent and sendto carry the prefixed IM name of the colleague; message carries
		 * the target group name.
		 */
		private HashMap<String, String> getMap(String command, String message, String messagekey,TongshiBean member) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("command", command);
			map.put("form", ChatInit.getImusername());
			map.put("clienttype", "phone");
			map.put("type", ChatInit.getUserType());
			map.put("message", message);
			map.put("agentname", ChatInit.getNickname());
			map.put("messagekey", messagekey);
			map.put("msgContent", "h:" + member.IMUserName);
			map.put("sendto", "h:" + member.IMUserName);
			return map;
		}
    }
    

    /**
     * Message codes: 0 success and list refresh, 2 generic failure, 3 friend limit reached, 5
     * duplicate add, -3 failure; any code first closes whatever dialog the field holds.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (msg.what == 0) {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				Utils.toast(mContext, "添加成功");
			} else if (2 == msg.what) {
				Utils.toast(mContext, "添加失败，请稍后再试");
			} else if (3 == msg.what) {
				showDialog_1btn("", "添加好友人数已经达到300人上限，不能继续添加");
			} else if (5 == msg.what) {
				Utils.toast(mContext, "您不能重复添加好友");
			} else if (-3 == msg.what) {
				Utils.toast(mContext, "添加失败");
			}
		}
	};
    public void showDialog_1btn(final String title, final String message) {
    	SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
    	// Overwrites the shared dialog field, so a later handler message dismisses this notice
    	// instead of the progress dialog.
    	dialog = builder.setTitle(StringUtils.isNullOrEmpty(title)?"提示":title).setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
    	dialog.show();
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
    }

    /**
     * Reads the second comma-separated field of the reply message as a status code; for example
     * "x,4" maps to handler code 5 (duplicate). Unknown codes and parse errors produce no handler
     * message.
     */
    public void addbuddyStart(String content){
		try {
			Chat chat = new Chat(content);
			switch (Integer.valueOf(chat.message.split(",")[1])) {
			case 1:// 成功
				ImContact imContact = new ImContact();
				imContact.agentname = member.NickName;
				imContact.imusername = "h:" + member.IMUserName;
				imContact.name = "h:" + member.IMUserName;
				imContact.usertype = imContact.usertype;
				imContact.LogoUrl = member.HeadPic;
				imContact.isdelete = "1";
				imContact.contact_group_id = "我的好友";
				// Storing the contact before posting code 0 lets the refresh in the handler show
				// the row as already added.
				imDbManager.insertContact(imContact);
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
				break;
			case 0:// 失败
				message = new Message();
				message.what = 2;
				handler.sendMessage(message);
				break;
			case 2:// 大于300
				message = new Message();
				message.what = 3;
				handler.sendMessage(message);
				break;
			case 4:// 重复添加
				message = new Message();
				message.what = 5;
				handler.sendMessage(message);
				break;
			case -3:
				message = new Message();
				message.what = -3;
				handler.sendMessage(message);
				break;
			default:
				
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Any call here is treated as a failure and reported with code 2.
     */
    public void addbuddyEnd(String content) {
		UtilsLog.e("aaaa", "end=====" + content);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		Message message = new Message();
		message.what = 2;
		handler.sendMessage(message);
	}
}
