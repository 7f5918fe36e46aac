/*
 * Shows the profile of one chat user named by the agentName extra and offers actions on that user.
 * From the local contact database it works out whether the user is the signed-in account, a
 * friend, a temporary contact or blacklisted, and lays out the buttons to match. onCreate reads
 * the extras, then initData sets those flags, loads the cached contact and starts GetData, which
 * fetches fresh details in the background before setData fills the views. Add, delete and
 * blacklist requests go through the ChatManager callback manager. Their results come back to
 * detailObserver, which changes the flags and posts HANDLER_REFRESHVIEW. The observer is attached
 * in onResume and detached in onStop, so only results arriving in between reach it.
 */
package com.solvivo.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.chat.manager.ChatInterfacesManager;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.telvivel.utils.IntentUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.app.doufang.view.ConfirmDialog.ConfirmDialogListener;
import com.pelmetro.homecloud.view.RoundImageView;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.activity.ChatTabCoustomerListActivity;
import com.calderel.telvivel.comment.ChatInit;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.RemarksNameInfo;
import com.calderel.telvivel.manager.ImDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Handles clicks from its own views and from the bottom confirmation popup in one onClick, because
 * every listener is registered as this activity.
 */
public class ChatUserDetailAgentActivity extends BaseActivity {
	public static final String INTENT_FROMACTIVITY = "fromActivity";
	/**
	 * These two values, plus "TongshiListActivity", make a successful delete simply finish this
	 * screen; any other origin goes through goBackAnother instead.
	 */
	public static final String INTENT_FROMACTIVITY_FRIENDSLIST = "联系人列表";
	public static final String INTENT_FROMACTIVITY_GROUPDETAIL = "群聊天信息";

	public static final String INTENT_IMCONTACT = "imContact";
	public static final String INTENT_AGENTNAME = "agentName";
	public static final String INTENT_ONLINE = "onLine";
	/**
	 * Each message with this code re-applies button visibility for the current flags and rebuilds
	 * the header menu.
	 */
	private static final int HANDLER_REFRESHVIEW = 654;
	private Activity context;
	private String agentName;
	/**
	 * Replaced in onCreate by the extra, which may be null; initData puts "0" back when it is
	 * empty, and the value is passed on with add-friend and blacklist requests.
	 */
	private String online = "0";
	private ImDbManager db;
	/**
	 * imContactInfo is the contact being displayed, starting from the database and later replaced
	 * by fetched data; intentImContact from the extra is only consulted when opened from
	 * ChatAddFriendBySearchActivity.
	 */
	private ImContact imContactInfo, intentImContact;
	private RelativeLayout editInfoLayout;
	private RoundImageView iv_avater;
	private TextView tv_up_username, tv_down_username;
	private TextView tv_gsbm, tv_dq, tv_grjj;
	private ListView lv_refresh_pop;
	private Button btn_sendmsg;
	private Dialog mProcessDialog;
	private Observer detailObserver;
	private AlertDialog editremark_dialog;
	private PopupWindow mPopView;
	public int screenWidth;

	private View refresh_pop;
	private SimpleAdapter popAdapter;
	private Button btn_addFriend, btn_call;
	private String remarkName;

	/**
	 * Holds the text sent with the remark request so onPostExecute applies and stores exactly that
	 * value, not whatever the field shows later.
	 */
	private String remarkNameEtStr;

	private ConfirmDialog promptDialog;

	/**
	 * Used both as the command in the outgoing add request and to recognise that request's result
	 * in detailObserver.
	 */
	private static final String COMMAND_ADDFRIEND = "addbuddy";

	/**
	 * Group checked to decide friendship and sent as the target group when adding a friend.
	 */
	private static final String GROUPNAME_MYFRIENDS = "我的好友";

	private boolean isBlacklist;

