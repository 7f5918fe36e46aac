/*
 * Shows a chat contact's profile screen, where the user can add or remove the contact, blacklist
 * or unblacklist them, set a remark name, call them, or open a chat. onCreate reads the contact
 * name, online flag, origin screen and an optional serialized contact from the intent. initData
 * then sorts the contact, using the local database, into self, friend, temporary customer or
 * blacklisted, and starts GetData to fetch the remote profile. Friend and blacklist requests go
 * through the ChatManager send-callback manager, and their results return to detailObserver, which
 * updates the flags and posts HANDLER_REFRESHVIEW. The handler sets button visibility from those
 * flags and rebuilds the top-right menu, while setData fills the profile fields once contact data
 * is held.
 */
package com.telvivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.ZXBBaseActivity;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.PromptDialog;
import com.pelmetro.homecloud.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.telvivel.manager.ChatInterfacesManager;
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

public class ChatUserDetailAgentActivity extends ZXBBaseActivity {
	public static final String INTENT_AGENTNAME = "agentName";
	public static final String INTENT_ONLINE = "onLine";
	/**
	 * Group name used both to test friendship in the local database and as the group passed to
	 * getMap when sending an add-friend request.
	 */
	private static final String GROUPNAME_MYFRIENDS = "我的好友";
	public static final String INTENT_FROMACTIVITY_GROUPDETAIL = "群聊天信息";
	public static final String INTENT_FROMACTIVITY_FRIENDSLIST = "联系人列表";
	public static final String INTENT_FROMACTIVITY = "fromActivity";
	/**
	 * Message id for the handler; it is the only case the handler acts on, and it redraws buttons
	 * and the menu from the current flags.
	 */
	private static final int HANDLER_REFRESHVIEW = 654;
	private static final String COMMAND_ADDFRIEND = "addbuddy";
	/** 经纪人用户名 */
	private String agentName;
	/** 在线 */
	private String online = "0";

	private Activity context;
	private TextView tv_up_username, tv_down_username;
	private RoundImageView iv_avater;
	private TextView btn_sendmsg;
	private TextView tv_dq, tv_gsbm, tv_grjj;
	private Button btn_call;
	private TextView btn_addFriend;
	private RelativeLayout editInfoLayout;
	public int screenWidth;
	private AlertDialog editremark_dialog;
	/**
	 * Text submitted from the remark dialog, kept so UpdateRemarkNameRequest can show it once the
	 * server confirms the change.
	 */
	private String remarkNameEtStr;
	/**
	 * Remark name as last read from the local contact or confirmed by the server; showEditDialog
	 * pre-fills its field only when this is non-empty.
	 */
	private String remarkName;

	/**
	 * Relationship flags that drive what the handler shows. initData sets them from the database,
	 * and detailObserver changes them when server results arrive.
	 */
	private boolean isMyFriend = false;
	private boolean isMe = false;
	private boolean isBlacklist;

	/**
	 * Contact shown on screen. It stays null until GetData returns if the database has no record
	 * and no search result was passed in the intent.
	 */
	private ImContact imContactInfo;
	private Observer detailObserver;
	private Dialog mProcessDialog;
	private ImDbManager db;
	private PromptDialog promptDialog;
	private android.support.v7.app.AlertDialog remindDialog;
	private View refresh_pop;
	private ListView lv_refresh_pop;
	private SimpleAdapter popAdapter;
	private PopupWindow mPopView;
	private boolean isTemp;
	private String fromActivity;
	private BottomPopwindow bottomPopwindow;
	/**
	 * Set when a non-friend taps the remark row, so that a successful add-friend callback opens
	 * the remark dialog right away; tapping the add button clears it.
	 */
	private boolean isNeedRemark;
	/**
	 * Contact object passed from the search screen; initData uses it to fill in or replace the
	 * photo and nickname of the database record.
	 */
	private ImContact intentImContact;
	public static final String INTENT_IMCONTACT = "imContact";

