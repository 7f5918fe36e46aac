/*
 * Shows a profile card for the chat contact named by the agentName intent extra, and lets the
 * viewer add or delete that contact as a friend, set a remark name, call the listed phone or open
 * a chat. initData reads the intent and the local contact database to set isMyFriend, isMe and
 * imContactInfo. It then starts GetData, whose background lookup is merged into imContactInfo by
 * updateInfo before setData fills the views. Friend add and delete requests go out as JSON over
 * the chat service client, each with a fresh UUID message key that is also registered on the chat
 * event bus. Their replies arrive through the public *Start and *End methods, which post view
 * changes to the handler. Remark changes go through the signed HTTP request in
 * UpdateRemarkNameRequest.
 */
package com.solvivo.telvivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.home.R;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.RemarksNameInfo;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.IntentUtils;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.telvivel.widget.MyPopupWindow;
import com.solvivo.telvivel.widget.SolvivoDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ChatUserDetailAgentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read in initData; the fromActivity value later decides in deletebuddyStart
	 * whether the screen just finishes or goes through goBackAnother.
	 */
	public static final String INTENT_AGENTNAME = "agentName";
	public static final String INTENT_ONLINE = "onLine";
	public static final String INTENT_AGENTINFO = "agentInfo";
	public static final String INTENT_FROMACTIVITY = "fromActivity";
	private Activity context;
	/**
	 * Starts as the local database row for agentName, with imusername and name filled from
	 * agentName when empty; updateInfo replaces it with the remote copy when the two differ.
	 */
	private ImContact imContactInfo;
	private LinearLayout ll_header_right;
	private TextView tv_up_username, tv_down_username, tv_back,tv_dq,tv_gsbm,tv_grjj;
	private ImageView iv_avater;
	private Button btn_sendmsg,btn_call,btn_addFriend;
	private String agentName;
	/**
	 * Remark read fresh from the database in setData and replaced after a successful remark
	 * update; showEditDialog prefills its edit box only when this is non-empty.
	 */
	private String remarkName; 
	/**
	 * Defaults to "0"; initData overwrites it from the intent and resets it to "0" when the extra
	 * is missing, and a successful add stores it in the new contact row.
	 */
	private String online = "0";
	private LinearLayout editInfoLayout;
	private ImDbManager db;
	/**
	 * Used as the socket command, as the event-bus registration key, and in getMap to decide
	 * whether msgContent is added.
	 */
	private static final String COMMAND_ADDFRIEND = "addbuddy";
	/**
	 * Group name used both for the friendship check in initData and as the message of the add
	 * request.
	 */
	private static final String GROUPNAME_MYFRIENDS = "我的好友";
	private static final String COMMAND_DELETEFRIEND = "deletebuddy";
	/**
	 * Handler message codes; each value must stay distinct because handleMessage switches on them.
	 */
	private static final int HANDLER_TOAST = 655;
	private static final int HANDLER_SHOW_NODATA = 656;
	private static final String HANDLER_TOAST_CONTENT = "toast_content";
	
	private RelativeLayout rl_nodata,rl_head;
	private ImageView iv_nodata;
	
	private static final int HANDLER_REFRESHVIEW = 654;
	private static final int HANDLER_DIALOG = 657;
	private static final String HANDLER_DIALOG_TITLE = "dialog_title";
	private static final String HANDLER_DIALOG_CONTENT = "dialog_content";
	private static final int HANDLER_EDIT_POPUP = 658;
	public static final String INTENT_FROMACTIVITY_FRIENDSLIST = "联系人列表";
	public static final String INTENT_FROMACTIVITY_GROUPDETAIL = "群聊天信息";

	private String fromActivity; 
	/**
	 * isMyFriend and isMe drive which action buttons are visible; isBlacklist is only flipped
	 * locally and chooses the agreement popup title.
	 */
	private boolean isMyFriend = false,isMe = false,isBlacklist;
	private MyPopupWindow menuWindow;
	private Dialog mProcessDialog;
	private MyPopupWindow agreeWindow;
	private ScrollView sv_main;
	private View v_backgray; // 背影灰色
	private View refresh_pop; // 刷新弹窗
	private ListView lv_refresh_pop; // 刷新弹窗中 刷新列表
	private SimpleAdapter popAdapter;
	/**
	 * Static and set in initView; it sizes the remark dialog and the horizontal offset of the
	 * delete popup.
	 */
	public static int screenWidth;//屏幕的宽度
	private PopupWindow mPopView;
	private View ll_bottom;
	/**
	 * Username used by deletebuddyStart to build the chat table name and remove group membership;
	 * set from the local contact in initData and from the new row's name after a successful add.
	 */
	String imUserName = "";
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it handles
	 * messages on the main thread; the socket callbacks post toasts, dialogs and view refreshes
	 * here instead of touching views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESHVIEW:
				if (isMyFriend) {
					btn_sendmsg.setVisibility(View.VISIBLE);
					ll_header_right.setVisibility(View.VISIBLE);
					editInfoLayout.setVisibility(View.VISIBLE);
					ll_bottom.setVisibility(View.VISIBLE);
					btn_addFriend.setVisibility(View.GONE);
				} else {
					ll_header_right.setVisibility(View.GONE);
					editInfoLayout.setVisibility(View.GONE);
					ll_bottom.setVisibility(View.GONE);
					btn_addFriend.setVisibility(View.VISIBLE);
					btn_sendmsg.setVisibility(View.VISIBLE);
				}
				// Checked after the friend branch so it overrides it: on one's own card every
				// action is hidden even if the database lists the user as a friend.
				if (isMe) {
					btn_sendmsg.setVisibility(View.GONE);
					ll_header_right.setVisibility(View.GONE);
					editInfoLayout.setVisibility(View.GONE);
					btn_addFriend.setVisibility(View.GONE);
					ll_bottom.setVisibility(View.GONE);
				}
				break;
			case HANDLER_TOAST: {
				// A missing or empty text falls back to the loading message.
				String content = msg.getData().getString(HANDLER_TOAST_CONTENT);
				if (!StringUtils.isNullOrEmpty(content)) {
					Utils.toast(context, content);
				} else {
					Utils.toast(context, "正在加载...");
				}
				break;
			}
			case HANDLER_SHOW_NODATA:
				showNoData();
				break;
			case HANDLER_DIALOG:
				showDialog_1btn(msg.getData().getString(HANDLER_DIALOG_TITLE),
						msg.getData().getString(HANDLER_DIALOG_CONTENT));
				break;
			case HANDLER_EDIT_POPUP:
				menuWindow.showAtLocation((View) context.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelDialog();
		if(menuWindow!=null&&menuWindow.isShowing()){
			menuWindow.dismiss();
		}
		if (agreeWindow != null && agreeWindow.isShowing()) {
			agreeWindow.dismiss();
		}
		if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telvivel_chat_user_userdetail_info_agent);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Set first, since showDialog, the toasts and the popups all use this field.
		context = this;
		editInfoLayout = (LinearLayout) findViewById(R.id.edit_info_ll);
		tv_up_username = (TextView) findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		tv_down_username = (TextView) findViewById(R.id.tv_info);
		tv_back = (TextView) findViewById(R.id.chat_user_userdetail_info_friends_tv_header_left);
		iv_avater = (ImageView) findViewById(R.id.chat_user_userdetail_info_friends_iv_avater);
		btn_sendmsg = (Button) findViewById(R.id.chat_user_userdetail_info_friends_btn_sendmsg);
		ll_header_right = (LinearLayout) findViewById(R.id.info_ll_header_right);
		ll_bottom = findViewById(R.id.ll_bottom);
		tv_dq = (TextView)findViewById(R.id.tv_dq);
		tv_gsbm = (TextView)findViewById(R.id.tv_gsbm);
		btn_call = (Button)findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		btn_addFriend = (Button)findViewById(R.id.btn_addFriend);
		btn_addFriend.setOnClickListener(this);
		tv_grjj = (TextView)findViewById(R.id.tv_grjj);
		sv_main = (ScrollView) findViewById(R.id.chat_main);
		
		iv_nodata = (ImageView) findViewById(R.id.chat_user_userdetail_info_friends_chat_nodata);
		rl_nodata = (RelativeLayout) findViewById(R.id.chat_user_userdetail_info_friends_ll_nodata);
		rl_head = (RelativeLayout)findViewById(R.id.rl_head);
		
		v_backgray = findViewById(R.id.back_gray);
		// Alpha 0xB0 (176 of 255, about 69% opaque) over black, used as the dim layer behind the
		// agreement popup.
		ColorDrawable cd = new ColorDrawable(0xB0000000);// 颜色为透明灰色
		v_backgray.setBackgroundDrawable(cd);
		
		refresh_pop = LayoutInflater.from(this).inflate(R.layout.telvivel_im_show_pop, null);
		lv_refresh_pop = (ListView) refresh_pop.findViewById(R.id.lv_refresh_pop);
		// Provisional visibility before any data is loaded; setData and HANDLER_REFRESHVIEW
		// recompute it.
		ll_header_right.setVisibility(View.VISIBLE);
		btn_addFriend.setVisibility(View.GONE);
		 // The popup list has a single row, so position 0 is the only case handled in the click
		 // listener and it calls deleteFriends.
		 popAdapter = new SimpleAdapter(getBaseContext(),  
	                Arrays.asList(
	            		new HashMap<String, Object>(){
	            			{
	            				put("icon", null);
	            				put("title", "删除好友");
	            			}
	            		}
	                ), 
	                R.layout.telvivel_chat_add_pop_item, new String[] {"icon", "title"}, new int[] {R.id.iv_pop_add_icon, R.id.iv_pop_add_title});  
		lv_refresh_pop.setAdapter(popAdapter);
		lv_refresh_pop.setDivider(getResources().getDrawable(R.drawable.telvivel_new_line));//设置间隔线样式 
		lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					deleteFriends();
					break;
				}
			}
		});
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * Posts through the handler instead of calling showNoData directly, so the view changes run on
	 * the handler's thread.
	 */
	private void toShowNoData(){
		Message msg = new Message();
		msg.what = HANDLER_SHOW_NODATA;
		handler.sendMessage(msg);
	}
	
	/**
	 * 显示无数据提示 
	 */
	private void showNoData(){
		sv_main.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setBackgroundResource(R.drawable.telvivel_loading_error);
		
		rl_nodata.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_addFriend.setOnClickListener(this);
		cancelDialog();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Shows the progress dialog before any lookup; GetData's onPreExecute calls showDialog
		// again, which does nothing while one is already showing.
		showDialog("");
		db = new ImDbManager(context);
		Intent intent = getIntent();
		agentName = intent.getStringExtra(INTENT_AGENTNAME);
		online = intent.getStringExtra(INTENT_ONLINE);
		fromActivity = intent.getStringExtra(INTENT_FROMACTIVITY);
		
		if (StringUtils.isNullOrEmpty(online)) {
			online = "0";
		}
		if (!StringUtils.isNullOrEmpty(agentName)) {
			// Both checks need a non-empty agentName; with an empty one the screen goes straight
			// to the no-data state and no request starts.
			isMyFriend = db.isMyContact(agentName,GROUPNAME_MYFRIENDS);
			// Matches agentName against the current user's username both as it is and after
			// deleteMH, so either form counts as viewing one's own card.
			isMe = ChatInit.getImusername().equals(agentName)|| StringUtils.deleteMH(ChatInit.getImusername()).equals(agentName);
			// The result is dereferenced at once, so getContact must return a contact object; an
			// empty imusername is replaced with agentName in both imusername and name.
			imContactInfo = db.getContact(agentName);// 判断是否在好友列表中
			if (StringUtils.isNullOrEmpty(imContactInfo.imusername)) {
				imContactInfo.imusername = agentName;
				imContactInfo.name = agentName;
			}
			GetData getdata = new GetData(true);
			getdata.execute();
			// Taken from the local contact, before GetData's result can replace imContactInfo.
			imUserName = imContactInfo.imusername;
		} else {
			toShowNoData();
		}
	}
	
	private ImContact getInfoFromHtmlByUsername(String agentName) {
		// Runs inside GetData.doInBackground. The username is split on ':' and only the last
		// segment is looked up, for example "a:b:c" becomes "c", while a name without a colon is
		// used whole. The method returns null when the lookup returns null or when copying the
		// fields throws.
		ImContact contact_remote = null;
		String [] strs = agentName.split(":");
		ChatUserInfo chatUserInfo = ChatInterfaceManager.getUserInfo(strs[strs.length - 1]);
		if (chatUserInfo != null) {
			try {
				contact_remote = new ImContact();
				// Uses the activity's agentName field, not the deleteMH form passed in, so name
				// matches the local record's key.
				contact_remote.name = this.agentName;
				String Name = chatUserInfo.getData().TrueName;
				// TrueName is preferred as the display name and SolvivoName is the fallback. The
				// chosen value fills agentname, nickname and TrueName.
				if(StringUtils.isNullOrEmpty(Name)){
					Name = chatUserInfo.getData().SolvivoName;
				}
				contact_remote.agentname = Name;
				contact_remote.nickname = Name;
				contact_remote.SolvivoId = chatUserInfo.getData().SolvivoId;
				contact_remote.SolvivoName = chatUserInfo.getData().SolvivoName;
				contact_remote.LogoUrl = chatUserInfo.getData().LogoUrl;
				contact_remote.CityName = chatUserInfo.getData().CityName;
				contact_remote.OrgName = chatUserInfo.getData().OrgName;
				contact_remote.Phone = chatUserInfo.getData().Phone;
				contact_remote.TrueName = Name;
				contact_remote.Introduction = chatUserInfo.getData().Introduction;
				// Keeps the local imusername so the remote copy stays tied to the same database
				// row.
				contact_remote.imusername = imContactInfo.imusername;
			// isdelete mirrors the friendship flag as read in initData: "1" for a friend, "0"
			// otherwise.
			if (isMyFriend) {
				contact_remote.isdelete = "1";
			} else {
				contact_remote.isdelete = "0";
			}
			} catch (Exception e) {
				e.printStackTrace();
				contact_remote = null;
			}
		}
		return contact_remote;
	}
	
	private void updateInfo(ImContact info_remote) {
		// A null remote result is ignored, leaving the local record as it is. Otherwise the remote
		// copy is either inserted as a new row or, when its toString output differs from the local
		// one, written over the contact and group-member rows on a new thread.
		if (info_remote != null) {
			if (imContactInfo == null) { // 数据库里没有
				imContactInfo = info_remote;
				imContactInfo.isdelete = "0";
				db.insertContact(imContactInfo);
				new Thread(new Runnable() {
					@Override
					public void run() {
						imContactInfo.isdelete = "0";
						db.updateContactInfo(imContactInfo);
					}
				}).start();
			} else {
				if (!imContactInfo.toString().equals(info_remote.toString())) { // 对比本地的和网络的,两份不一样 说明信息有修改
					// The remote copy has no remark, so the local one is kept before the swap;
					// otherwise the database write would lose it.
					String remarkName = imContactInfo.RemarksName;
					imContactInfo = info_remote;
					imContactInfo.RemarksName = remarkName;
					new Thread(new Runnable() {
						@Override
						public void run() {
							db.updateContactInfo(imContactInfo);
							db.updateGroupMember(imContactInfo);
						}
					}).start();
				}
			}
		}
	}
	
	public void showDialog(String message) {
		// Does nothing while a dialog is already showing, so repeated calls do not stack dialogs;
		// an empty message uses the default loading text, and no dialog is created once the
		// activity is finishing.
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			if (StringUtils.isNullOrEmpty(message)) {
				if (!isFinishing())
					mProcessDialog = Utils.showProcessDialog(context, "正在加载...");
			} else {
				if (!isFinishing())
					mProcessDialog = Utils.showProcessDialog(context, message);
			}
			mProcessDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Dismissing the dialog also cancels it, so both paths end the same
							// way.
							mProcessDialog.cancel();
						}
					});
		}
	}
	
	private void cancelDialog() {
		// Null-safe, so it can be called before any dialog was created and from every failure
		// path.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}
	
	/**
	 * 设置内容
	 */
	private void setData() {
		// Runs on the main thread from GetData.onPostExecute. Visibility follows the same rules as
		// HANDLER_REFRESHVIEW, except that here a friend's card keeps the actions even when isMe
		// is true.
		if (isMyFriend) { // 好友
			btn_sendmsg.setVisibility(View.VISIBLE);
			ll_header_right.setVisibility(View.VISIBLE);
			editInfoLayout.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
			btn_addFriend.setVisibility(View.GONE);
		} else {// 非好友与查看自己名片
			if(isMe){
				btn_sendmsg.setVisibility(View.GONE);
				btn_addFriend.setVisibility(View.GONE);
			}else{
				btn_addFriend.setVisibility(View.VISIBLE);
				btn_sendmsg.setVisibility(View.VISIBLE);
			}
			ll_header_right.setVisibility(View.GONE);
			editInfoLayout.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}
		
		if (!StringUtils.isNullOrEmpty(imContactInfo.LogoUrl)) {
			ImageUtils.setImage(imContactInfo.LogoUrl, R.drawable.telvivel_user_avater_default, iv_avater);
		} else {
			iv_avater.setImageResource(R.drawable.telvivel_user_avater_default);
		}
		
		if (!StringUtils.isNullOrEmpty(agentName)) {
			// The remark is read again from the database rather than from imContactInfo, so a
			// remark saved by another screen is shown.
			ImContact imcontact = db.getContact(agentName);
			remarkName = imcontact.RemarksName;
			UtilsLog.e("ramarkName",remarkName+"==============>");
			// 备注名
			if(!StringUtils.isNullOrEmpty(remarkName)){
				tv_up_username.setText(remarkName); 
				if(!StringUtils.isNullOrEmpty(imContactInfo.nickname)){
					tv_down_username.setText("昵称："+StringUtils.deleteMH(imContactInfo.nickname));
				}else if(!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)){
					tv_down_username.setText("昵称："+imContactInfo.SolvivoName);
				}else {
					tv_down_username.setText("昵称："+StringUtils.deleteMH(agentName));
				}
			}else {
				if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
					tv_up_username.setText(StringUtils.deleteMH(imContactInfo.nickname));
				} else if(!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)){
					tv_up_username.setText(imContactInfo.SolvivoName);
				}else {
					tv_up_username.setText(StringUtils.deleteMH(agentName));
				}
				tv_down_username.setText("");
			}
		}
		//员工已离职
		if(!StringUtils.isNullOrEmpty(imContactInfo.TrueName)&&imContactInfo.TrueName.endsWith("(已离职)")){
			Toast.makeText(this.mContext, "该员工已离职", Toast.LENGTH_SHORT).show();
		}
		//城市
		if (!StringUtils.isNullOrEmpty(imContactInfo.CityName)) {
			tv_dq.setText(imContactInfo.CityName);
		}else {
			tv_dq.setText("-");
		}
		//所在部门
		if (!StringUtils.isNullOrEmpty(imContactInfo.OrgName)) {
			tv_gsbm.setText(imContactInfo.OrgName);
		}else {
			tv_gsbm.setText("-");
		}
		//个人简介
		if(!StringUtils.isNullOrEmpty(imContactInfo.Introduction)){
			tv_grjj.setText(imContactInfo.Introduction);
		}else {
			tv_grjj.setText("-");
		}
		//电话
		if(StringUtils.isNullOrEmpty(imContactInfo.Phone)){
			btn_call.setVisibility(View.GONE);
		}else {
			btn_call.setVisibility(View.VISIBLE);
		}
		
		iv_nodata.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.GONE);
		sv_main.setVisibility(View.VISIBLE);
		// Header, edit and send listeners are attached only here, so those views do not react
		// until data has been shown.
		registerListner();
	}
	
	/**
	 * Kept in a field so UpdateRemarkNameRequest.onPostExecute can dismiss it after the request
	 * ends.
	 */
	private AlertDialog editremark_dialog;
    /**
     * Holds the text of the latest submit; onPostExecute applies this field, not the request
     * parameter.
     */
    private String remarkNameEtStr;
	/**
	 * 经纪人弹出修改个人备注的对话框
	 */
	private void showEditDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.telvivel_dialog_edit_info, null);
		final EditText infoET = (EditText) view.findViewById(R.id.dialog_info_et);
		Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
		if (!StringUtils.isNullOrEmpty(remarkName)) {
			// Prefills from the current top label, which setData set to the remark whenever
			// remarkName is non-empty.
			infoET.setText(tv_up_username.getText().toString().trim());
		}
		editremark_dialog = new AlertDialog.Builder(ChatUserDetailAgentActivity.this).create();
		editremark_dialog.show();
		WindowManager.LayoutParams params = editremark_dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The dialog is four fifths of the cached screen width, for example 1080 px gives 864 px.
		params.width = screenWidth * 4 / 5;
		editremark_dialog.getWindow().setAttributes(params);
		// The content view is set on the window after show() because the dialog was created
		// without content; clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in it receive the soft
		// keyboard.
		editremark_dialog.getWindow().setContentView(view);
		editremark_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editremark_dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isNetConn(context)) {
					Utils.toast(context, "无网络连接");
				} else {
				remarkNameEtStr = infoET.getText().toString();
				// Up to 10 characters are accepted, including an empty string, which clears the
				// remark. A non-empty string made only of spaces is refused, for example "   " is
				// rejected while "" is sent.
				if (remarkNameEtStr != null&& remarkNameEtStr.length() <= 10) {
					if (remarkNameEtStr.length() > 0 && isAllEmpty(remarkNameEtStr)) {
						Toast.makeText(ChatUserDetailAgentActivity.this.mContext, "您设置的备注名不规范", Toast.LENGTH_SHORT).show();
					} else {
						UpdateRemarkNameRequest request = new UpdateRemarkNameRequest();
						request.execute(remarkNameEtStr);
					}
				} else {
					Toast.makeText(ChatUserDetailAgentActivity.this.mContext, "备注名最多不能超过10个字符", Toast.LENGTH_SHORT).show();
				}
				}
			}
		});
		// After 150 ms, once the dialog window is up, the soft keyboard is toggled; the timer
		// cancels itself after that single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 150);
	}
	
	/**
	 * 判断是否字符串全部为空
	 * @param str
	 * @return 全空时为 true
	 */
	private boolean isAllEmpty(String str) {
		// Only the ASCII space counts as blank, so tabs or other whitespace make the result false.
		// An empty string returns true, which is why the caller checks for a length above zero
		// first.
		boolean flag = true;
		char[] charArray = str.toCharArray();
		for (char c : charArray) {
			if (c != ' ') {
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 控件监听
	 */
	private void registerListner() {
		tv_back.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		editInfoLayout.setOnClickListener(this);
		btn_sendmsg.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.chat_detail_edit_btn_cancel:
			if(menuWindow!=null&&menuWindow.isShowing()){
				menuWindow.dismiss();
			}
			break;
			
		case R.id.chat_detail_edit_btn_checkhistory:
			if(menuWindow!=null&&menuWindow.isShowing()){
				menuWindow.dismiss();
			}
			break;
			
		case R.id.chat_detail_edit_btn_deletefriends:
			if(menuWindow!=null&&menuWindow.isShowing()){
				menuWindow.dismiss();
			}
			// The same menu button deletes when the contact is a friend and adds otherwise.
			if(isMyFriend){
			deleteFriends();
			}else{
			addFriends();
			}
			break;
			
		case R.id.chat_detail_edit_btn_blacklist:
			if(menuWindow!=null&&menuWindow.isShowing()){
				menuWindow.dismiss();
			}
			showAgreementPopup();
			break;
			
		case R.id.chat_user_userdetail_info_friends_tv_header_left:
			goBack();
			break;
			
		case R.id.info_ll_header_right:
			showPopNew(); 
			break;
			
		case R.id.chat_user_userdetail_info_friends_tv_edit:
			showPopNew();
			break;
		
		// Retry path from the no-data state: re-runs the whole load.
		case R.id.chat_user_userdetail_info_friends_ll_nodata:
			initData();
			break;
			
		case R.id.edit_info_ll:
			showEditDialog();
			break;
			
		case R.id.chat_user_userdetail_info_friends_btn_sendmsg://跳转聊天
			sendMsg();
			break;
			
		case R.id.bottom_popup_agreement_btn_agree:
			if (agreeWindow != null && agreeWindow.isShowing()) {
				agreeWindow.dismiss();
			}
			editBlackList();
			break;

		case R.id.bottom_popup_agreement_btn_denial:
			if (agreeWindow != null && agreeWindow.isShowing()) {
				agreeWindow.dismiss();
			}
			break;
		case R.id.btn_call://拨打电话
			if(!StringUtils.isNullOrEmpty(imContactInfo.Phone)){
				IntentUtils.dialPhone(mContext, imContactInfo.Phone.equals(null)?"":imContactInfo.Phone, true);				
			}
			break;
		case R.id.btn_addFriend://加好友
			 addFriends();
			break;
		default:
			break;
		}
	}
	private void editBlackList() {
		// Only flips the local flag; the next agreement popup uses it to choose its title.
		isBlacklist = !isBlacklist;
	}
	/**
	 * 弹出询问弹窗
	 */
	private void showAgreementPopup() {
		// Builds a new popup on every call. The gray overlay shown here is hidden by the dismiss
		// listener, and both buttons route back to onClick.
		v_backgray.setVisibility(View.VISIBLE);
		agreeWindow = new MyPopupWindow(context, R.layout.telvivel_bottom_popup_agreement) {
			@Override
			public void initViews(View mMenuView) {
				TextView tv_title = (TextView) mMenuView.findViewById(R.id.bottom_popup_agreement_tv_title);
				Button btn_agree = (Button) mMenuView.findViewById(R.id.bottom_popup_agreement_btn_agree);
				Button btn_denial = (Button) mMenuView.findViewById(R.id.bottom_popup_agreement_btn_denial);
				if(isBlacklist){
				tv_title.setText("确定移出黑名单");
				}else{
				tv_title.setText("加入黑名单，您将不再收到对方的消息");
				}
				btn_agree.setOnClickListener(ChatUserDetailAgentActivity.this);
				btn_denial.setOnClickListener(ChatUserDetailAgentActivity.this);
			}
		};
		agreeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				v_backgray.setVisibility(View.GONE);
			}
		});
		agreeWindow.showAtLocation((View) context.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * 单按钮提示弹窗
	 * @param title
	 * @param message
	 */
	public void showDialog_1btn(String title, String message) {
		// An empty or null title falls back to the default prompt title.
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		builder.setTitle(StringUtils.isNullOrEmpty(title) ? "提示" : title).setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	/**
	 * 添加好友
	 */
	private void addFriends() {
		// Without a network only a toast is shown. Otherwise the request is registered on the chat
		// event bus under the add command and a fresh key, and the same key goes into the sent
		// message. If sending throws, sendSocket only closes the progress dialog.
		if (!Utils.isNetConn(context)) {
			Utils.toast(context, "无网络连接");
		} else {
			showDialog("正在添加好友...");
			String messagekey = getMessageKey();
			HashMap<String, String> map = getMap(COMMAND_ADDFRIEND, GROUPNAME_MYFRIENDS, messagekey);
			ChatManager.getInstance().geteBus().register(context, COMMAND_ADDFRIEND, messagekey);
			sendSocket(map);
		}
	}
	
	private void toast(String content){
		Message msg = new Message();
		msg.what = HANDLER_TOAST;
		Bundle bundle = new Bundle();
		bundle.putString(HANDLER_TOAST_CONTENT, content);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * 添加好友回调
	 * 
	 * @param data
	 */
	public void addbuddyStart(String data) {
		// The reply message is "groupId,status": for example "12,1" stores the contact in group
		// "12", marks it as a friend, refreshes the buttons and shows a success toast. Status 4 is
		// handled like 1, statuses 2 and 3 open a one-button dialog, and every other status shows
		// a failure toast. The finally block closes the progress dialog on every path, including
		// the early returns.
		try {
			Chat chat = new Chat(data);
			if (chat != null && chat.command != null && !StringUtils.isNullOrEmpty(chat.command)) {
				if (chat.command.equals("addbuddy_ret")) {
					String[] sub = chat.message.split(",");
					if (sub != null && sub.length >= 2) {
						if ("1".equals(sub[1]) || "4".equals(sub[1])) { // 1为成功，2为超过最大好友人数，3为对方拒绝
							// 本地数据库也要增加一份
							ImContact imContact = new ImContact();
							imContact.imusername = agentName;
							imContact.nickname = imContactInfo.nickname;
							imContact.name = imContactInfo.name;
							imContact.LogoUrl = imContactInfo.LogoUrl;
							imContact.online = online;
							imContact.contact_group_id = sub[0];
							imContact.RemarksName = "";
							db.insertContact(imContact);
							// Stores the local name as imUserName, which deletebuddyStart later
							// uses for the table name and group removal.
							imUserName = imContact.name;
							cancelDialog();
							isMyFriend = true;
							// 刷新界面按钮状态
							Message message = new Message();
							message.what = HANDLER_REFRESHVIEW;
							handler.sendMessage(message);
							toast("添加成功");
							return;
						} else if ("2".equals(sub[1])) {
							toShowDialog_1btn("添加失败", "添加好友人数已经达到300人上限，不能继续添加");
							return;
						} else if ("3".equals(sub[1])) {
							toShowDialog_1btn("添加失败", "对方拒绝添加好友");
							return;
						} else if ("0".equals(sub[1])) {
							toast("添加失败");
							return;
						} else if ("-3".equals(sub[1])) {
							toast("添加失败");
							return;
						} else {
							toast("添加失败");
							return;
						}
					}
				}
			}
			// Reached when the reply has no command, a different command, or a message with fewer
			// than two comma-separated parts.
			toast("添加失败");

		} catch (Exception e) {
			e.printStackTrace();
			toast("添加失败");
		} finally {
			cancelDialog();
		}
	}
	
	private void toShowDialog_1btn(String title, String content){
		// Posts the title and text through the handler so the dialog is built on the handler's
		// thread.
		Message msg = new Message();
		msg.what = HANDLER_DIALOG;
		Bundle bundle = new Bundle();
		bundle.putString(HANDLER_DIALOG_TITLE, title);
		bundle.putString(HANDLER_DIALOG_CONTENT, content);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	
	public void addbuddyEnd(String data) {
		// An end reply is treated as failure through socketEnd.
		UtilsLog.e("devlog", "addbuddyEnd:" + data);
		socketEnd(data);
	}
	/**
	 * 弹出pop,删除好友
	 */
	public void showPopNew() {
		// Works as a toggle. With no popup it creates one and shows it; if one is showing it is
		// dismissed and dropped; otherwise a new one is created and shown. The x offset is
		// screenWidth - 280 px, for example 800 px on a 1080 px screen.
		if (mPopView == null) { 
			mPopView = new PopupWindow(refresh_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(rl_head,screenWidth - 280, 0);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(refresh_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(false);
			mPopView.showAsDropDown(rl_head,screenWidth - 280, 0);
			mPopView.update();
		}
		
	}
	/**
	 * 删除好友
	 */
	private void deleteFriends() {
		// Asks for confirmation first. The delete request carries an empty message and no
		// msgContent, because getMap adds that field only for the add command.
		if (!Utils.isNetConn(context)) {
			Utils.toast(context, "无网络连接");
		} else {
			SolvivoDialog.Builder builder = new SolvivoDialog.Builder(context);
			builder.setMessage("将联系人删除，同时删除与该好友本地的聊天记录");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("删除好友", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDialog("正在删除好友...");
					String messagekey = getMessageKey();
					HashMap<String, String> map = getMap(COMMAND_DELETEFRIEND, "", messagekey);
					ChatManager.getInstance().geteBus().register(context, COMMAND_DELETEFRIEND, messagekey);
					sendSocket(map);
					dialog.dismiss();
				}
			});
			SolvivoDialog d = builder.create();
			d.show();
		}
	}

	/**
	 * 删除好友回调
	 * 
	 * @param data
	 */
	public void deletebuddyStart(String data) {
		// Puts back the username saved as imUserName, since GetData may have replaced
		// imContactInfo.
		imContactInfo.imusername = imUserName;
		ChatDbManager chatDbManager = new ChatDbManager(mContext);
		// Table name is the current username, "_", the contact's username and "chat_", for example
		// "me" and "bob" give "me_bobchat_".
		final String tableName = ChatInit.getImusername() + "_" + imUserName
				+ "chat_";
		chatDbManager.deleteUserChat(tableName);
		db.deleteMemeberFromGroup(imUserName);
		// Local cleanup happens first; the flag and the refresh message then switch the buttons to
		// the non-friend state before the screen closes.
		isMyFriend = false;
		cancelDialog();
		toast("删除成功");
		Message message = new Message();
		message.what = HANDLER_REFRESHVIEW;
		handler.sendMessage(message);

		// 从联系人列表、群聊天信息或同事列表来的,直接关闭就行
		if (ChatUserDetailAgentActivity.INTENT_FROMACTIVITY_FRIENDSLIST
				.equals(fromActivity)
				|| ChatUserDetailAgentActivity.INTENT_FROMACTIVITY_GROUPDETAIL
						.equals(fromActivity)
				|| "TongshiListActivity".equals(fromActivity)) {
			context.finish();
		} else {
			goBackAnother();
		}
	}

	public void deletebuddyEnd(String data) {
		socketEnd(data);
	}

	/**
	 * 删除好友后关闭页面，若从首页进入则回到客户列表页
	 */
	private void goBackAnother() {
		// When the list was opened from home, CLEAR_TOP returns to that list activity and closes
		// the activities above it; in every case this screen then finishes.
		if (ChatTabCoustomerListActivity.isFromHome) {
			Intent openintent = new Intent(mContext,
					ChatTabCoustomerListActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openintent.putExtra("ishome", "home");
			startActivity(openintent);
		}
		finish();
	}

	private void sendMsg() {
		// Reuses the incoming intent, so its original extras go to the chat screen along with form
		// and sendtowhere.
		Intent intent = getIntent();
		intent.putExtra("form", agentName);
		intent.putExtra("sendtowhere", db.username);
		intent.setClass(ChatUserDetailAgentActivity.this, ChatActivity.class);
		startActivity(intent);
	}

	private void goBack() {
		finish();
	}

	private String getMessageKey() {
		// A random key per request, used both in the message and in the event-bus registration.
		return UUID.randomUUID().toString();
	}

	private HashMap<String, String> getMap(String command, String message, String messagekey) {
		// Builds the socket message: sender and nickname from ChatInit, agentName as recipient,
		// the given message (the group name for an add, empty for a delete) and the request key.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		if (command.equals(COMMAND_ADDFRIEND)) {
			map.put("msgContent", agentName);
		}
		map.put("form", ChatInit.getImusername());
		map.put("sendto", agentName);
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", message);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		return map;
	}

	

	private void sendSocket(HashMap<String, String> map) {
		// Sends the map as JSON through the chat service's static client; any exception only
		// closes the progress dialog, with no message to the user.
		try {
			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			cancelDialog();
		}
	}

	public void socketEnd(String data) {
		// Shared failure path for the add and delete end callbacks.
		cancelDialog();
		Utils.toast(context, "操作失败，请稍后再试");
	}

	/**
	 * 负责从服务器拿后台数据并展现
	 */
	class GetData extends AsyncTask<Void, Void, ImContact> {

		/**
		 * When true, onPreExecute asks for the progress dialog; initData passes true.
		 */
		private boolean isShowDialog;

		GetData(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isShowDialog){
				showDialog("");
			}
		}

		@Override
		protected ImContact doInBackground(Void... params) {
			// deleteMH is applied before the lookup, which then takes the part after the last
			// colon.
			return getInfoFromHtmlByUsername(StringUtils.deleteMH(agentName));
		}

		@Override
		protected void onPostExecute(ImContact result) {
			// The local remark is copied into the remote result before updateInfo, so the
			// comparison and the saved row both carry it. setData runs even when the result is
			// null, showing the local record.
			super.onPostExecute(result);
			cancelDialog();
			if (result != null) {
			String remarkName = imContactInfo.RemarksName;
			result.RemarksName = remarkName;
			updateInfo(result);
			}
			// 更新界面
			setData();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelDialog();
		}
	}
	
	/**
	 * Sends the remark change over HTTP; params[0] is the new remark, possibly empty.
	 */
	class UpdateRemarkNameRequest extends AsyncTask<String, Void, RemarksNameInfo> {
		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		}
		@Override
		protected RemarksNameInfo doInBackground(String... params) {
			RemarksNameInfo remarksNameInfo;
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("command", "setRemark");
			paramsMap.put("friend", ChatUserDetailAgentActivity.this.agentName);
			paramsMap.put("remark", params[0]);
			String signalStr = "";
			// A non-empty remark is signed as "command=setRemarkfriend=<agent>remark=<remark>"
			// followed by the public key and a fixed key string. An empty one is sent as the
			// literal "NULL" and signed without any remark text.
			if (!StringUtils.isNullOrEmpty(params[0])) {//remark
				paramsMap.put("remark", params[0]);
				signalStr = com.solvivo.home.utils.StringUtils.getSign("command=" + "setRemark" + "friend=" + ChatUserDetailAgentActivity.this.agentName + "remark=" + params[0] + ChatInit.publickey + "SIGN_KEY_PLACEHOLDER");
			} else {
				paramsMap.put("remark", "NULL");
				signalStr = com.solvivo.home.utils.StringUtils.getSign("command=" + "setRemark" + "friend=" + ChatUserDetailAgentActivity.this.agentName + "remark=" + ChatInit.publickey + "SIGN_KEY_PLACEHOLDER");
			}
			paramsMap.put("sign", signalStr);
			paramsMap.put("im_username", ChatInit.getImusername());
			remarksNameInfo= ChatHttpApi.getRemarksUpdateInfo(paramsMap);
			return remarksNameInfo;
		}
		@Override
		protected void onPostExecute(RemarksNameInfo result) {
			// Success needs both data true and ret_code 0. The new remark then becomes the top
			// name and is saved to the database. An empty remark instead puts the first non-empty
			// of TrueName, nickname, the alternate name or agentName back on top. Any server
			// message is toasted, and the dialog closes only when a result arrives.
			super.onPostExecute(result);
			if (result != null) {
				// 更新UI
				if (result.data&&result.ret_code==0) {// 修改成功的话
					
					ChatUserDetailAgentActivity.this.remarkName = remarkNameEtStr;
					ChatUserDetailAgentActivity.this.tv_up_username.setText(remarkNameEtStr);
					if(!StringUtils.isNullOrEmpty(imContactInfo.TrueName)){
						tv_down_username.setText("昵称："+imContactInfo.TrueName);
					}else if(!StringUtils.isNullOrEmpty(imContactInfo.nickname)){
						tv_down_username.setText("昵称："+StringUtils.deleteMH(imContactInfo.nickname));
					}else if(!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)){
						tv_down_username.setText("昵称："+imContactInfo.SolvivoName);
					}else{
						tv_down_username.setText("昵称："+StringUtils.deleteMH(agentName));
					}
						// 更新数据库
						db.updateImContactRemarksName(remarkNameEtStr, agentName);
					// 如果 备注名字为空
					if(remarkNameEtStr.length()==0){
						tv_down_username.setText("");
						if(!StringUtils.isNullOrEmpty(imContactInfo.TrueName)){
							tv_up_username.setText(imContactInfo.TrueName);
						}else if(!StringUtils.isNullOrEmpty(imContactInfo.nickname)){
							tv_up_username.setText(StringUtils.deleteMH(imContactInfo.nickname));
						}else if(!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)){
							tv_up_username.setText(imContactInfo.SolvivoName);
						}else{
							tv_up_username.setText(StringUtils.deleteMH(agentName));
						}
					}
				}
				if(!StringUtils.isNullOrEmpty(result.msg)){
					Toast.makeText(ChatUserDetailAgentActivity.this.mContext, result.msg, Toast.LENGTH_SHORT).show();
				}
				editremark_dialog.dismiss();// 解散对话框
			} 
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