	private String fromActivity;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog and both popups so no window stays attached to the destroyed
		// activity.
		cancelDialog();
		if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
		}
		if (bottomPopwindow != null && bottomPopwindow.isShowing()) {
			bottomPopwindow.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.im_userdetail);
		setTitle("个人资料");
		setLeft1("返回");
		setRightDrawable(getResources().getDrawable(R.drawable.header_more));
		Intent i = getIntent();
		// initView, the listener setup and initData all run after the extras are read; initView
		// must come first because the other two use its views.
		db = new ImDbManager(context);
		agentName = i.getStringExtra(INTENT_AGENTNAME);
		online = i.getStringExtra(INTENT_ONLINE);
		fromActivity = i.getStringExtra(INTENT_FROMACTIVITY);

		intentImContact = (ImContact) i.getSerializableExtra(INTENT_IMCONTACT);
		initView();
		initlickListener();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// deleteObservers drops every observer on the shared callback manager, not just this
		// screen's, so while this screen is resumed only detailObserver hears results.
		ChatManager.getInstance().getChatSendCallBackManager().deleteObservers();
		ChatManager.getInstance().getChatSendCallBackManager().addObserver(detailObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Detaching here means results that arrive while the screen is stopped are not handled by
		// it.
		ChatManager.getInstance().getChatSendCallBackManager().deleteObserver(detailObserver);
	}

	private void initView() {
		// Dialogs, toasts and popups below use this field, so it is only usable after initView has
		// run.
		context = this;
		screenWidth = AgentApp.getInstance().screenWidth;
		editInfoLayout = (RelativeLayout) findViewById(R.id.edit_info_ll);
		tv_up_username = (TextView) findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		tv_down_username = (TextView) findViewById(R.id.tv_info);
		iv_avater = (RoundImageView) findViewById(R.id.chat_user_userdetail_info_friends_iv_avater);
		iv_avater.setRectAdius(15.0f);
		btn_sendmsg = (Button) findViewById(R.id.chat_user_userdetail_info_friends_btn_sendmsg);
		tv_dq = (TextView) findViewById(R.id.tv_dq);
		tv_gsbm = (TextView) findViewById(R.id.tv_gsbm);
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_addFriend = (Button) findViewById(R.id.btn_addFriend);
		tv_grjj = (TextView) findViewById(R.id.tv_grjj);

	}

	private void initlickListener() {
		btn_call.setOnClickListener(this);
		btn_addFriend.setOnClickListener(this);
		btn_sendmsg.setOnClickListener(this);
		editInfoLayout.setOnClickListener(this);
		// The header's right area opens the action menu through onClick.
		baseLayout.ll_header_right.setOnClickListener(this);
	}

	/**
	 * Builds the header menu anew from the database: a remove-from-contacts entry only for
	 * friends, then either remove-from-blacklist or add-to-blacklist. For example, a friend who is
	 * not blacklisted gets two entries, and a stranger gets one. Each HANDLER_REFRESHVIEW call
	 * inflates a fresh view, and showRightWindow wraps whichever view is current when it creates
	 * the popup.
	 */
	private void setPopData() {
		refresh_pop = LayoutInflater.from(this).inflate(R.layout.im_show_pop, null);
		lv_refresh_pop = (ListView) refresh_pop.findViewById(R.id.lv_refresh_pop);

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (db.isMyContact(agentName, GROUPNAME_MYFRIENDS))
			list.add(new HashMap<String, Object>() {
				{
					put("icon", null);
					put("title", "移出通讯录");
				}
			});
		if (db.isMyContact(agentName, "黑名单"))
			list.add(new HashMap<String, Object>() {
				{
					put("icon", null);
					put("title", "移除黑名单");
				}
			});
		else
			list.add(new HashMap<String, Object>() {
				{
					put("icon", null);
					put("title", "加入黑名单");
				}
			});

		popAdapter = new SimpleAdapter(getBaseContext(), list, R.layout.im_add_pop_item, new String[] { "icon",
				"title" }, new int[] { R.id.iv_pop_add_icon, R.id.iv_pop_add_title });
		lv_refresh_pop.setAdapter(popAdapter);
		lv_refresh_pop.setDivider(getResources().getDrawable(R.drawable.grayline));
		lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dispatches on the shown title, not the position, because the list holds one or
				// two entries depending on the contact. Both blacklist titles open the same
				// confirmation popup, which chooses its text and action from isBlacklist.
				TextView tv_pop_add_title = (TextView) view.findViewById(R.id.iv_pop_add_title);
				String title = tv_pop_add_title.getText().toString();
				if ("移出通讯录".equals(title)) {
					deleteFriends();
				} else if ("加入黑名单".equals(title)) {
					showBottom();
				} else if ("移除黑名单".equals(title)) {
					showBottom();
				}

				// The menu closes after every choice, including the one that only opens a further
				// confirmation.
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}
			}
		});

	}

	private void initData() {
		// GetData calls showDialog again, but showDialog does nothing while a dialog is already
		// showing, so only one spinner appears.
		showDialog("");
		if (StringUtils.isNullOrEmpty(online)) {
			online = "0";
		}

		if (!StringUtils.isNullOrEmpty(agentName)) {
			// The signed-in name is compared both as stored and with its IM prefix stripped, so
			// either form of agentName counts as the user's own account.
			isMe = ChatInit.getImusername().equals(agentName) || (StringUtils.stripImPrefix(ChatInit.getImusername()).equals(agentName));
			if (!isMe) {
				// Groups are checked in order and a later check runs only when the earlier ones
				// failed, so at most one of isMyFriend, isTemp and isBlacklist becomes true here.
				// A friend who is also listed as blacklisted therefore keeps isBlacklist false.
				isMyFriend = db.isMyContact(agentName, GROUPNAME_MYFRIENDS);
				if (!isMyFriend)
					isTemp = db.isMyContact(agentName, "临时客户");
				if (!isMyFriend && !isTemp)
					isBlacklist = db.isMyContact(agentName, "黑名单");
			}

			imContactInfo = db.getContact(agentName);
			// When opened from the search screen, the passed contact provides the photo and
			// nickname over the stored ones, or stands in whole when nothing is stored.
			if (!StringUtils.isNullOrEmpty(fromActivity) && fromActivity.equals("ChatAddFriendBySearchActivity")) {
				if(imContactInfo == null){
					imContactInfo = intentImContact;
				}else{
					imContactInfo.LogoUrl = intentImContact.photourl;
					imContactInfo.nickname = intentImContact.nickname;
				}
			}

			// The fetch runs even when a cached contact exists, so stored details are refreshed on
			// every visit.
			GetData getdata = new GetData(true);
			getdata.execute();
		}
		// Sent whether or not agentName is set; with no agentName every flag stays false and the
		// stranger layout is shown.
		handler.sendEmptyMessage(HANDLER_REFRESHVIEW);

		// Results may arrive on any thread, so toasts go through runOnUiThread and view changes go
		// through the handler, which runs on the main thread.
		detailObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				Map<String, String> result = (Map<String, String>) data;
				final String command = result.get("command");
				final String reslutCode = result.get("result");
				final String resultMsg = result.get("resultMsg");
				if (command != null) {
					// Success marks the user as a friend and refreshes; a failure that carries a
					// message opens a prompt dialog; anything else just shows the result code as a
					// toast.
					if (COMMAND_ADDFRIEND.equals(command)) {// addFriend
						if ("添加成功".equals(reslutCode)) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtils2.showToast(context, reslutCode);// 添加成功
								}
							});
							isMyFriend = true;
							handler.sendEmptyMessage(HANDLER_REFRESHVIEW);
						} else if ("添加失败".equals(reslutCode) && !StringUtils.isNullOrEmpty(resultMsg)) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showPromptDialog(reslutCode, resultMsg);
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtils2.showToast(context, reslutCode);
								}
							});
						}
					} else if ("deletebuddy".equals(command)) {
						isMyFriend = false;
						isBlacklist = false;
						isTemp = false;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils2.showToast(context, reslutCode);
							}
						});
						handler.sendEmptyMessage(HANDLER_REFRESHVIEW);
						if (INTENT_FROMACTIVITY_FRIENDSLIST.equals(fromActivity) || INTENT_FROMACTIVITY_GROUPDETAIL.equals(fromActivity) || "TongshiListActivity".equals(fromActivity)) {
							finish();
						} else {
							goBackAnother();
						}
					} else if ("movetoteam".equals(command)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils2.showToast(context, "加入黑名单成功");
							}
						});
						isMyFriend = false;
						isTemp = false;
						isBlacklist = true;
						handler.sendEmptyMessage(HANDLER_REFRESHVIEW);
					}
				} else {
					// A result with no command only reports resultMsg.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils2.showToast(context, resultMsg);
						}
					});
				}
				// Every result closes the progress dialog that the triggering action opened.
				cancelDialog();
			}
		};
	}

	/*
	 * getInfoFromHtmlByUsername 从聊天接口获取个人信息
	 */
	private ImContact getInfoFromHtmlByUsername(String agentName) {
		// Only the last colon-separated part is sent to the service; "a:b:123" becomes "123". A
		// null response, an unsuccessful flag, missing data or any exception yields null; an
		// unsuccessful flag also shows ErrMsg as a toast.
		String[] strs = agentName.split(":");
		ChatUserInfo infosuccess = ChatInterfacesManager.getUserInfo(strs[strs.length - 1]);
		try {
			if (infosuccess != null) {
				if (infosuccess.IsSuccess.equals("1")) {
					if (infosuccess.getData() != null) {
						ImContact tbChatUserinfo = new ImContact();
						// 非nickname，而是username
						tbChatUserinfo.name = this.agentName;
						String nickname = infosuccess.getData().TrueName;
						// Display name falls back in order: TrueName from the service, then the
						// stored nickname, then SolvivoName.
						if (StringUtils.isNullOrEmpty(nickname)) {
							if (imContactInfo != null && !StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
								nickname = imContactInfo.nickname;
							} else {
								nickname = infosuccess.getData().SolvivoName;
							}
						}
						tbChatUserinfo.agentname = nickname;
						tbChatUserinfo.nickname = nickname;
						tbChatUserinfo.SolvivoId = infosuccess.getData().SolvivoId;
						tbChatUserinfo.SolvivoName = infosuccess.getData().SolvivoName;
						// A cached logo is kept when the service returns none; with no cached
						// contact the service value is used even if empty.
						if (StringUtils.isNullOrEmpty(infosuccess.getData().LogoUrl) && imContactInfo != null) {
							tbChatUserinfo.LogoUrl = imContactInfo.LogoUrl;
						} else {
							tbChatUserinfo.LogoUrl = infosuccess.getData().LogoUrl;
						}
						tbChatUserinfo.CityName = infosuccess.getData().CityName;
						tbChatUserinfo.OrgName = infosuccess.getData().OrgName;
						tbChatUserinfo.Phone = infosuccess.getData().Phone;
						tbChatUserinfo.TrueName = nickname;
						tbChatUserinfo.Introduction = infosuccess.getData().Introduction;
						tbChatUserinfo.imusername = this.agentName;
						// A cached group id wins; otherwise the record is filed under "我" for the
						// user's own account or "临时客户" for anyone else.
						if (imContactInfo == null || StringUtils.isNullOrEmpty(imContactInfo.contact_group_id))
							if(isMe){
								tbChatUserinfo.contact_group_id = "我";
							}else{
								tbChatUserinfo.contact_group_id = "临时客户";
							}
						else
							tbChatUserinfo.contact_group_id = imContactInfo.contact_group_id;
						// isdelete is "1" for friends and "0" for everyone else, based on the flag
						// set in initData.
						if (isMyFriend) {
							tbChatUserinfo.isdelete = "1";
						} else {
							tbChatUserinfo.isdelete = "0";
						}
						return tbChatUserinfo;
					}
				} else {
					ToastUtils2.showToast(context, infosuccess.ErrMsg);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	private boolean isMyFriend = false, isMe = false, isTemp;

	/**
	 * Own account: every action is hidden. Friend: send, call, menu and remark editing are shown
	 * and add is hidden. Anyone else: menu and send are shown, remark editing and call are hidden,
	 * and add is shown unless blacklisted. setData may later override the call button by phone
	 * number.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESHVIEW:
				if (isMe) {
					btn_sendmsg.setVisibility(View.GONE);
					baseLayout.ll_header_right.setVisibility(View.GONE);
					editInfoLayout.setVisibility(View.GONE);
					btn_addFriend.setVisibility(View.GONE);
					btn_call.setVisibility(View.GONE);
				} else {
					if (isMyFriend) {
						btn_sendmsg.setVisibility(View.VISIBLE);
						btn_addFriend.setVisibility(View.GONE);
						btn_call.setVisibility(View.VISIBLE);
						baseLayout.ll_header_right.setVisibility(View.VISIBLE);
						editInfoLayout.setVisibility(View.VISIBLE);
					} else {
						baseLayout.ll_header_right.setVisibility(View.VISIBLE);
						editInfoLayout.setVisibility(View.GONE);
						btn_call.setVisibility(View.GONE);
						if (isBlacklist)
							btn_addFriend.setVisibility(View.GONE);
						else
							btn_addFriend.setVisibility(View.VISIBLE);
						btn_sendmsg.setVisibility(View.VISIBLE);
					}
				}
				// The menu is rebuilt after the flags change so its entries match the new
				// relationship.
				setPopData();
				break;
			}
		}
	};

	/*
	 * updateInfo 与接口取回的info_remote对照，有变化时更新本地数据库
	 */
	private void updateInfo(final ImContact info_remote) {
		// Compares the toString forms. When there was no cached contact, onPostExecute has already
		// set imContactInfo to result, so both strings match and nothing is written here. Database
		// writes run on a new thread to keep them off the main thread.
		if (info_remote != null && imContactInfo != null && !imContactInfo.toString().equals(info_remote.toString())) {
			imContactInfo = info_remote;
			new Thread(new Runnable() {
				@Override
				public void run() {
					db.updateImContactInfos2(imContactInfo);
					db.updateGroupMember(imContactInfo);
				}
			}).start();
		}
	}

	class GetData extends AsyncTask<Void, Void, ImContact> {
		private boolean isShowDialog;

		/**
		 * isShowDialog decides whether onPreExecute raises the loading dialog.
		 */
		GetData(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowDialog) {
				showDialog("");
			}
		}

		@Override
		protected ImContact doInBackground(Void... params) {
			// The IM prefix is stripped here, and getInfoFromHtmlByUsername further keeps only the
			// last colon-separated part.
			return getInfoFromHtmlByUsername(StringUtils.stripImPrefix(agentName));
		}

		@Override
		protected void onPostExecute(ImContact result) {
			super.onPostExecute(result);
			cancelDialog();
			if (result != null) {
				if(imContactInfo != null){
					// The service data carries no remark name, so the locally held one is copied
					// over; otherwise updateInfo would see a difference and overwrite the stored
					// remark.
					result.RemarksName = imContactInfo.RemarksName;
				} else {
					imContactInfo = result;
				}
				updateInfo(result);
			}

			// Runs even when the request failed, drawing the screen from the cached contact when
			// one is held.
			if (imContactInfo != null)
				setData();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelDialog();
		}
	}

	public void showDialog(String string) {
		// Does nothing while a dialog is showing. An empty string selects the default loading
		// text, and no dialog is created once the activity is finishing.
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			if (StringUtils.isNullOrEmpty(string)) {
				if (!isFinishing())
					mProcessDialog = ToastUtils2.showLoadingDialog(context, "正在加载...");
			} else {
				if (!isFinishing())
					mProcessDialog = ToastUtils2.showLoadingDialog(context, string);
			}
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mProcessDialog.cancel();
				}
			});
		}
	}

	private void cancelDialog() {
		// Safe to call when no dialog was ever created or it is already closed.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}

	private void setData() {// 判断当前用户是否是自己
		// The user's own avatar comes from the app's logo, not from the contact record.
		if (isMe) {
			if (!StringUtils.isNullOrEmpty(mApp.getLogoUrl()))
				ImageLoader.getInstance().displayImage(mApp.getLogoUrl(), iv_avater);
			else
				iv_avater.setImageResource(R.drawable.im_default);
		} else {
			if (StringUtils.isNullOrEmpty(imContactInfo.LogoUrl)) {
				iv_avater.setImageResource(R.drawable.im_default);
			} else {
				ImageLoader.getInstance().displayImage(imContactInfo.LogoUrl, iv_avater);
			}
		}
		if (!StringUtils.isNullOrEmpty(agentName)) {
			// The remark name is read fresh from the database rather than from imContactInfo. If
			// one exists it goes on top and the nickname underneath; otherwise the top shows
			// nickname, then SolvivoName, then the stripped agentName, and the lower line is
			// hidden.
			ImContact ImContact = db.getContact(agentName);
			remarkName = ImContact != null ? ImContact.RemarksName : null;
			if (!StringUtils.isNullOrEmpty(remarkName)) {
				tv_up_username.setText(remarkName);
				if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
					tv_down_username.setText("昵称：" + StringUtils.stripImPrefix(imContactInfo.nickname));
				} else if (!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)) {
					tv_down_username.setText("昵称：" + imContactInfo.SolvivoName);
				} else {
					tv_down_username.setText("昵称：" + StringUtils.stripImPrefix(agentName));
				}

			} else {
				if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
					tv_up_username.setText(StringUtils.stripImPrefix(imContactInfo.nickname));
				} else if (!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)) {
					tv_up_username.setText(imContactInfo.SolvivoName);
				} else {
					tv_up_username.setText(StringUtils.stripImPrefix(agentName));
				}
				tv_down_username.setVisibility(View.GONE);
			}
		}
		// A name ending with this suffix makes the screen warn that the person has left.
		if (!StringUtils.isNullOrEmpty(imContactInfo.TrueName) && imContactInfo.TrueName.endsWith("(已离职)")) {
			ToastUtils2.showToast(context, "该员工已离职");
		}
		// Missing city, organisation and introduction each show "-" instead of blank.
		if (!StringUtils.isNullOrEmpty(imContactInfo.CityName)) {
			tv_dq.setText(imContactInfo.CityName);
		} else {
			tv_dq.setText("-");
		}
		if (!StringUtils.isNullOrEmpty(imContactInfo.OrgName)) {
			tv_gsbm.setText(imContactInfo.OrgName);
		} else {
			tv_gsbm.setText("-");
		}
		if (!StringUtils.isNullOrEmpty(imContactInfo.Introduction)) {
			tv_grjj.setText(imContactInfo.Introduction);
		} else {
			tv_grjj.setText("-");
		}
		// The call button needs a phone number and a friend who is neither blacklisted nor the
		// user, overriding whatever the handler set.
		if (!StringUtils.isNullOrEmpty(imContactInfo.Phone) && !isMe && !isBlacklist && isMyFriend)
			btn_call.setVisibility(View.VISIBLE);
		else
			btn_call.setVisibility(View.GONE);
	}

	private void showEditDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.im_dialog_edit_info, null);
		final EditText infoET = (EditText) dialogView.findViewById(R.id.dialog_info_et);
		Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
		// Prefills with the top name only when a remark exists, since without one the top shows
		// the nickname.
		if (!StringUtils.isNullOrEmpty(remarkName)) {
			infoET.setText(tv_up_username.getText().toString().trim());
		}
		editremark_dialog = new AlertDialog.Builder(this).create();
		editremark_dialog.show();
		WindowManager.LayoutParams params = editremark_dialog.getWindow().getAttributes();
		// The dialog takes four fifths of the screen width; for 1080 pixels that is 864.
		params.width = screenWidth * 4 / 5;
		editremark_dialog.getWindow().setAttributes(params);
		editremark_dialog.getWindow().setContentView(dialogView);
		// Clearing this flag lets the EditText inside the custom dialog content bring up the soft
		// keyboard.
		editremark_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils2.hideSoftInput(context, infoET);
				editremark_dialog.dismiss();
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToastUtils2.isNetworkAvailable(context)) {
					ToastUtils2.showToast(context,"无网络连接");
					return;
				}
				remarkNameEtStr = infoET.getText().toString();
				// Up to 10 characters are accepted. An empty string is sent and clears the remark,
				// while a non-empty string of only spaces, such as "   ", is rejected.
				if (remarkNameEtStr != null && remarkNameEtStr.length() <= 10) {
					if (remarkNameEtStr.length() > 0 && isAllEmpty(remarkNameEtStr)) {
						ToastUtils2.showToast(mContext,"您设置的备注名不规范");
					} else {
						ToastUtils2.hideSoftInput(context, infoET);
						new UpdateRemarkNameRequest().execute(remarkNameEtStr);
					}
				} else {
					ToastUtils2.showToast(mContext,"备注名最多不能超过10个字符");
				}
			}
		});
		// The keyboard opens 200 ms later so the dialog is on screen before focus is requested.
		ToastUtils2.showKeyboardDelayed(context, infoET, 200);
	}

	/**
	 * 判断是否全部为空格
	 */
	private boolean isAllEmpty(String str) {
		boolean isEmpty = true;
		char[] str_char = str.toCharArray();
		for (char c : str_char) {
			if (c != ' ') {
				return false;
			}
		}
		return isEmpty;
	}

	/**
	 * 修改备注姓名
	 * 
	 */
	class UpdateRemarkNameRequest extends AsyncTask<String, Void, RemarksNameInfo> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected RemarksNameInfo doInBackground(String... params) {
			return ChatManager.getInstance().setRemarkName(agentName, params[0]);
		}

		@Override
		protected void onPostExecute(RemarksNameInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.data && result.ret_code == 0) {
					
					remarkName = remarkNameEtStr;
					tv_up_username.setText(remarkNameEtStr);

					// Here the nickname line prefers TrueName, then nickname, then SolvivoName,
					// then the stripped agentName.
					if (!StringUtils.isNullOrEmpty(imContactInfo.TrueName)) {
						tv_down_username.setText("昵称：" + imContactInfo.TrueName);
					} else if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
						tv_down_username.setText("昵称：" + StringUtils.stripImPrefix(imContactInfo.nickname));
					} else if (!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)) {
						tv_down_username.setText("昵称：" + imContactInfo.SolvivoName);
					} else {
						tv_down_username.setText("昵称：" + StringUtils.stripImPrefix(agentName));
					}
					db.updateImContactRemarksName(remarkNameEtStr, agentName);// 更新数据库
					// An empty remark means it was cleared, so the lower line is emptied and the
					// top falls back to the plain name.
					if (remarkNameEtStr.length() == 0) {
						tv_down_username.setText("");
						if (!StringUtils.isNullOrEmpty(imContactInfo.TrueName)) {
							tv_up_username.setText(imContactInfo.TrueName);
						} else if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
							tv_up_username.setText(StringUtils.stripImPrefix(imContactInfo.nickname));
						} else if (!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)) {
							tv_up_username.setText(imContactInfo.SolvivoName);
						} else {
							tv_up_username.setText(StringUtils.stripImPrefix(agentName));
						}
					}
				}
				if (!StringUtils.isNullOrEmpty(result.msg))
					Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
				
				editremark_dialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens or closes the header menu.
		case R.id.ll_header_right:
			showRightWindow();
			break;
		case R.id.btn_call:
			if (!StringUtils.isNullOrEmpty(imContactInfo.Phone))
				IntentUtils.dialPhone(mContext, imContactInfo.Phone
					.equals(null) ? "" : imContactInfo.Phone, true);
			break;
		case R.id.tv_cancel:
			if (bottomPopwindow != null && bottomPopwindow.isShowing()) {
				bottomPopwindow.dismiss();
			}
			break;
		// tv_ok and tv_cancel belong to BottomPopwindow, which routes its clicks here.
		case R.id.tv_ok:
			if (bottomPopwindow != null && bottomPopwindow.isShowing()) {
				bottomPopwindow.dismiss();
			}
			editBlackList();
			break;
		case R.id.edit_info_ll:
			showEditDialog();
			break;
		case R.id.chat_user_userdetail_info_friends_btn_sendmsg:
			sendMsg();
			break;
		case R.id.btn_addFriend: // 添加好友
			addFriends();
			break;
		}

	}

	/**
	 * The choice rests on isBlacklist at the time of the click. Leaving the blacklist is sent as
	 * deletebuddy, whose result makes detailObserver close this screen. The refresh sent right
	 * away still sees the old flags; they change only when the result arrives.
	 */
	private void editBlackList() {
		if (!isBlacklist) {
			showDialog("正在加入黑名单...");
			ChatManager.getInstance().getChatSendCallBackManager().moveToBlackList(agentName, online, imContactInfo);
		} else {
			showDialog("正在移除黑名单...");
			ChatManager.getInstance().getChatSendCallBackManager().deletebuddy(imContactInfo.imusername, agentName);
		}
		handler.sendEmptyMessage(HANDLER_REFRESHVIEW);
	}

	private BottomPopwindow bottomPopwindow;

	private void showBottom() {
		// A new popup is built for each use, so its title follows the current isBlacklist. It is
		// anchored at the bottom of the R.id.main view.
		bottomPopwindow = new BottomPopwindow(context);
		bottomPopwindow.showAtLocation((View) context.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * A full-screen, focusable popup with a confirm question. A touch on its content view that
	 * reaches the touch listener closes it.
	 */
	public class BottomPopwindow extends PopupWindow {
		public BottomPopwindow(Context mContext) {
			super(mContext);
			View view = LayoutInflater.from(ChatUserDetailAgentActivity.this.mContext).inflate(
					R.layout.im_bottom_popup_agreement, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView btn_agree = (TextView) view.findViewById(R.id.tv_ok);
			TextView btn_denial = (TextView) view.findViewById(R.id.tv_cancel);
			ColorDrawable cd = new ColorDrawable(0xb0000000);
			this.setContentView(view);
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			this.setAnimationStyle(R.style.AnimBottom);
			this.setBackgroundDrawable(cd);
			this.setFocusable(true);
			if (isBlacklist)
				tv_title.setText("确定移出黑名单");
			else
				tv_title.setText("加入黑名单，您将不再收到对方的消息,确定把TA加入黑名单？");
			btn_agree.setOnClickListener(ChatUserDetailAgentActivity.this);
			btn_denial.setOnClickListener(ChatUserDetailAgentActivity.this);
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (v.isShown())
						dismiss();
					return true;
				}
			});
		}

	}

	/**
	 * 弹出自定义提示框
	 */
	public void showPromptDialog(String title, String message) {
		// Shows one confirm button only, and the title falls back to "提示" when empty.
		promptDialog = new ConfirmDialog(mContext, StringUtils.isNullOrEmpty(title) ? "提示" : title, message, "确定", "",
				new ConfirmDialogListener() {
					@Override
					public void leftClick(String content) {
						promptDialog.dismiss();
					}

					@Override
					public void rightClick() {
					}
				});
		promptDialog.show();
	}

	private void addFriends() {
		if (!ToastUtils2.isNetworkAvailable(context)) {
			ToastUtils2.showToast(context,"无网络连接");
			return;
		}
		showDialog("正在添加好友...");
		// Each request gets a random UUID as its message key. The outcome comes back to the
		// COMMAND_ADDFRIEND branch of detailObserver, which also closes the progress dialog shown
		// here.
		String messagekey = getMessageKey();
		HashMap<String, String> map = getMap(COMMAND_ADDFRIEND, GROUPNAME_MYFRIENDS, messagekey);
		ChatManager.getInstance().getChatSendCallBackManager().addbuddy(map, agentName, online, imContactInfo);
	}

	/**
	 * 展示右上角弹出
	 */
	public void showRightWindow() {
		// Toggles the menu: a showing popup is dismissed and dropped, and otherwise a new popup
		// wraps the current menu view. The x offset is screenWidth minus 280 pixels; for 1080 that
		// is 800. The first popup allows outside touches and later ones do not.
		if (mPopView == null) {
			mPopView = new PopupWindow(refresh_pop, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(baseLayout.header_bar, screenWidth - 280, 0);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(refresh_pop, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopView.setOutsideTouchable(false);
			mPopView.showAsDropDown(baseLayout.header_bar, screenWidth - 280, 0);
			mPopView.update();
		}
	}

	/**
	 * The left button is the "确定" confirm label set in deleteFriends, so leftClick sends the
	 * delete and rightClick only closes the dialog.
	 */
	private ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener() {

		@Override
		public void leftClick(String content) {
			promptDialog.dismiss();
			showDialog("正在移出通讯录...");
			ChatManager.getInstance().getChatSendCallBackManager().deletebuddy(imContactInfo.imusername, agentName);
		}

		@Override
		public void rightClick() {
			promptDialog.dismiss();
		}
	};

	private void deleteFriends() {
		if (!ToastUtils2.isNetworkAvailable(context)) {
			ToastUtils2.showToast(context,"无网络连接");
			return;
		}
		// Nothing is removed here; the request is sent only from confirmDialogListener after the
		// user confirms.
		promptDialog = new ConfirmDialog(mContext, "", "将联系人删除，同时删除与该好友本地的聊天记录", "确定", "取消",
				confirmDialogListener);
		promptDialog.show();

	}
	private void goBackAnother() {
		// When the static isFromHome flag is set, the customer list is reopened and any activities
		// above it are cleared before this screen finishes.
		if(ChatTabCoustomerListActivity.isFromHome){
			Intent openintent = new Intent(mContext, ChatTabCoustomerListActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openintent.putExtra("ishome", "home");
			startActivity(openintent);
		}
		finish();
	}

	private String getMessageKey() {
		return UUID.randomUUID().toString();
	}

	private HashMap<String, String> getMap(String command, String groupName, String messagekey) {
		// Builds the request fields: msgContent is filled only for add-friend, and "message"
		// carries the group name.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		if (command.equals(COMMAND_ADDFRIEND))
			map.put("msgContent", agentName);// username
		map.put("form", ChatInit.getImusername());
		map.put("sendto", agentName);
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", groupName);// groupname
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		return map;
	}

	private void sendMsg() {
		// Reuses this screen's own launch intent, so its original extras travel to ChatActivity
		// along with "form" and "sendtowhere". This screen stays on the back stack.
		Intent intent = getIntent();
		intent.putExtra("form", agentName);
		intent.putExtra("sendtowhere", db.username);
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
	}

}