	/**
	 * Closes the progress dialog and both popups so no window stays attached to the destroyed
	 * activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		cancelDialog();
		if (mPopView != null && mPopView.isShowing())
			mPopView.dismiss();
		if (bottomPopwindow != null && bottomPopwindow.isShowing())
			bottomPopwindow.dismiss();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.im_userdetail);
		setTitle("个人资料");
		setLeft1(" ");
		baseLayout.tv_header.setTextColor(getResources().getColor(
				R.color.cm_text));
		baseLayout.header_bar.setBackgroundColor(getResources().getColor(
				R.color.white));
		baseLayout.ll_header_left.setVisibility(View.VISIBLE);
		baseLayout.tv_header_left.setVisibility(View.VISIBLE);
		baseLayout.tv_header_left.setTextColor(getResources().getColor(
				R.color.cm_text));

		Drawable drawable = getResources().getDrawable(
				R.drawable.back_new_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		baseLayout.tv_header_left.setCompoundDrawables(drawable, null, null,
				null);
		setRightDrawable(getResources().getDrawable(R.drawable.header_more_2));
		Intent intent = getIntent();
		db = new ImDbManager(context);
		agentName = intent.getStringExtra(INTENT_AGENTNAME);
		online = intent.getStringExtra(INTENT_ONLINE);
		fromActivity = intent.getStringExtra(INTENT_FROMACTIVITY);
		intentImContact = (ImContact) intent
				.getSerializableExtra(INTENT_IMCONTACT);
		// initView must run before initlickListener and setBorC, because both use the views it
		// looks up. initData runs last because the refresh message it sends touches those views.
		initView();
		initlickListener();
		setBorC();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removes every observer on the shared callback manager, not only this one, so only this
		// screen's observer gets results while it is in front. onStop removes it again.
		ChatManager.getInstance().getChatSendCallBackManager()
				.deleteObservers();
		ChatManager.getInstance().getChatSendCallBackManager()
				.addObserver(detailObserver);

	}

	@Override
	protected void onStop() {
		super.onStop();
		ChatManager.getInstance().getChatSendCallBackManager()
				.deleteObserver(detailObserver);
	}

	private void initView() {
		// Sets context here, and later code such as toasts, dialogs and the popup window relies on
		// it.
		context = this;
		screenWidth = SolviVoApplication.getSelf().screenWidth;
		editInfoLayout = (RelativeLayout) findViewById(R.id.edit_info_ll);
		tv_up_username = (TextView) findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		tv_down_username = (TextView) findViewById(R.id.tv_info);
		iv_avater = (RoundImageView) findViewById(R.id.chat_user_userdetail_info_friends_iv_avater);
		// The corner radius is 36.5 dp turned into pixels. At a density of 2 it comes to 73 px.
		iv_avater.setRectAdius((float) (36.5 * getResources().getDisplayMetrics().density));
		btn_sendmsg = (TextView) findViewById(R.id.chat_user_userdetail_info_friends_btn_sendmsg);

		tv_dq = (TextView) findViewById(R.id.tv_dq);
		tv_gsbm = (TextView) findViewById(R.id.tv_gsbm);

		btn_call = (Button) findViewById(R.id.btn_call);

		btn_addFriend = (TextView) findViewById(R.id.btn_addFriend);
		tv_grjj = (TextView) findViewById(R.id.tv_grjj);
	}

	private void initlickListener() {
		btn_call.setOnClickListener(this);
		btn_addFriend.setOnClickListener(this);
		btn_sendmsg.setOnClickListener(this);
		editInfoLayout.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
	}

	/**
	 * Builds the top-right menu from the current database membership. "Move out of contacts"
	 * appears only for members of the friends group, and exactly one of the remove-blacklist or
	 * add-blacklist entries appears.
	 */
	private void setPopData() {
		refresh_pop = LayoutInflater.from(this).inflate(
				R.layout.im_show_pop_chat_user_detail, null);
		lv_refresh_pop = (ListView) refresh_pop
				.findViewById(R.id.lv_refresh_pop);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (db.isMyContact(agentName, GROUPNAME_MYFRIENDS)) {
			items.add(new HashMap<String, Object>() {
				{
					put("icon", null);
					put("title", "移出通讯录");
				}
			});
		}

		if (db.isMyContact(agentName, "黑名单")) {
			items.add(new HashMap<String, Object>() {
				{
					put("icon", null);
					put("title", "移除黑名单");
				}
			});
		} else {
			items.add(new HashMap<String, Object>() {
				{
					put("icon", null);
					put("title", "加入黑名单");
				}
			});
		}
		popAdapter = new SimpleAdapter(getBaseContext(), items,
				R.layout.im_add_pop_item, new String[] { "icon", "title" },
				new int[] { R.id.iv_pop_add_icon, R.id.iv_pop_add_title });
		lv_refresh_pop.setAdapter(popAdapter);
		lv_refresh_pop.setDivider(getResources().getDrawable(
				R.drawable.chat_user_pop_list_divider));
		lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The action is chosen by matching the shown title text, so these strings must
				// match the titles put into items above.
				String title = ((TextView) view
						.findViewById(R.id.iv_pop_add_title)).getText()
						.toString();
				if ("移出通讯录".equals(title)) {
					deleteFriends();
				} else if ("加入黑名单".equals(title)) {

					// Both blacklist entries open the same confirmation popup. Its text and the
					// action behind its OK button both depend on isBlacklist.
					showBottom();
				} else if ("移除黑名单".equals(title)) {

					showBottom();

				}
				// The menu closes after every choice, even one that only opens another dialog.
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();

				}
			}

		});

	}

	private void initData() {
		// The loading dialog opens before any lookup. GetData's onPostExecute closes it, or
		// detailObserver does.
		showDialog("");
		if (StringUtils.isNullOrEmpty(online)) {
			online = "0";
		}
		if (!StringUtils.isNullOrEmpty(agentName)) {
			// The contact counts as the logged-in user if the name matches the IM username either
			// as stored or after StringUtils.deleteMH.
			isMe = ChatInit.getImusername().equals(agentName)
					|| StringUtils.deleteMH(ChatInit.getImusername()).equals(
							agentName);
			// Groups are checked in order. Temporary-customer status is looked up only for
			// non-friends, and blacklist status only when neither friend nor temporary applies, so
			// at most one of the three flags is true after this.
			if (!isMe) {
				isMyFriend = db.isMyContact(agentName, "我的好友");
				if (!isMyFriend) {
					isTemp = db.isMyContact(agentName, "临时客户");
				}
				if (!isMyFriend && !isTemp) {
					isBlacklist = db.isMyContact(agentName, "黑名单");
				}
			}

			imContactInfo = db.getContact(agentName);
			// When the screen was opened from the search screen, the passed contact is used whole
			// if there is no local record; otherwise only its photo and nickname overwrite the
			// local values.
			if (!StringUtils.isNullOrEmpty(fromActivity)
					&& fromActivity.equals("ChatAddFriendBySearchActivity")) {
				if (imContactInfo == null) {
					imContactInfo = intentImContact;
				} else {
					imContactInfo.LogoUrl = intentImContact.photourl;
					imContactInfo.nickname = intentImContact.nickname;
				}
			}

			GetData getdata = new GetData(true);
			getdata.execute();
		}
		// The refresh is sent even when agentName is empty, so the buttons are always laid out
		// once.
		handler.sendEmptyMessage(HANDLER_REFRESHVIEW);

		detailObserver = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				// Callback data is read as a map holding the keys "command", "result" and
				// "resultMsg"; the result text is compared literally against the server's success
				// and failure wording.
				Map<String, String> result = (Map<String, String>) data;
				String command = result.get("command");
				final String reslutCode = result.get("result");
				final String resultMsg = result.get("resultMsg");
				if (command != null) {
					if (COMMAND_ADDFRIEND.equals(command)) {
						if ("添加成功".equals(reslutCode)) {
							// The flag is set before the refresh message is posted, so the handler
							// shows the friend layout.
							isMyFriend = true;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Utils.toast(context, reslutCode);
									// Opens the remark dialog only when the add was started from
									// the remark row, through showRemindDialog.
									if (isNeedRemark) {
										showEditDialog();
									}
								}
							});
							handler.sendEmptyMessage(HANDLER_REFRESHVIEW);
						} else if ("添加失败".equals(reslutCode)
								&& !StringUtils.isNullOrEmpty(resultMsg)) {
							// A failure that carries a message gets a prompt dialog instead of a
							// short toast, so the reason can be read.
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
									Utils.toast(context, reslutCode);
								}
							});
						}
					} else if ("deletebuddy".equals(command)) {
						// Removing a friend and removing from the blacklist both arrive as this
						// command, so all three flags are cleared and the screen then closes.
						isMyFriend = false;
						isBlacklist = false;
						isTemp = false;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Utils.toast(context, reslutCode);
							}
						});
						handler.sendEmptyMessage(HANDLER_REFRESHVIEW);
						// When the screen was opened from the contact list, the group detail
						// screen or "TongshiListActivity", it simply finishes and returns there.
						// Any other origin goes through goBackAnother.
						if (!INTENT_FROMACTIVITY_FRIENDSLIST
								.equals(fromActivity)
								&& !INTENT_FROMACTIVITY_GROUPDETAIL
										.equals(fromActivity)
								&& !"TongshiListActivity"
										.equals(fromActivity)) {
							goBackAnother();
						} else {
							context.finish();
						}
					} else if ("movetoteam".equals(command)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Utils.toast(context, "加入黑名单成功");
							}
						});
						// Blacklisting clears the friend and temporary flags, so the handler hides
						// the add button and switches the menu entry to removal.
						isMyFriend = false;
						isTemp = false;
						isBlacklist = true;
						handler.sendEmptyMessage(HANDLER_REFRESHVIEW);
					}
				} else {
					// A callback without a command only shows its resultMsg.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.toast(context, resultMsg);
						}
					});
				}

				// Every callback closes the progress dialog, including commands this screen does
				// not handle.
				cancelDialog();

			}
		};

	}

	/**
	 * Puts one of two icons to the right of the top name, chosen by isB, with 5 dp of padding
	 * between text and icon.
	 */
	private void setBorC() {
		if (!StringUtils.isNullOrEmpty(agentName)) {
			boolean isB = isB(agentName);
			Drawable drawable;
			if (isB) {
				drawable = getResources().getDrawable(
						R.drawable.icon_chat_user_detail_b);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_up_username.setCompoundDrawablePadding(StringUtils
						.dip2px(5));
				tv_up_username
						.setCompoundDrawables(null, null, drawable, null);
			} else {

				drawable = getResources().getDrawable(
						R.drawable.icon_chat_user_detail_c);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_up_username.setCompoundDrawablePadding(StringUtils
						.dip2px(5));
				tv_up_username
						.setCompoundDrawables(null, null, drawable, null);
			}
		}
	}

	/**
	 * Shows one of three layouts: self hides every action, friend shows chat, call and menu, and
	 * any other contact shows chat and menu plus the add button unless blacklisted. setData may
	 * later hide the call button again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESHVIEW:
				if (isMe) {
					btn_sendmsg.setVisibility(View.GONE);
					baseLayout.ll_header_right.setVisibility(View.GONE);
					editInfoLayout.setVisibility(View.GONE);
					btn_addFriend.setVisibility(View.GONE);
					btn_call.setVisibility(View.GONE);
				} else if (isMyFriend) {
					btn_sendmsg.setVisibility(View.VISIBLE);
					btn_addFriend.setVisibility(View.GONE);
					btn_call.setVisibility(View.VISIBLE);
					baseLayout.ll_header_right.setVisibility(View.VISIBLE);
					editInfoLayout.setVisibility(View.VISIBLE);
				} else {

					baseLayout.ll_header_right.setVisibility(View.VISIBLE);
					editInfoLayout.setVisibility(View.VISIBLE);
					btn_call.setVisibility(View.GONE);
					if (isBlacklist) {
						btn_addFriend.setVisibility(View.GONE);
					} else {
						btn_addFriend.setVisibility(View.VISIBLE);
					}
					btn_sendmsg.setVisibility(View.VISIBLE);

				}
				// The menu is rebuilt on each refresh, so the next time showRightWindow opens it
				// reflects the updated database.
				setPopData();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Names with no colon that do not start with "客户" count as true. Names that do contain one
	 * count as true only with the prefix "gw:", "kfs:" or "h:". For example, "gw:12" and "abc"
	 * give true, while "l:12" and "客户1" give false.
	 */
	private boolean isB(String name) {
		if (StringUtils.isNullOrEmpty(name)) {
			return false;
		} else {
			if (name.contains(":") || name.startsWith("客户")) {
				if (name.startsWith("gw:") || name.startsWith("kfs:")
						|| name.startsWith("h:")) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	private boolean isC(String name) {
		if (StringUtils.isNullOrEmpty(name)) {
			return false;
		} else {
			if (name.length() > 2 && name.contains(":")) {
				String yuanxiao = name.substring(0, name.indexOf(":") + 1);
				if ("l:".equals(yuanxiao) || "wl:".equals(yuanxiao)
						|| "ml:".equals(yuanxiao) || "fl:".equals(yuanxiao)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Looks up the remote profile and returns a new contact built from it, or returns null when
	 * the request fails, has no data or throws. Where the remote data is empty, it falls back to
	 * the current imContactInfo.
	 */
	private ImContact getInfoFromHtmlByUsername(String username) {
		String[] str = username.split(":");
		// Only the text after the last colon is sent, so for "x:123" the lookup uses "123"; a name
		// with no colon is sent as it is.
		ChatUserInfo info = ChatInterfacesManager.getUserInfo(str[str.length-1]);
		try {
			if (info != null) {
				if (info.IsSuccess.equals("1")) {
					if (info.getData() != null) {
						ImContact contact = new ImContact();
						contact.name = agentName;
						String TrueName = info.getData().TrueName;
						// The display name falls back from TrueName to the local nickname, then to
						// SolvivoName.
						if (StringUtils.isNullOrEmpty(TrueName)) {
							if (imContactInfo != null && !StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
								TrueName = imContactInfo.nickname;
							} else {
								TrueName = info.getData().SolvivoName;
							}
						}
						contact.agentname = TrueName;
						contact.nickname = TrueName;

						contact.SolvivoId = info.getData().SolvivoId;
						contact.SolvivoName = info.getData().SolvivoName;
						// Keeps the local photo when the server returns none, so an avatar already
						// known is not replaced by the default image.
						if (StringUtils.isNullOrEmpty(info.getData().LogoUrl) && imContactInfo != null) {
							contact.LogoUrl = imContactInfo.LogoUrl;
						} else {
							contact.LogoUrl = info.getData().LogoUrl;
						}
						contact.CityName = info.getData().CityName;
						contact.OrgName = info.getData().OrgName;
						contact.Phone = info.getData().Phone;
						contact.TrueName = TrueName;
						contact.Introduction = info.getData().Introduction;
						contact.imusername = agentName;
						// The group id is kept from the local record when there is one. Otherwise
						// it becomes "我" for the user's own profile or "临时客户" for anyone else.
						if (imContactInfo == null || StringUtils.isNullOrEmpty(imContactInfo.contact_group_id)) {
							if(isMe){
								contact.contact_group_id = "我";
							}else{
								contact.contact_group_id = "临时客户";
								
							}
						}else{
							contact.contact_group_id = imContactInfo.contact_group_id;
						}
						// isdelete is "1" for friends and "0" for everyone else, including
						// blacklisted and temporary contacts.
						if (isMyFriend) {
							contact.isdelete = "1";
						} else {
							contact.isdelete = "0";
						}
						return contact;
					}
				} else {
					Utils.toast(context, info.ErrMsg);

				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void showDialog(String message) {
		// Only one progress dialog is shown at a time. A call made while one is showing does
		// nothing, and an empty message falls back to the default loading text.
		if (mProcessDialog == null || (!mProcessDialog.isShowing())) {
			if (StringUtils.isNullOrEmpty(message)) {
				if (!isFinishing())
					mProcessDialog = Utils.showProcessDialog(context,
							"正在加载...");
			} else {
				if (!isFinishing())
					mProcessDialog = Utils.showProcessDialog(context, message);
			}
			// Dismissing the dialog also cancels it, so cancel-based cleanup runs on either path.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mProcessDialog.cancel();
				}
			});

		}
	}

	/**
	 * Replaces the shown contact with the remote one and saves it to the database, but only when
	 * both exist and their toString output differs.
	 */
	private void updateInfo(ImContact info_remote) {
		if (info_remote == null || imContactInfo == null)
			return;
		// Since GetData assigns result to imContactInfo when nothing was held locally, this
		// comparison then matches itself and no database write happens in that case.
		if (imContactInfo.toString().equals(info_remote.toString())) {
			return;
		} else {
			imContactInfo = info_remote;
			// The database write runs on a new thread, so onPostExecute does not block on it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					db.updateContactInfoNew(imContactInfo);
				}
			}).start();
		}
	}

	private void cancelDialog() {
		if (mProcessDialog != null && (mProcessDialog.isShowing())) {
			mProcessDialog.cancel();
		}
	}

	/**
	 * Fills the profile view. The avatar comes from the app's own logo for self and from the
	 * contact's LogoUrl otherwise, with the default image used when the URL is empty.
	 */
	private void setData() {
		if (isMe) {
			if (!StringUtils.isNullOrEmpty(mApp.getUserLogo())) {
				ImageLoader.getInstance().displayImage(mApp.getUserLogo(),
						iv_avater);
			} else {
				iv_avater.setImageResource(R.drawable.im_default);
			}
		} else {
			if (StringUtils.isNullOrEmpty(imContactInfo.LogoUrl)) {
				iv_avater.setImageResource(R.drawable.im_default);
			} else {
				ImageLoader.getInstance().displayImage(imContactInfo.LogoUrl,
						iv_avater);
			}
		}

		if (!StringUtils.isNullOrEmpty(agentName)) {

			// The remark name is read fresh from the database, not from imContactInfo, so the most
			// recently saved remark is shown.
			ImContact localContact = db.getContact(agentName);
			remarkName = localContact != null ? localContact.RemarksName : null;
			if (!StringUtils.isNullOrEmpty(remarkName)) {
				tv_up_username.setText(remarkName);
				String downname;
				if (!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)) {
					downname = StringUtils.deleteMH(imContactInfo.SolvivoName);
				} else {
					downname = StringUtils.deleteMH(agentName);
				}
				// With a remark set, the top line shows the remark and the lower line shows the
				// account name plus the nickname in brackets. For example, "abc" with nickname
				// "Li" gives "abc (Li)".
				if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
					downname = downname + " (" + imContactInfo.nickname + ")";
				}
				tv_down_username.setText(downname);
			} else {
				String upname;
				if (!StringUtils.isNullOrEmpty(imContactInfo.SolvivoName)) {
					upname = StringUtils.deleteMH(imContactInfo.SolvivoName);
				} else {
					upname = StringUtils.deleteMH(agentName);
				}
				tv_up_username.setText(upname);
				if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
					tv_down_username.setText(StringUtils
							.deleteMH(imContactInfo.nickname));
				} else {
					tv_down_username.setText("");
				}
			}
		}
		if (!StringUtils.isNullOrEmpty(imContactInfo.TrueName)) {
			// A TrueName ending in "(已离职)" triggers a toast each time the profile is filled.
			if (imContactInfo.TrueName.endsWith("(已离职)")) {
				Utils.toast(context, "该员工已离职");
			}
		}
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
			tv_grjj.setText(Html.fromHtml(imContactInfo.Introduction));
		} else {
			tv_grjj.setText("-");
		}

		// Calling is offered only to a friend with a phone number who is neither the user nor
		// blacklisted. This overrides the handler's earlier visibility setting.
		if (!StringUtils.isNullOrEmpty(imContactInfo.Phone) && !isMe
				&& !isBlacklist && isMyFriend) {
			btn_call.setVisibility(View.VISIBLE);
		} else {
			btn_call.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a remark-name dialog whose confirm button checks the input and starts
	 * UpdateRemarkNameRequest; that task closes the dialog once the server answers.
	 */
	private void showEditDialog() {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.im_dialog_edit_info, null);
		final EditText infoET = (EditText) layout
				.findViewById(R.id.dialog_info_et);
		Button confirmBtn = (Button) layout.findViewById(R.id.dialog_confirm_btn);
		Button calcelBtn = (Button) layout.findViewById(R.id.dialog_cancel_btn);
		if (!StringUtils.isNullOrEmpty(remarkName)) {
			infoET.setText(tv_up_username.getText().toString()
					.trim());
		}
		// The dialog must be shown before its window attributes and content are set, because the
		// window is only set up after show().
		editremark_dialog = new AlertDialog.Builder(this).create();
		editremark_dialog.show();
		android.view.WindowManager.LayoutParams p = editremark_dialog
				.getWindow().getAttributes();
		// 设置窗口宽度
		p.width = screenWidth * 4 / 5;
		// The width is set to four fifths of the screen, for example 864 px on a 1080 px screen.
		editremark_dialog.getWindow().setAttributes(p);
		editremark_dialog.getWindow().setContentView(layout);
		// Clearing this flag lets the EditText, which was added after show(), bring up the soft
		// keyboard inside the AlertDialog.
		editremark_dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		calcelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.hideSoftKeyBroad(context, infoET);
				editremark_dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Utils.isNetConn(context)) {
					Utils.toast(context, "无网络连接");
				} else {
					remarkNameEtStr = infoET.getText().toString();
					// Names longer than 10 characters are rejected. An empty name is allowed and
					// clears the remark, as handled in onPostExecute.
					if (remarkNameEtStr == null
							|| remarkNameEtStr.length() > 10) {
						Utils.toast(mContext, "备注名最多不能超过10个字符");
					} else {
						// A name made up only of spaces, such as "   ", is rejected; isAllEmpty
						// alone would also return true for "", so the length check lets the empty
						// name through.
						if (remarkNameEtStr.length() > 0
								&& isAllEmpty(remarkNameEtStr)) {
							Utils.toast(mContext, "您设置的备注名不规范");
						} else {
							Utils.hideSoftKeyBroad(context, infoET);
							UpdateRemarkNameRequest remarkNameRequest = new UpdateRemarkNameRequest();
							remarkNameRequest
									.execute(new String[] { remarkNameEtStr });
						}
					}
				}

			}
		});
		// The keyboard opens after a 200 ms delay, giving the dialog window time to appear first.
		Utils.showKeyBoardLater(context, infoET, 200);
	}

	/**
	 * Returns true when every character is a plain space, and also for an empty string. Other
	 * whitespace such as tabs counts as content.
	 */
	private boolean isAllEmpty(String str) {
		boolean state = true;
		char[] str_char = str.toCharArray();
		for (char temp : str_char) {
			if (temp != ' ')
				state = false;
		}
		return state;
	}

	/**
	 * Asks the user to confirm adding the contact before a remark can be set. Confirming calls
	 * addFriends while isNeedRemark is still true.
	 */
	private void showRemindDialog() {
		remindDialog = new android.support.v7.app.AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(
						getResources().getString(
								R.string.chat_user_detail_add_remind))
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						addFriends();
						dialog.dismiss();
					}
				}).create();
		remindDialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// tv_cancel and tv_ok belong to BottomPopwindow, whose buttons send their clicks to this
		// method.
		case R.id.tv_cancel:
			if (bottomPopwindow != null && bottomPopwindow.isShowing()) { 
				bottomPopwindow.dismiss();
			}
			break;
		case R.id.tv_ok:
			if (bottomPopwindow != null && bottomPopwindow.isShowing()) { 
				bottomPopwindow.dismiss();
			}
			editBlackList();

			break;
		case R.id.ll_header_right:
			showRightWindow();
			break;
		case R.id.edit_info_ll:
			// Friends can edit the remark directly. Anyone else must first be added, and the
			// remark dialog follows from the add-friend callback.
			if (isMyFriend) {
				showEditDialog();
			} else {
				isNeedRemark = true;
				showRemindDialog();
			}

			break;

		case R.id.chat_user_userdetail_info_friends_btn_sendmsg:
			sendMsg();
			break;
		case R.id.btn_addFriend:
			// A direct add clears isNeedRemark, so no remark dialog follows a successful add.
			isNeedRemark = false;
			addFriends();
			break;
		case R.id.btn_call:
			// The phone number is checked here as well, because the call button's visibility alone
			// does not guarantee a number is held.
			if (!StringUtils.isNullOrEmpty(imContactInfo.Phone)) {
				IntentUtils.dialPhone(mContext, imContactInfo.Phone.equals(null)?"":imContactInfo.Phone, true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles blacklist status from the current flag. Adding uses moveToBlackList, and removing
	 * uses deletebuddy, whose callback clears the flags and closes the screen.
	 */
	private void editBlackList() {
		if (!isBlacklist) {
			showDialog("正在加入黑名单...");
			ChatManager.getInstance().getChatSendCallBackManager()
					.moveToBlackList(agentName, online, imContactInfo);
		} else {
			showDialog("正在移除黑名单...");
			ChatManager.getInstance().getChatSendCallBackManager()
					.deletebuddy(imContactInfo.imusername, agentName);
		}
		// This refresh uses the old flags; the server callback posts another refresh once the
		// result arrives.
		handler.sendEmptyMessage(HANDLER_REFRESHVIEW);

	}

	/**
	 * Full-screen confirmation sheet for the blacklist action. Its OK and cancel buttons are
	 * routed to the activity's onClick.
	 */
	public class BottomPopwindow extends PopupWindow {

		public BottomPopwindow(Context context) {
			super(context);
			View rootView = LayoutInflater.from(mContext).inflate(
					R.layout.im_bottom_popup_agreement, null);
			TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
			TextView btn_agree = (TextView) rootView.findViewById(R.id.tv_ok);
			TextView btn_denial = (TextView) rootView
					.findViewById(R.id.tv_cancel);
			// The translucent black backdrop uses alpha 0xb0, that is 176 out of 255 or about 69%
			// opacity.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的View
			this.setContentView(rootView);
			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.FILL_PARENT);
			this.setAnimationStyle(R.style.AnimBottom);
			this.setBackgroundDrawable(dw);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// The title is fixed when the popup is built, which is why showBottom creates a new
			// instance each time.
			if (isBlacklist) {
				tv_title.setText("确定移出黑名单");
			} else {
				tv_title.setText("加入黑名单，您将不再收到对方的消息,确定把TA加入黑名单？");
			}
			btn_agree.setOnClickListener(ChatUserDetailAgentActivity.this);
			btn_denial.setOnClickListener(ChatUserDetailAgentActivity.this);
			//监听取消事件
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching any part of the sheet outside its buttons dismisses it.
					if (v.isShown()) {
						dismiss();
					}
					return true;
				}
			});
		}

	}

	/**
	 * Anchors the sheet to the layout's R.id.main view at the bottom centre, replacing any earlier
	 * instance.
	 */
	private void showBottom() {
		bottomPopwindow = new BottomPopwindow(context);
		bottomPopwindow.showAtLocation((View) context.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Single-button notice dialog; an empty title falls back to "提示", and the unused right button
	 * has no action.
	 */
	public void showPromptDialog(String title, String content) {
		promptDialog = new PromptDialog(mContext,
				StringUtils.isNullOrEmpty(title) ? "提示" : title, content, "确定",
				"", new PromptDialog.ButtonClickListener() {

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

	/**
	 * Sends an add-friend request for the friends group, tagged with a fresh random message key.
	 * Nothing is sent without a network connection, and the result comes back to detailObserver.
	 */
	private void addFriends() {
		if (!Utils.isNetConn(context)) {
			Utils.toast(context, "无网络连接");
		} else {
			showDialog("正在添加好友...");
			String command = COMMAND_ADDFRIEND;
			String group_name = GROUPNAME_MYFRIENDS;
			String message = getMessageKey();
			// getMap's second argument goes into the "message" entry and its third into
			// "messagekey", so the group name and the UUID land in those two fields.
			HashMap<String, String> map = getMap(command, group_name, message);
			ChatManager
					.getInstance()
					.getChatSendCallBackManager()
					.addbuddy(map, agentName,
							online, imContactInfo);
		}
	}

	/**
	 * 点击右上角显示菜单
	 */
	public void showRightWindow() {
		// Toggles the menu. The first tap creates and shows it; after that a tap either dismisses
		// a showing popup or builds a new one around the current refresh_pop.
		if (mPopView == null) {
			mPopView = new PopupWindow(refresh_pop,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);

			// The horizontal offset is screenWidth minus 280 px, so on a 1080 px screen the popup
			// starts 800 px from the header's left edge.
			mPopView.showAsDropDown(baseLayout.header_bar, screenWidth - 280, 0);
			mPopView.update();
		} else {
			if (mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			} else {
				mPopView = null;
				mPopView = new PopupWindow(refresh_pop,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				mPopView.setBackgroundDrawable(new ColorDrawable(0));
				mPopView.setOutsideTouchable(false);

				mPopView.showAsDropDown(baseLayout.header_bar, screenWidth - 280, 0);
				mPopView.update();
			}

		}
	}

	/**
	 * 从好友列表删除好友
	 */
	private void deleteFriends() {
		// Asks for confirmation before sending deletebuddy; the confirmation text warns that the
		// local chat history is deleted along with the contact.
		if (!Utils.isNetConn(context)) {
			Utils.toast(context, "无网络连接");
		} else {
			promptDialog = new PromptDialog(mContext, "",
					"将联系人删除，同时删除与该好友本地的聊天记录", "确定", "取消",
					new PromptDialog.ButtonClickListener() {

						@Override
						public void leftClick(String content) {
							promptDialog.dismiss();
							showDialog("正在移出通讯录...");
							ChatManager
									.getInstance()
									.getChatSendCallBackManager()
									.deletebuddy(imContactInfo.imusername,
											agentName);
						}

						@Override
						public void rightClick() {
							promptDialog.dismiss();
						}
					});

			promptDialog.show();
		}
	}

	/**
	 * When the customer list reports it was opened from home, that list is brought back with
	 * CLEAR_TOP and an "ishome" extra. This screen finishes in either case.
	 */
	private void goBackAnother() {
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

	/**
	 * 进入聊天界面，发消息
	 */
	private void sendMsg() {
		// Reuses the incoming intent, so its extras, such as the contact name and online flag,
		// travel on to ChatActivity together with the added "form" and "sendtowhere".
		Intent intent = getIntent();
		intent.putExtra("form", agentName);
		intent.putExtra("sendtowhere", db.username);
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
	}

	/**
	 * A random UUID gives each request its own message key.
	 */
	private String getMessageKey() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Builds the request fields sent with a command. The sender fields come from ChatInit, and the
	 * recipient is always agentName.
	 */
	private HashMap<String, String> getMap(String command, String message,
			String messagekey) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		// Only the add-friend command also carries the contact name as its message content.
		if (command.equals("addbuddy")) {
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

	/**
	 * 修改备注名
	 * 
	 */
	class UpdateRemarkNameRequest extends AsyncTask<String, Void, RemarksNameInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends the new remark for agentName; params[0] is the text taken from the dialog.
		 */
		protected RemarksNameInfo doInBackground(String... params) {
			return ChatManager.getInstance().setRemarkName(agentName, params[0]);

		}

		@Override
		protected void onPostExecute(RemarksNameInfo remarksNameInfo) {
			super.onPostExecute(remarksNameInfo);
			if (remarksNameInfo != null) {
				// The remark is treated as saved only when the response's data flag is true and
				// ret_code is 0. Any message the response carries is shown whether or not it
				// succeeded.
				if (remarksNameInfo.data && remarksNameInfo.ret_code == 0) {
					remarkName = remarkNameEtStr;
					tv_up_username.setText(remarkNameEtStr);
					String downname;
					if (!StringUtils.isNullOrEmpty(imContactInfo.TrueName)) {
						downname = StringUtils
								.deleteMH(imContactInfo.TrueName);
					} else if (!StringUtils
							.isNullOrEmpty(imContactInfo.SolvivoName)) {
						downname = StringUtils
								.deleteMH(imContactInfo.SolvivoName);
					} else {
						downname = StringUtils.deleteMH(agentName);
					}
					if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
						downname = downname + " (" + imContactInfo.nickname
								+ ")";
					}
					tv_down_username.setText(downname);
					// An empty remark restores the default display. The top line falls back from
					// TrueName to SolvivoName to agentName, and the lower line shows only the
					// nickname.
					if (remarkNameEtStr.length() == 0) {
						tv_down_username.setText("");
						String upname;
						if (!StringUtils.isNullOrEmpty(imContactInfo.TrueName)) {
							upname = StringUtils
									.deleteMH(imContactInfo.TrueName);
						} else if (!StringUtils
								.isNullOrEmpty(imContactInfo.SolvivoName)) {
							upname = StringUtils
									.deleteMH(imContactInfo.SolvivoName);
						} else {
							upname = StringUtils.deleteMH(agentName);
						}
						tv_up_username.setText(upname);
						if (!StringUtils.isNullOrEmpty(imContactInfo.nickname)) {
							tv_down_username.setText(imContactInfo.nickname);
						} else {

							tv_down_username.setText("");
						}
					}
					// The lower line is made visible whenever it now holds text.
					if (!StringUtils.isNullOrEmpty(tv_down_username.getText()
							.toString())) {
						tv_down_username.setVisibility(View.VISIBLE);
					}
				}
				if (!StringUtils.isNullOrEmpty(remarksNameInfo.msg)) {
					Toast.makeText(mContext, remarksNameInfo.msg,
							Toast.LENGTH_SHORT).show();
				}
				// The dialog closes only when a response arrived; if it is null, the dialog stays
				// open so the user can try again.
				editremark_dialog.dismiss();
			}
		}
	}

	/**
	 * Fetches the remote profile in the background and then merges it into the shown contact and
	 * draws the screen.
	 */
	class GetData extends AsyncTask<Void, Void, ImContact> {

		private boolean isShowDialog;

		GetData(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowDialog) {
				// Because showDialog does nothing while a dialog is showing, this does not stack
				// on the one initData already opened.
				showDialog("");
			}
		}

		@Override
		protected ImContact doInBackground(Void... params) {
			// The name is passed through StringUtils.deleteMH before the lookup, which then uses
			// only the part after the last colon.
			ImContact info_remote = getInfoFromHtmlByUsername(
					StringUtils.deleteMH(agentName));
			return info_remote;
		}

		@Override
		protected void onPostExecute(ImContact result) {
			super.onPostExecute(result);
			cancelDialog();
			if (result != null) {
				// The local remark name is copied onto the remote result, because the remote
				// profile carries none and updateInfo would otherwise drop it.
				if (imContactInfo != null)
					result.RemarksName = imContactInfo.RemarksName;
				else
					imContactInfo = result;
				updateInfo(result);
			}
			// setData runs even when the lookup failed, so the screen shows at least the local
			// record whenever one is held.
			if (imContactInfo != null)
				setData();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelDialog();
		}

	}
}
