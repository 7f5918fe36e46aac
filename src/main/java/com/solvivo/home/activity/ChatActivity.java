/*
 * Runs one chat conversation screen in three modes chosen by mchat.issinglechat: 0 is a plain
 * one-to-one chat, 1 and 2 are the single and group tabs of one houseid. History is read from
 * ChatDbManager on worker threads, and the results are posted to the main-thread handler under the
 * C_* codes, which fills list and the inner ChatMsgViewAdapter. Outgoing text, voice, image and
 * video messages are built from the fields of mchat, saved to the database, and sent as JSON
 * through ChatService.client. A ten-second watchdog then marks unconfirmed sends as failed.
 * Hold-to-talk recording uses VoiceEncoder with the UpdateTimeThreadTouch countdown, and playback
 * uses VoiceDecoder driven by a Timer and mHandler.
 */
package com.solvivo.home.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.chatManager.tools.ChatContactAdapter;
import com.solvivo.home.chatManager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.db.ChatGroup;
import com.solvivo.home.db.ChatGroupMember;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatDbControl;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentHttpClient;
import com.solvivo.home.net.TongjiTask;
import com.solvivo.home.service.ChatService;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.solvivo.home.utils.Distance;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.UtilsVar;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.telvivel.widget.BottomPopWindow;
import com.solvivo.home.widget.MM_ImageView;
import com.solvivo.home.widget.MM_VideoImageView;
import com.solvivo.home.widget.PopWindow;
import com.solvivo.home.widget.PopWindow_5s;
import com.solvivo.jc.widget.PullToRefreshListView;
import com.pelmetro.homecloud.view.RoundImageView;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity {
	/**
	 * 要求装修案例
	 */
	private LinearLayout ll_case;

	/**
	 * Static, so it outlives this instance: when true, the back paths just finish() instead of
	 * calling goBack(). It is reset to false on leaving and when another contact is picked.
	 */
	public static boolean isFromBtConsult = false;
	public static boolean stopStatioRequest = false;
	/**
	 * Values of msg.what for handler. The worker threads (chatTask, getFrient, viewNewMessage,
	 * getGroupOrSingle) post their results under these codes so that views are only touched on the
	 * main thread.
	 */
	public static final int C_POP_BOTTOM = 0;
	public static final int C_POP_TOP = 1;
	public static final int C_POP_TOP_FAIL = 2;
	public static final int C_CHAT_REQ = 3;
	public static final int C_CHAT_REQ_FAIL = 4;
	public static final int C_GET_NEW_MESSAGE = 5;
	public static final int C_GET_NEW_MESSAGE_FAIL = 6;
	public static final int C_SEND_FAIL = 7;
	public static final int C_GET_GROUP_MESSAGE = 8;
	public static final int C_GET_SINGLE_MESSAGE = 9;
	public static final int C_GET_SINGLEORGROUP_MESSAGE_FAIL = 10;
	/**
	 * what codes posted by UpdateTimeThreadTouch: DONGHUA drives the remaining-seconds popup and
	 * SHENGYIN drives the level animation while recording.
	 */
	public static final int DONGHUA = 10000;
	public static final int SHENGYIN = 10001;
	/**
	 * Same values that flag takes in onClicker: 1 for picture and 2 for video.
	 */
	public static final int IV_CHAT_PIC = 1;
	public static final int IV_CHAT_RECORD_VIDEO = 2;
	/**
	 * Static paging counter shared by every instance. When C_CHAT_REQ arrives and this is 0, the
	 * result replaces list; any other value prepends the rows as an older page. switchChat resets
	 * it to 0 and each non-empty page increments it.
	 */
	public static Integer PAGE_INDEX = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	private static final int CAPTURE = 200;
	private static final int PICTURE = 201;
	private static final int TAKE_VIDEO = 202;
	private static final int PICK_VIDEO = 203;
	/**
	 * Limit in megabytes for a picked video. The size in KB is divided by 1024 with integer
	 * division, so 6,291,456 bytes gives 6144 KB, then 6 MB, and is rejected, while a 5.9 MB file
	 * gives 5 and passes.
	 */
	private final int MAX_VIDEO_SIZE = 5;
	private TextView tv_head, tv_new_message;
	private RelativeLayout rl_chat_group_title, rl_chat_normal,
			rl_newmessage;
	/**
	 * True while the hold-to-talk button is shown in place of the text input row.
	 */
	private boolean StateWordVoice = false;
	/**
	 * Rows currently bound to the adapter. The handler reassigns it to the loaded list, singlelist
	 * or grouplist, so after a tab load it is the same object as one of those lists.
	 */
	LinkedList<Chat> list = new LinkedList<Chat>();
	LinkedList<Chat> singlelist = new LinkedList<Chat>();
	LinkedList<Chat> grouplist = new LinkedList<Chat>();
	View ll_header_left, ll_header_right;
	private LinearLayout ll_chat_group_back;
	ImageView ib_speed;
	private ImageView iv_group, iv_single, iv_chat_group_set, iv_chat_pic1,
			iv_chat_single_set, iv_single_newmessage, iv_group_newmessage,
			iv_chat_record_video, iv_chat_fast_reply, iv_chat_pic,
			iv_chat_list_word_voice;
	private TextView tv_tourist;
	private FrameLayout fl_btn;
	/**
	 * Quick-reply phrases. They are filled on a worker thread in onCreate and only read after the
	 * C_POP_BOTTOM message arrives.
	 */
	List<String> list_bottom = new ArrayList<String>();
	/**
	 * Contacts for the header switcher; it is replaced by each C_POP_TOP result and indexed by the
	 * clicked position.
	 */
	ArrayList<Chat> list_top = new ArrayList<Chat>();
	PullToRefreshListView prflv;
	/**
	 * The current conversation. sendMessage copies its routing and house fields into every
	 * outgoing Chat, so it must be set before anything is sent.
	 */
	Chat mchat = new Chat();
	public Chat yingbiaoChat;
	FinalBitmap finalBitmap;
	int mScreenWidth, mScreenHeight;
	/**
	 * Paging cursor: the _id of the oldest loaded row, which chatTask passes to getChatList. The
	 * handler updates it from the first element after each load.
	 */
	long _id = 10000000;
	Button btn_sub;
	/**
	 * True for a fresh load (switchChat, tab switch) and false for pull-to-refresh. On an empty
	 * result only a fresh load clears list.
	 */
	boolean isloadmore = true;
	private Button btn_chat_list_voice_btn_word;
	View rl_bottom;
	ListView lv_pop_bottom, lv_pop_top;
	EditText et_keywored;
	View pop_top, pop_bottom, pop_bottom_add;
	PopupWindow mPopView, mPopViewTop, mPopViewAdd;
	ChatMsgViewAdapter adapter;
	private ImageButton ib_chat_add;
	private View fl_chat_list_voice_btn;
	private View ll_chatting_word;

	private boolean isFromNotifc = false;

	protected int stop;
	private String TAG = "ChatActivity";
	private Map<String, String> chatQK = new HashMap<String, String>();

	/**
	 * True while a voice playback timer runs; switchPicture uses it to decide whether a tap
	 * starts, stops or switches playback.
	 */
	boolean isStartVoice;
	Timer mTimer;
	private VoiceDecoder voiceDecoder;
	private PopWindow mPopWindow;
	protected PopWindow_5s mPopWindow_5s;

	private VoiceEncoder voiceEncoder;
	/**
	 * Set to 1 by the picture button and 2 by the video button; itemsOnClick uses it to pick a
	 * camera or recorder intent and a gallery filter.
	 */
	private int flag;
	private BottomPopWindow bottomPopWindow;

	/**
	 * Cleared on a short release so that the delayed recording start posted at ACTION_DOWN does
	 * nothing.
	 */
	private boolean longTouch = true;
	private Thread threadTouch;
	/**
	 * Loop flag for UpdateTimeThreadTouch. It is written on the main thread and read on the
	 * countdown thread, hence volatile.
	 */
	volatile boolean closeThreadTouch = true;
	// 录音文件路径
	private String cVoiceFilePath = "";
	// 录音文件长度
	private int viiceSize = 0;
	// 录音时长
	private int voiceTime = 0;
	/**
	 * Seconds left in the current recording; the countdown resets it to 60.
	 */
	int iTouch = 60;

	/**
	 * User info read once when the activity object is built; later changes made through mApp are
	 * not seen through this field.
	 */
	private UserInfo info = mApp.getUserInfo();
	private FilePostUpload filePostUpload;
	private int pxHeight;
	/**
	 * Finger Y at ACTION_DOWN and at the latest move. An upward drag larger than 2.5 times the
	 * button height enters the cancel state.
	 */
	float Y1 , Y2;
	/**
	 * Recording gesture state: 0 for a press released too early, 1 for recording to be sent on
	 * release, 2 when dragged into the cancel zone, in which case nothing is sent.
	 */
	int state;
	private String draft = "";
	private String houseid = "";
	private ChatDbManager chatDbManager;
	private ChatDbControl chatDbControl;

	/**
	 * Main-thread dispatcher for every result posted by the worker threads and the recording
	 * countdown. It owns all view and list updates, so the workers never touch views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Binds the quick-reply phrases. A tap toggles the popup closed through showPop,
			// copies the phrase into the input and switches the bottom bar back to text mode.
			case C_POP_BOTTOM:
				ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(mContext,
						com.solvivo.home.R.layout.simple_list_item_speed,
						list_bottom.toArray());
				lv_pop_bottom.setAdapter(arrayAdapter);
				lv_pop_bottom
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								showPop();
								et_keywored.setText(list_bottom.get(position));
								iv_chat_list_word_voice
										.setImageResource(com.solvivo.home.R.drawable.chat_list_voice_icon);
								ll_chatting_word.setVisibility(View.VISIBLE);
								fl_chat_list_voice_btn.setVisibility(View.GONE);
							}
						});
				break;
			// A null or empty contact list hides the switcher button. Otherwise picking a contact
			// makes it mchat, restores that contact's draft, reloads history via switchChat and
			// refreshes the switcher list.
			case C_POP_TOP:
				list_top = (ArrayList<Chat>) msg.obj;
				if (list_top == null || list_top.size() == 0) {
					ll_header_right.setVisibility(View.GONE);
				} else {
					ll_header_right.setVisibility(View.VISIBLE);
					final ChatContactAdapter ca = new ChatContactAdapter(
							mContext, list_top);
					lv_pop_top.setAdapter(ca);
					lv_pop_top
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									isFromBtConsult = false;
									showPopTop();
									mchat = list_top.get(position);
									et_keywored.setText("");
									draft = "";
									// A non-zero isdraft column means the message column of that
									// user_key holds unsent draft text.
									if (chatDbManager.getIntColumn("isdraft", mchat.user_key) != 0) {
										draft = chatDbManager.getStrColumn("message", mchat.user_key);
									}
									if (!StringUtils.isNullOrEmpty(draft)) {
										et_keywored.setText(draft);
										et_keywored.setSelection(draft.length());
									}
									switchChat();
									getFrient();
								}
							});
				}
				break;
			case C_POP_TOP_FAIL:
				ll_header_right.setVisibility(View.GONE);
				break;
			// Scans the loaded page for any incoming row (isComMsg 1). For the housetype values
			// checked here, an empty page or one with no incoming reply shows a blocking dialog
			// whose button leaves the screen.
			case C_CHAT_REQ:
				LinkedList<Chat> li = new LinkedList<Chat>();
				li = (LinkedList<Chat>) msg.obj;
				boolean iscommsg = false;
				for (Chat chat : li) {
					if (chat.isComMsg == 1) {
						iscommsg = true;
						break;
					}
				}
				if ("yingbiao".equals(mchat.housetype)) {
					if (li.size() == 0) {
						showDialog("你们之间的聊天已删除"); 
					} else if (!iscommsg) {
						showDialog( "您提供的案例业主还没有查看，请耐心等待");
					}
				} else if ("qianke".equals(mchat.housetype)) {
					if (!iscommsg) {
						showDialog("客户尚未接受您推荐的装修案例，请耐心等待");
					}
				}
				// Page 0 replaces list, and later pages insert the older rows at the front. _id
				// then takes the first, oldest row so that the next pull continues from there.
				if (li != null && li.size() > 0) {
					if (PAGE_INDEX == 0) {
						list.clear();
						list = li;
					} else {
						list.addAll(0, li);
					}
					_id = li.get(0)._id;
					PAGE_INDEX++;
				} else {
					// An empty result clears the screen only on a fresh load; an empty
					// pull-to-refresh keeps the rows already shown.
					if (isloadmore) {
						list.clear();
					}
				}
				if (adapter == null) {
					adapter = new ChatMsgViewAdapter(mContext, list);
					prflv.setAdapter(adapter);
				} else {
					adapter.update(list);
				}
				// Jumps to the last row of the page just loaded. After 20 older rows are prepended
				// this is position 19, the row just above what was shown before; on page 0 it is
				// the newest row.
				if (li != null && li.size() > 0) {
					
					prflv.setSelection(li.size() - 1);
				}
				// Ends the pull-to-refresh indicator in every case, including an empty page.
				prflv.onRefreshComplete();
				break;
			// The _FAIL codes retry the same load with the current isloadmore value.
			case C_CHAT_REQ_FAIL:
				chatTask(isloadmore);
				break;
			// Badge update. In mode 0 arg1 is the total unread count, shown as "99+" above 99 (150
			// shows "99+"). In modes 1 and 2 arg2 is the unread count of the other tab, which
			// lights that tab's dot.
			case C_GET_NEW_MESSAGE:
				switch (mchat.issinglechat) {
				case 0:
					int countnormal = msg.arg1;
					if (countnormal == 0) {
						tv_new_message.setVisibility(View.GONE);
					} else {
						ll_header_right.setVisibility(View.VISIBLE);
						tv_new_message.setVisibility(View.VISIBLE);
						if (countnormal > 99) {
							tv_new_message.setText("99+");
						} else {
							tv_new_message.setText(countnormal + "");
						}
					}
					break;
				case 1:
					int countsingle = msg.arg2;
					iv_single_newmessage.setVisibility(View.GONE);
					if (countsingle == 0) {
						iv_group_newmessage.setVisibility(View.GONE);
					} else {
						iv_group_newmessage.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					int countgroup = msg.arg2;
					iv_group_newmessage.setVisibility(View.GONE);
					if (countgroup == 0) {
						iv_single_newmessage.setVisibility(View.GONE);
					} else {
						iv_single_newmessage.setVisibility(View.VISIBLE);
					}
					break;
				}
				break;
			case C_GET_NEW_MESSAGE_FAIL:
				viewNewMessage(mchat.issinglechat);
				break;
			// The row that failed already has falg "2", so redrawing shows its retry icon.
			case C_SEND_FAIL:
				Utils.toast(mContext, "消息发送失败，请稍后重试！");
				adapter.update(list);
				break;

			// Group rows are appended to the end of grouplist, which then becomes list; _id takes
			// the first row.
			case C_GET_GROUP_MESSAGE:
				LinkedList<Chat> gl = new LinkedList<Chat>();
				gl = (LinkedList<Chat>) msg.obj;
				if (grouplist.size() > 0) {
					grouplist.addAll(gl);
				} else {
					grouplist = gl;
				}
				list.clear();
				list = grouplist;
				if (adapter == null) {
					adapter = new ChatMsgViewAdapter(mContext, list);
					prflv.setAdapter(adapter);
				} else {
					adapter.update(grouplist);
				}
				if (list != null && list.size() > 0) {
					_id = list.get(0)._id;
					prflv.setSelection(list.size() - 1);
				}

				break;
			// Single rows are inserted at the front of singlelist, which then becomes list; the
			// view scrolls to the newest row.
			case C_GET_SINGLE_MESSAGE:

				LinkedList<Chat> sl = new LinkedList<Chat>();
				sl = (LinkedList<Chat>) msg.obj;
				if (singlelist.size() > 0) {
					singlelist.addAll(0, sl);
				} else {
					singlelist = sl;
				}
				list.clear();
				list = singlelist;
				if (adapter == null) {
					adapter = new ChatMsgViewAdapter(mContext, list);
					prflv.setAdapter(adapter);
				} else {
					adapter.update(list);
				}
				if (list != null && list.size() > 0) {
					_id = list.get(0)._id;
					prflv.setSelection(list.size() - 1);
				}

				break;
			case C_GET_SINGLEORGROUP_MESSAGE_FAIL:
				chatTask(isloadmore);
				break;
			// obj is the remaining seconds as a string. At "5" the five-second popup opens with a
			// vertical offset of half the screen width minus a twentieth (1080 gives 540 - 54 =
			// 486). At "0" both popups close and mchat.callstate is set to "3". For 4 to 1 only
			// the text changes.
			case DONGHUA: {
				String itouch = (String) msg.obj;
				if ("5".equals(itouch)) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int y = wm.getDefaultDisplay().getWidth();
					mPopWindow_5s.showAtLocation(
							ChatActivity.this.getWindow().getDecorView(),
							Gravity.CENTER, 0, y / 2 - y / 20);
					mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
				} else if ("0".equals(itouch)) {
					if (mPopWindow_5s != null) {
						mPopWindow_5s.dismiss();
					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					mchat.callstate = "3";
				} else {
					mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
				}
			}
				break;
			// Remaining seconds modulo 5 picks one of five level frames: 57 gives frame 2, 55
			// gives frame 0.
			case SHENGYIN: {
				String itouchVoice = (String) msg.obj;
				int iTouchVoice = Integer.valueOf(itouchVoice);
				PopWindow.changVoice(iTouchVoice % 5);
				PopWindow.animationDrawable.start();
			}
				break;
			}
		}
	};

	/**
	 * Shared click handler for the header, tabs, bottom bar and the plus popup; it dispatches on
	 * the view id.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Leaving from the plain header keeps any typed text as a draft (sendMessage with
			// isdraft true saves it without sending) or deletes the stored draft when the input is
			// empty.
			case R.id.ll_header_left: {
				String keyWord1 = et_keywored.getText().toString().trim();
				if (!StringUtils.isNullOrEmpty(keyWord1)) {
					sendMessage(keyWord1, null, null, true);
				} else {
					chatDbManager.update4DelDraft(mchat.user_key, 0, mchat.issinglechat, mchat.houseid);
				}
				if (isFromBtConsult) {
					finish();
					isFromBtConsult = false;
				} else {
					goBack();
				}
			}
				break;
			// Toggles the contact popup. The list is only reloaded when the popup is being opened.
			case R.id.ll_header_right:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-聊天", "点击", "切换联系人");
				if (mPopViewTop != null && mPopViewTop.isShowing()) {
					showPopTop();
				} else {
					getFrient();
					showPopTop();
				}
				break;
			case R.id.ll_chat_group_back: {
				String keyWord2 = et_keywored.getText().toString().trim();
				if (!StringUtils.isNullOrEmpty(keyWord2)) {
					sendMessage(keyWord2, null, null, true);
				} else {
					chatDbManager.update4DelDraft(mchat.user_key, 0, mchat.issinglechat, mchat.houseid);
				}
				if (isFromBtConsult) {
					finish();
					isFromBtConsult = false;
				} else {
					goBack();
				}
			}
				break;
			// Switches from the group tab to the single tab only when the group tab is active. It
			// clears both lists, loads the single conversation row for houseid, binds that row to
			// houseid, marks it read, restores its draft and loads its history through
			// getGroupOrSingle.
			case R.id.iv_single:
				iv_single_newmessage.setVisibility(View.GONE);
				if (mchat.issinglechat == 2) {
					singlelist.clear();
					list.clear();
					PAGE_INDEX = 1;
					isloadmore = true;
					singleOrGroup(1);
					et_keywored.setText("");
					draft = "";
					mchat = chatDbManager.getGroupOrsingle(houseid, 0);
					chatDbManager.updateChatHouseIDByUserKey(mchat.user_key, houseid);
					chatDbManager.updateState(mchat.user_key);
					if (chatDbManager.getIntColumn("isdraft", mchat.user_key) != 0) {
						draft = chatDbManager.getStrColumn("message", mchat.user_key);
					}
					if (!StringUtils.isNullOrEmpty(draft)) {
						et_keywored.setText(draft);
						et_keywored.setSelection(draft.length());
					}
					getGroupOrSingle(0);
				}
				break;
			// Mirror of the single-tab switch for the group tab, using getGroupOrsingle(houseid,
			// 1) and the group history loader.
			case R.id.iv_group:
				iv_group_newmessage.setVisibility(View.GONE);
				if (mchat.issinglechat == 1) {
					grouplist.clear();
					list.clear();
					PAGE_INDEX = 1;
					isloadmore = true;
					singleOrGroup(2);
					et_keywored.setText("");
					draft = "";
					mchat = chatDbManager.getGroupOrsingle(houseid, 1);
					chatDbManager.updateState(mchat.user_key);
					if (chatDbManager.getIntColumn("isdraft", mchat.user_key) != 0) {
						draft = chatDbManager.getStrColumn("message", mchat.user_key);
					}
					if (!StringUtils.isNullOrEmpty(draft)) {
						et_keywored.setText(draft);
						et_keywored.setSelection(draft.length());
					}
					getGroupOrSingle(1);
				}
				break;
			case R.id.iv_chat_group_set: {
				Intent intent1 = new Intent(ChatActivity.this, ChatInstallActivity.class);
				intent1.putExtra("chat", mchat);
				startActivity(intent1);
			}
				break;
			case R.id.iv_chat_single_set: {
				Intent intentsingle = new Intent(ChatActivity.this, ChatInstallActivity.class);
				intentsingle.putExtra("chat", mchat);
				startActivity(intentsingle);
			}
				break;
			// Toggles between typing and hold-to-talk. Voice files live on external storage, so
			// the toggle is refused when it is not mounted.
			case R.id.iv_chat_list_word_voice:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-消息盒子详情页", "点击", "发送语音", 1);
				if (hasSdcard()) {
					if (!StateWordVoice) {
						StateWordVoice = true;
						iv_chat_list_word_voice.setImageResource(R.drawable.chat_list_word_icon);
						ll_chatting_word.setVisibility(View.GONE);
						fl_chat_list_voice_btn.setVisibility(View.VISIBLE);
					} else {
						StateWordVoice = false;
						iv_chat_list_word_voice.setImageResource(R.drawable.chat_list_voice_icon);
						ll_chatting_word.setVisibility(View.VISIBLE);
						fl_chat_list_voice_btn.setVisibility(View.GONE);
					}
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
				break;
			case R.id.iv_chat_fast_reply:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-聊天", "点击", "快捷回复");
				showPop();
				break;
			case R.id.ib_chat_add:
				showPopAdd();
				break;
			// isSend must report a network connection before anything is sent. Text that is empty
			// after trim is rejected with a toast, although the send button already appears for
			// whitespace-only input.
			case R.id.btn_sub:
				if (isSend()) {
					String keyWord = et_keywored.getText().toString().trim();
					if (StringUtils.isNullOrEmpty(keyWord)) {
						Utils.toast(mContext, "不能发送空消息！");
						break;
					}
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-聊天", "点击", "发送", 1);
					Utils.hideSoftKeyBoard(ChatActivity.this);
					sendMessage(keyWord, null, null, false);
				}
				break;
			// Closes the plus popup and opens the quick-reply popup in its place.
			case R.id.ib_speed:
				mPopViewAdd.dismiss();
				showPop();
				break;
			// The plus popup is showing when this entry is tapped, so showPopAdd closes it before
			// the recommendation screen opens with the current chat and isChatFrom 1.
			case R.id.ll_case: {
				showPopAdd();
				Intent intent = new Intent(ChatActivity.this, TuiJianHouseActivity.class);
				intent.putExtra("chat", mchat);
				intent.putExtra("isChatFrom", 1);
				startActivity(intent);
			}
				break;
			// Both picture buttons set flag 1 before the chooser opens, so the chooser handler
			// starts the camera or the image gallery.
			case R.id.iv_chat_pic1:
			case R.id.iv_chat_pic:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-聊天", "点击", "图片");
				flag = 1;
				if (hasSdcard()) {
					bottomPopWindow = new BottomPopWindow(ChatActivity.this, itemsOnClick, "拍照", "从相册选择", "取消");
					bottomPopWindow.showAtLocation(getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					mPopViewAdd.dismiss();
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
				break;
			// flag 2 makes the chooser handler open the in-app recorder or a video picker.
			case R.id.iv_chat_record_video:
				Analytics.AnalyticsTracker.trackEvent("搜房帮-2.6.2-A-客户聊天详情页", "点击", "视频", 1);
				flag = 2;
				if (hasSdcard()) {
					bottomPopWindow = new BottomPopWindow(ChatActivity.this, itemsOnClick, "录取视频", "从相册选择", "取消");
					bottomPopWindow.showAtLocation(getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					mPopViewAdd.dismiss();
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
				break;
			}
		}
	};

	// 拍照/录像与相册选择弹窗的点击事件，flag为1表示图片，2表示视频
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The chooser is dismissed first, whatever was picked. The first button launches a
			// camera or the recorder and the second opens a gallery, depending on flag.
			bottomPopWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_video:
				if (flag == 1) {
					if (hasSdcard()) {
						// ACTION_IMAGE_CAPTURE without an output URI returns only a small bitmap
						// in the "data" extra; onActivityResult's CAPTURE branch reads it there.
						Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(camera, CAPTURE);
						mPopViewAdd.dismiss();
					} else {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}
				}
				if (flag == 2) {
					Analytics.AnalyticsTracker.trackEvent("搜房帮-2.6.2-A-客户聊天详情页", "点击", "视频-录入视频", 1);
					Intent videoIntent = new Intent(ChatActivity.this, ChatRecordVideoActivity_new.class);
					startActivityForResult(videoIntent, TAKE_VIDEO);
					mPopViewAdd.dismiss();
				}
				break;
			case R.id.btn_pick_video:
				if (flag == 1) {
					if (hasSdcard()) {
						Intent picture = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picture, PICTURE);
						mPopViewAdd.dismiss();
					} else {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}
				}
				if (flag == 2) {
					Analytics.AnalyticsTracker.trackEvent("搜房帮-2.6.2-A-客户聊天详情页", "点击", "视频-从相册选取", 1);
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("video/*");
					Intent wrapperIntent = Intent.createChooser(intent, null);
					startActivityForResult(wrapperIntent, PICK_VIDEO);
				}
				break;
			}
		}
	};

	/**
	 * True only when the state equals MEDIA_MOUNTED, so read-only, removed or shared storage all
	 * count as absent.
	 */
	public static boolean hasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the refresh action is handled. mchat and houseid are replaced from the "message" extra
	 * and the header for its mode is rebuilt; history is reloaded by switchChat in the onResume
	 * that follows.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if ("com.solvivo.intent.chat.refresh.home".equals(intent.getAction())) {
			isFromNotifc = true;
			mchat = (Chat) intent.getSerializableExtra("message");
			houseid = mchat.houseid;
			switch (mchat.issinglechat) {
			case 0:
				initNormal();
				rl_chat_group_title.setVisibility(View.GONE);
				rl_chat_normal.setVisibility(View.VISIBLE);
				break;
			case 1:
				initGroup();
				singleOrGroup(1);
				rl_chat_group_title.setVisibility(View.VISIBLE);
				rl_chat_normal.setVisibility(View.GONE);
				break;
			case 2:
				initGroup();
				singleOrGroup(2);
				rl_chat_group_title.setVisibility(View.VISIBLE);
				rl_chat_normal.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Sends the user to login when auto-login is off, publishes this instance in ChatService's
	 * current-screen slots, shows the contact switcher in plain mode only when the database
	 * returns other contacts, then reloads from page 0 through switchChat.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否登陆
		Intent intent = new Intent(this, LoginActivity.class);
		if (!mApp.getSettingManager().isAutoLogin()) {
			startActivity(intent);
			finish();
		}
		ChatService.CurrentChatActivity = this;
		ChatService.CurrentChatListActivity = null;
		ChatService.CurrentChatHomeActivity = null;

		if (mchat.issinglechat == 0) {
			ArrayList<Chat> li = new ArrayList<Chat>();
			try {
				li = chatDbManager.getDistinctUserNew(mchat.user_key);
			} catch (Exception e) {

			}

			if (li == null || li.size() <= 0) {
				ll_header_right.setVisibility(View.GONE);
			} else {
				ll_header_right.setVisibility(View.VISIBLE);
			}
		}
		switchChat();
		UtilsLog.e("cj", "onresume()");
	}

	/**
	 * Order matters here: the database managers and mchat must exist before initViews, because it
	 * reads the stored draft by mchat.user_key, and finalBitmap must exist before the adapter
	 * draws head images. History is not loaded here; onResume does that through switchChat.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		 ChatInstallActivity.mActivity = this;
		if (chatDbManager == null)
			chatDbManager = new ChatDbManager(mContext);
		if (chatDbControl == null)
			chatDbControl = new ChatDbControl(mContext);
		mchat = (Chat) getIntent().getSerializableExtra("message");
		houseid = mchat.houseid;
		if ("com.solvivo.intent.chat.refresh.home".equals(getIntent()
				.getAction())) {
			isFromNotifc = true;
		}

		finalBitmap = FinalBitmap.create(this);
		initViews();
		registerListener();
		switch (mchat.issinglechat) {
		case 0:
			initNormal();
			rl_chat_group_title.setVisibility(View.GONE);
			rl_chat_normal.setVisibility(View.VISIBLE);
			break;
		case 1:
			initGroup();
			singleOrGroup(1);
			rl_chat_group_title.setVisibility(View.VISIBLE);
			rl_chat_normal.setVisibility(View.GONE);
			break;
		case 2:
			initGroup();
			singleOrGroup(2);
			rl_chat_group_title.setVisibility(View.VISIBLE);
			rl_chat_normal.setVisibility(View.GONE);
			break;
		}

		// 获取屏幕的分辨率
		WindowManager wwm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int w = wwm.getDefaultDisplay().getWidth();
		mPopWindow = new PopWindow(this, null, w / 2, w / 2 - w / 20);
		mPopWindow_5s = new PopWindow_5s(this, null, w / 2, w / 10);
		new Thread(new Runnable() {

			@Override
			public void run() {
				list_bottom.add("您有兴趣参观样板间吗？");
				list_bottom.add("您房子是毛坯房还是二次装修呢？");
				list_bottom.add("可以留下您的联系方式吗？");
				list_bottom.add("您什么时间方便呢？");
				
				handler.sendEmptyMessage(C_POP_BOTTOM);
			}
		}).start();
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME + "-" + UtilsLog.version + "-"
				+ "消息盒子详情页");
		UtilsLog.e("cj", "oncreate()");
	}

	/**
	 * Each branch turns the returned media into a local file path plus an info string and hands
	 * them to sendMessage. Every result, including cancels, still goes to super.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera thumbnail is scaled by 2 (160x120 becomes 320x240) and written as JPEG at
			// quality 90 into the small-image directory. If the write fails, the method returns
			// and nothing is sent.
			case CAPTURE:

				Bundle bundle = data.getExtras();
				Bitmap cbitmap = (Bitmap) bundle.get("data");
				Matrix cMatrix = new Matrix();
				cMatrix.setScale(2f, 2f);
				cbitmap = Bitmap.createBitmap(cbitmap, 0, 0,
						cbitmap.getWidth(), cbitmap.getHeight(), cMatrix, true);
				String cImgName = ChatFileCacheManager.getInstance()
						.createImgFile();
				String cImgFilePath = ChatFileCacheManager.getInstance()
						.getSmallImgPath() + File.separator + cImgName;
				if (!StringUtils.isNullOrEmpty(cImgName)) {
					try {
						FileOutputStream fos = new FileOutputStream(cImgFilePath);
						if (cbitmap != null) {
							cbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					sendMessage("", "img", cImgFilePath,false);
				} else {
	
					UtilsLog.i("chatlog","chatactivity——————》创建图片文件出现问题");
				}
				
				break;
			// The path comes from column 1 of the first cursor row, or from the URI itself when
			// the query returns no cursor. A missing file, or one under 10 bytes, is deleted and
			// the pick is dropped.
			case PICTURE:
				Uri uri = data.getData();
				UtilsLog.e("message", "lujing：" + uri.getPath());
				Cursor cursor = getContentResolver().query(uri, null, null, null,
						null);
				String imgPath;
				Matrix matrix;
				try {
					if (cursor == null) {
						imgPath = uri.getPath();
					} else {
						cursor.moveToFirst();
						imgPath = cursor.getString(1);
					}
					UtilsLog.e("message", "imgpath：" + imgPath);
					File f = new File(imgPath);
					if (!f.exists() || f.length() < 10) {
						f.delete();
						if (null != cursor) {
							cursor.close();
						}
						return;
					}
					UtilsLog.e("ChatActivity", "选择的图片路径为" + imgPath);
					matrix = null;
				} catch (Exception e) {
					if (null != cursor) {
						cursor.close();
					}
					return;
				}
				// EXIF orientation 6 marks a photo taken rotated 90 degrees clockwise, so the
				// matrix rotates it upright; any other value leaves matrix null and skips the
				// rotation.
				try {
					ExifInterface exifInterface = new ExifInterface(imgPath);
					String imgOrientation = exifInterface
							.getAttribute(ExifInterface.TAG_ORIENTATION);
					if ("6".equals(imgOrientation)) {
						matrix = new Matrix();
						matrix.setRotate(90);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Two-pass decode: the first pass reads only the bounds, computeSampleSize picks a
				// subsampling factor for about 640*480 = 307,200 pixels, and the second pass
				// decodes at that size.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath, opts);
				opts.inSampleSize = ChatFileCacheManager.getInstance()
						.computeSampleSize(opts, -1, 640 * 480);
				opts.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
				// createBitmap can return its input unchanged, so the source is recycled only when
				// a new object came back.
				if (null != matrix && null != bitmap) {
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// 释放原Bitmap
					if (bitmap != newBitmap) {
						bitmap.recycle();
						bitmap = newBitmap;
					}
				}
				String imgName = ChatFileCacheManager.getInstance()
						.createImgFile();
				String imgFilePath = ChatFileCacheManager.getInstance()
						.getSmallImgPath() + File.separator + imgName;
				if (!StringUtils.isNullOrEmpty(imgName)) {
					try {
						FileOutputStream fos = new FileOutputStream(imgFilePath);
						if (bitmap != null) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					sendMessage("", "img", imgFilePath,false);
					UtilsLog.e("chat", "发送图片");
				} else {
					UtilsLog.e("ChatActivity",
							"chatactivity——————》创建图片文件出现问题");
				}
				if (null != cursor) {
					cursor.close();
				}
				break;
			// Builds the video info string "size;time;lat;lng;positionInfo", for example
			// "2048;8;39.9;116.3;place". Size and time are left out when either is zero, and
			// missing coordinates default to -1.
			case TAKE_VIDEO:
				UtilsLog.e("ChatActivity", "从创建视频文件跳回");
				Bundle extras = data.getExtras();
				String videoFile = extras.getString("videoFile");
				UtilsLog.i("fangyuan", "videoFile==" + videoFile);
				StringBuffer sbuffer = new StringBuffer();
				int videoSize = extras.getInt("videoSize");
				int videoTime = extras.getInt("videoTime");

				if (videoSize == 0 || videoTime == 0) {
					UtilsLog.e("ChatActivity", "录制视频，返回数据出现问题");
				} else {
					sbuffer.append(videoSize);
					sbuffer.append(";");
					sbuffer.append(videoTime);
					sbuffer.append(";");
				}
				// 录制视频获取位置信息
				double lan = extras.getDouble("lan", -1);
				double lng = extras.getDouble("lng", -1);
				String positionInfo = extras.getString("positionInfo");
				sbuffer.append(lan);
				sbuffer.append(";");
				sbuffer.append(lng);
				sbuffer.append(";");
				sbuffer.append(positionInfo);
				UtilsLog.e("ChatActivity", "录制视频返回的数据位："
						+ sbuffer.toString());

				if (!StringUtils.isNullOrEmpty(videoFile)) {
					sendMessage(sbuffer.toString(), "video", videoFile,false);
				}

				break;
			// Only paths containing ".mp4" are accepted. The size is checked against
			// MAX_VIDEO_SIZE, the duration in ms is rounded up to whole seconds, and the location
			// fields are "-1;-1;" with an empty place, so the adapter hides the distance.
			case PICK_VIDEO:
				Log.e("ChatActivity", "从相册中返回视频的信息~~~~~~~~~~~~~~~~~~~~");
				Uri videoUri = AlbumAndComera.getVideoUriAboveKitKat(mContext, data);
				if (videoUri == null) {
					Utils.toast(mContext, "获取视频文件错误");
					break;
				}
				Cursor cursor_video = getContentResolver().query(videoUri, null,
						null, null, null);
				cursor_video.moveToFirst();
				UtilsLog.e("ChatActivity", "从创建视频文件跳回");
				try {
					String videoPickFile;
					videoPickFile = cursor_video.getString(cursor_video
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					UtilsLog.e("打印", "地址" + videoPickFile);
					if (!videoPickFile.contains(".mp4")) {
						Utils.toast(mContext,
								"不支持这种视频格式，您可以去录制一段");
						break;
					}
					StringBuffer pickSbuffer = new StringBuffer();
					int videoPickSize = Integer.valueOf(cursor_video.getString(cursor_video.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))) / 1024;
					UtilsLog.e("打印", "大小" + videoPickSize);
					if ((videoPickSize / 1024) > MAX_VIDEO_SIZE) {
						Utils.toast(mContext,
								"该视频过大，仅支持"+ MAX_VIDEO_SIZE +"M以内的视频，您可以去录制一段");
						cursor_video.close();
						break;
					}
					
					int videoPickTime = Integer.valueOf(cursor_video.getString(cursor_video.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
					UtilsLog.e("打印", "时间" + videoPickTime);
					// Rounds up: 8,200 ms becomes 9 s and 8,000 ms stays 8 s.
					if (videoPickTime % 1000 > 0) {
						videoPickTime = (videoPickTime / 1000) + 1;
					} else {
						videoPickTime = videoPickTime / 1000;
					}

					if (videoPickSize == 0 || videoPickTime == 0) {
						UtilsLog.e("ChatActivity", "选择视频出现问题！");
					} else {
						pickSbuffer.append(videoPickSize);
						pickSbuffer.append(";");
						pickSbuffer.append(videoPickTime);
						pickSbuffer.append(";");

					}
					pickSbuffer.append("-1");
					pickSbuffer.append(";");
					pickSbuffer.append("-1");
					pickSbuffer.append(";");
					pickSbuffer.append("");
					UtilsLog.e("ChatActivity", "录制视频返回的数据位："
							+ pickSbuffer.toString());

					if (!StringUtils.isNullOrEmpty(videoPickFile)) {
						sendMessage(pickSbuffer.toString(), "video", videoPickFile,false);
					}

				} catch (Exception e) {
					return;
				} finally {
					if (null != cursor_video) {
						cursor_video.close();
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the plain-mode header and its listeners. It runs again on onNewIntent, which rebinds
	 * the same views.
	 */
	private void initNormal() {
		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right = findViewById(R.id.ll_header_right);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_new_message = (TextView) findViewById(R.id.tv_new_message);
		normalListener();
	}

	/**
	 * Binds the tab header used by modes 1 and 2; singleOrGroup later sets which parts are shown.
	 */
	private void initGroup() {
		ll_chat_group_back = (LinearLayout) findViewById(R.id.ll_chat_group_back);
		fl_btn = (FrameLayout) findViewById(R.id.fl_btn);
		rl_newmessage = (RelativeLayout) findViewById(R.id.rl_newmessage);
		tv_tourist = (TextView) findViewById(R.id.tv_tourist);
		iv_group_newmessage = (ImageView) findViewById(R.id.iv_group_newmessage);
		iv_single_newmessage = (ImageView) findViewById(R.id.iv_single_newmessage);
		iv_single = (ImageView) findViewById(R.id.iv_single);
		iv_group = (ImageView) findViewById(R.id.iv_group);
		iv_chat_group_set = (ImageView) findViewById(R.id.iv_chat_group_set);
		iv_chat_single_set = (ImageView) findViewById(R.id.iv_chat_single_set);
		tv_tourist = (TextView) findViewById(R.id.tv_tourist);
		groupListener();
	}

	/**
	 * Binds the input bar and the three popups, restores the stored draft and registers the text
	 * watcher that swaps the send and plus buttons.
	 */
	private void initViews() {
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getWidth();

		rl_chat_group_title = (RelativeLayout) findViewById(R.id.rl_chat_group_title);
		rl_chat_normal = (RelativeLayout) findViewById(R.id.rl_chat_normal);
		rl_bottom = findViewById(R.id.rl_bottom);
		et_keywored = (EditText) findViewById(R.id.et_keywored);
		if (chatDbManager.getIntColumn("isdraft", mchat.user_key) != 0) {
			draft = chatDbManager.getStrColumn("message", mchat.user_key);
		}
		if (!StringUtils.isNullOrEmpty(draft)) {
			et_keywored.setText(draft);
			et_keywored.setSelection(draft.length());
		}

		editTextListener();
		btn_sub = (Button) findViewById(R.id.btn_sub);
		iv_chat_fast_reply = (ImageView) findViewById(R.id.iv_chat_fast_reply);
		prflv = (PullToRefreshListView) findViewById(R.id.prflv);
		pop_top = LayoutInflater.from(this).inflate(R.layout.chat_pop_top, null);
		pop_top.setPadding(0, 0, 0, 0);
		lv_pop_top = (ListView) pop_top.findViewById(R.id.lv_pop_top);
		pop_bottom = LayoutInflater.from(this).inflate(R.layout.chat_pop_bottom,
				null);
		pop_bottom.setPadding(0, 0, 0, 0);
		lv_pop_bottom = (ListView) pop_bottom.findViewById(R.id.lv_pop);
		// 加号pop
		pop_bottom_add = LayoutInflater.from(this).inflate(R.layout.chat_pop_bottom_new,
				null);
		ll_case = (LinearLayout) pop_bottom_add.findViewById(R.id.ll_case);
		iv_chat_pic = (ImageView) pop_bottom_add.findViewById(R.id.iv_chat_pic);
		// The plus popup shows either the case entry or the picture button. With a non-empty
		// is4s_type, knowcurrent 0 shows the picture button; otherwise type "1" or "2" shows the
		// case entry and any other type shows the picture button. With an empty is4s_type the
		// layout defaults stay.
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().is4s_type)) {
			if (mApp.getUserInfo().knowcurrent == 0) {
				ll_case.setVisibility(View.GONE);
				iv_chat_pic.setVisibility(View.VISIBLE);
			} else {
				if (mApp.getUserInfo().is4s_type.equals("2")
						|| mApp.getUserInfo().is4s_type.equals("1")) {
					ll_case.setVisibility(View.VISIBLE);
					iv_chat_pic.setVisibility(View.GONE);
				} else {
					ll_case.setVisibility(View.GONE);
					iv_chat_pic.setVisibility(View.VISIBLE);
				}
			}
		}
		pop_bottom_add.setPadding(0, 0, 0, 0);
		iv_chat_record_video = (ImageView) pop_bottom_add
				.findViewById(R.id.iv_chat_record_video);
		ib_speed = (ImageView) pop_bottom_add.findViewById(R.id.ib_speed);

		iv_chat_pic1 = (ImageView) pop_bottom_add.findViewById(R.id.iv_chat_pic1);
		ib_chat_add = (ImageButton) findViewById(R.id.ib_chat_add);
		fl_chat_list_voice_btn = findViewById(R.id.fl_chat_list_voice_btn);
		iv_chat_list_word_voice = (ImageView) findViewById(R.id.iv_chat_list_word_voice);
		ll_chatting_word = findViewById(R.id.ll_chatting_word);
		btn_chat_list_voice_btn_word = (Button) findViewById(R.id.btn_chat_list_voice_btn_word);
		et_keywored = (EditText) findViewById(R.id.et_keywored);
		if (chatDbManager.getIntColumn("isdraft", mchat.user_key) != 0) {
			draft = chatDbManager.getStrColumn("message", mchat.user_key);
		}
		// With a restored draft the send button replaces the plus button straight away, matching
		// what afterTextChanged would show for non-empty text.
		if (!StringUtils.isNullOrEmpty(draft)) {
			et_keywored.setText(draft);
			et_keywored.setSelection(draft.length());			
			btn_sub.setVisibility(View.VISIBLE);
			ib_chat_add.setVisibility(View.GONE);
		}
		editTextListener();
	}

	/**
	 * Shows the send button for any non-empty text (spaces included) and the plus button when the
	 * field is empty.
	 */
	private void editTextListener() {
		et_keywored.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@SuppressLint("UseValueOf")
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() < 1){
					btn_sub.setVisibility(View.GONE);
					ib_chat_add.setVisibility(View.VISIBLE);
				}else{
					btn_sub.setVisibility(View.VISIBLE);
					ib_chat_add.setVisibility(View.GONE);
				}
			}
		});
	}

	private void normalListener() {
		ll_header_left.setOnClickListener(onClicker);
		ll_header_right.setOnClickListener(onClicker);
	}

	private void groupListener() {
		ll_chat_group_back.setOnClickListener(onClicker);
		iv_group.setOnClickListener(onClicker);
		iv_single.setOnClickListener(onClicker);
		iv_chat_group_set.setOnClickListener(onClicker);
		iv_chat_single_set.setOnClickListener(onClicker);
	}

	/**
	 * Type 1 is the single tab and type 2 the group tab. On the group tab a tourist
	 * (chatDbControl.isTourist) loses the input bar and the new-message area and instead sees the
	 * group name from the local ChatGroup row.
	 */
	private void singleOrGroup(int type) {
		switch (type) {
		case 1:
			fl_btn.setVisibility(View.VISIBLE);
			tv_tourist.setVisibility(View.GONE);
			iv_group.setBackgroundResource(R.drawable.groupchat_default);
			iv_single.setBackgroundResource(R.drawable.singlechat);
			iv_chat_group_set.setVisibility(View.GONE);
			iv_chat_single_set.setVisibility(View.VISIBLE);
			rl_newmessage.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_group.setBackgroundResource(R.drawable.groupchat);
			iv_single.setBackgroundResource(R.drawable.singlechat_default);
			iv_chat_group_set.setVisibility(View.VISIBLE);
			iv_chat_single_set.setVisibility(View.GONE);
			if (chatDbControl.isTourist(mchat.houseid, info.soufunname)) {
				fl_btn.setVisibility(View.GONE);
				rl_newmessage.setVisibility(View.GONE);
				tv_tourist.setVisibility(View.VISIBLE);
				ChatGroup chatModel = chatDbManager.getChatGroupByGroupID(mchat.houseid);
				if (chatModel != null) {
					tv_tourist.setText(chatModel.getGroupName());
				}
			} else {
				fl_btn.setVisibility(View.VISIBLE);
				rl_newmessage.setVisibility(View.VISIBLE);
				tv_tourist.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Wires the bottom-bar clicks and the hold-to-talk gesture. Needs initViews first, since every
	 * view used here is bound there.
	 */
	private void registerListener() {
		prflv.setOnRefreshListener(myOnRefreshListener);
		btn_sub.setOnClickListener(onClicker);
		ib_speed.setOnClickListener(onClicker);
		iv_chat_fast_reply.setOnClickListener(onClicker);
		ib_chat_add.setOnClickListener(onClicker);
		iv_chat_pic.setOnClickListener(onClicker);
		iv_chat_pic1.setOnClickListener(onClicker);
		ll_case.setOnClickListener(onClicker);
		iv_chat_record_video.setOnClickListener(onClicker);
		iv_chat_list_word_voice.setOnClickListener(onClicker);
		// 按住说话按钮
		btn_chat_list_voice_btn_word.setOnTouchListener(new View.OnTouchListener() {
			long tup, tdown = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Recording starts only if the finger is still down 15*40 = 600 ms later. At that
				// point the popup opens, a new countdown instance replaces updateTimeThreadTouch
				// (which makes any older loop exit), a fresh voice file is created and the encoder
				// starts.
				case MotionEvent.ACTION_DOWN:
					longTouch = true;
					Y1 = event.getY();
					tdown = System.currentTimeMillis();
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							if (longTouch) {
								closeThreadTouch = true;
								mPopWindow.showAtLocation(getWindow()
										.getDecorView(), Gravity.CENTER, 0, 0);
								state = 1;

								updateTimeThreadTouch = new UpdateTimeThreadTouch();
								threadTouch = new Thread();
								threadTouch = new Thread(updateTimeThreadTouch);
								threadTouch.start();
								String cVoiceName = ChatFileCacheManager
										.getInstance().createVoiceFile();
								cVoiceFilePath = ChatFileCacheManager
										.getInstance().getVoicePath()
										+ File.separator + cVoiceName;
								voiceEncoder = new VoiceEncoder(cVoiceFilePath);
								voiceEncoder.startRecord();
							}
							return true;
						}
					}).sendEmptyMessageDelayed(0, 15 * 40);

					break;
				// Release always stops the countdown loop and the encoder. The measured hold time
				// then decides whether this was a short press or a recording to send.
				case MotionEvent.ACTION_UP:
					closeThreadTouch = false;
					threadTouch = null;
					if (voiceEncoder != null) {
						voiceEncoder.stopRecord();
					}
					Y2 = event.getY();
					tup = System.currentTimeMillis();

					// 短按显示
					if (tup - tdown < 15 * 40) {
						longTouch = false;
						PopWindow.changeImg();
						state = 0;
						if (!mPopWindow.isShowing()) {
							mPopWindow.showAtLocation(getWindow()
									.getDecorView(), Gravity.CENTER, 0, 0);
						}
					}
					if (state == 0) {
						new Handler(new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {
								mPopWindow.dismiss();
								PopWindow.changeImg1();
								state = 1;
								return true;
							}
						}).sendEmptyMessageDelayed(0, 5 * 160);
						break;
					} else if (state == 1) {
						// Duration counts from touch-down, so it includes the 600 ms start delay,
						// truncated to seconds: a hold of 3,900 ms gives 3. The info string is
						// "sizeKB;seconds;lat;lng" from UtilsVar, four fields with no place name.
						voiceTime = (int) ((tup - tdown) / 1000);
						File f = new File(cVoiceFilePath);
						viiceSize = (int) (f.length() / 1024);
						StringBuffer sbuffer = new StringBuffer();
						sbuffer.append(viiceSize);
						sbuffer.append(";");
						sbuffer.append(voiceTime);
						sbuffer.append(";");
						String lan = UtilsVar.LOCATION_X;
						String lng = UtilsVar.LOCATION_Y;
						sbuffer.append(lan);
						sbuffer.append(";");
						sbuffer.append(lng);

						sendMessage(sbuffer.toString(), "voice", cVoiceFilePath,false);
					}

					if (mPopWindow_5s != null) {
						mPopWindow_5s.dismiss();
						mPopWindow_5s.tv_last_time.setText("剩余说话时间" + "5" + "s");
					}

					mPopWindow.dismiss();
					PopWindow.changeImg1();
					state = 1;
					break;
				// Example: with a 100 px button, moving more than 250 px above the touch-down
				// point enters the cancel state 2. Moving back resets to 1 and restores the normal
				// image.
				case MotionEvent.ACTION_MOVE:
					Y2 = event.getY();
					if ((Y1 - Y2) > v.getHeight() * 2.5) {
						PopWindow.changeImg2();
						state = 2;
					} else {
						if (state == 2) {
							PopWindow.changeImg1();
						}
						state = 1;
					}
					break;
				}
				return true;
			}
		});

	}

	/**
	 * Appends an incoming chat to the open conversation, makes it the current mchat and marks that
	 * user_key read. adapter must already exist.
	 */
	public void refresh(Chat chat) {
		mchat = chat;
		chatDbManager.updateState(chat.user_key);

		list.add(chat);
		adapter.update(list);
		prflv.setSelection(list.size() - 1);
	}

	/**
	 * Pull-to-refresh asks for the page before _id with isloadmore false, so an empty result keeps
	 * the current rows.
	 */
	PullToRefreshListView.OnRefreshListener myOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			isloadmore = false;
			chatTask(isloadmore);
		}
	};

	/**
	 * Counts unread messages on a worker thread and posts C_GET_NEW_MESSAGE. Type 0 counts all
	 * conversations into arg1. Type 1 counts the group key and type 2 the single key of the same
	 * houseid into arg2. A thrown lookup leaves the counts 0, which hides the badges.
	 */
	public void viewNewMessage(final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					msg.what = C_GET_NEW_MESSAGE;
					int count = 0;
					switch (type) {
					case 0:
						count = chatDbManager.getAllNewCount();
						msg.arg1 = count;
						break;
					case 1:
						count = chatDbManager.getNewCount(chatDbManager.getGroupOrsingle(mchat.houseid, 1).user_key);
						msg.arg2 = count;
						break;
					case 2:
						count = (int) chatDbManager.getNewMsgCount(chatDbManager.getGroupOrsingle(mchat.houseid, 0).user_key);
						msg.arg2 = count;
						break;
					}
				} catch (Exception e) {

				}

				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * For the brand value checked here, sets pxHeight to 48 dp in pixels and returns true; at
	 * density 3.0 that is (int)(144 + 0.5) = 144.
	 */
	public boolean isMeiZu() {
		boolean is = false;
		if (Build.BRAND.equals("Meizu")) {
			float density = AgentApp.getInstance().getResources().getDisplayMetrics().density;
			pxHeight = (int) (48 * density + 0.5f);
			is = true;
		}
		return is;
	}

	/** 统计接口调用次数 */
	private void chatStatioTongji(String isSuccess) {
		// Vcity is the city from the current location when one is known, otherwise the agent's own
		// city; status carries the caller's isSuccess string.
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("messagename", "addhuoyue_LiveLookHouse");
		pairs.put("agentid", mApp.getUserInfo().soufunid);
		pairs.put("Acity", mApp.getUserInfo().cityname);
		pairs.put("viewerImei", mchat.form);
		if (UtilsVar.locationInfo != null) {
			pairs.put("Vcity", UtilsVar.locationInfo.getCity());
		} else {
			pairs.put("Vcity", mApp.getUserInfo().cityname);
		}
		pairs.put("status", isSuccess);
		TongjiTask.init(pairs);
	}

	/**
	 * Returns true only when a network is connected. Offline, the service is marked disconnected
	 * and stopped; online with the service flagged disconnected, the service is restarted. An
	 * exception returns the value reached so far.
	 */
	private boolean isSend() {
		boolean connected = false;
		try {
			if (!Utils.isNetConn(mContext)) {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接");
				ChatService.isConnect = false;
				stopService(new Intent(mContext, ChatService.class));
			} else {
				connected = true;
				if (!ChatService.isConnect) {
					ChatService.isConnect = false;
					stopService(new Intent(mContext, ChatService.class));
					startService(new Intent(mContext, ChatService.class));
				}
			}
		} catch (Exception e) {
		}

		return connected;
	}

	/**
	 * Builds an outgoing Chat from mchat, routes it by command and stores it. Each message gets a
	 * random UUID messagekey, which the failure watchdog later looks up, and falg "0". houseid is
	 * only copied in the tab modes.
	 */
	private void sendMessage(String message, String command, String dataname,boolean isdraft) {
		Chat c = new Chat();
		if (!StringUtils.isNullOrEmpty(command)) {
			c.command = command;
		} else {
			c.command = "chat";
		}
		c.form = mchat.username;
		c.sendto = mchat.tousername;
		c.username = c.form;
		c.tousername = c.sendto;
		c.message = message;
		c.type = "home";
		c.clienttype = "phone";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.user_key = mchat.user_key;
		c.newcount = 0;
		c.isComMsg = 0;
		c.ip = mchat.ip;
		c.typeid = mchat.typeid;
		c.port = mchat.port;
		c.City = mchat.City;
		c.business_id = mchat.business_id;
		c.token = mchat.token;

		c.projname = mchat.projname;
		c.projinfo = mchat.projinfo;
		c.name = mchat.name;
		c.customerId = mchat.customerId;
		c.agentId = mchat.agentId;
		c.issinglechat = mchat.issinglechat;
		c.saleorLease = mchat.saleorLease;
		c.shopType = mchat.shopType;
		c.name = mchat.name;
		c.shopID = mchat.shopID;
		c.msgPageName = mchat.msgPageName;
		c.mallName = mchat.mallName;
		c.msgContent = c.message;
		c.housetitle = mchat.housetitle;
		c.comarea = mchat.comarea;
		c.houseprice = mchat.houseprice;
		c.housecity = mchat.housecity;
		c.purpose = mchat.purpose;
		c.messagekey = UUID.randomUUID().toString();
		c.falg = "0";
		if (mchat.issinglechat != 0) {
			c.houseid = mchat.houseid;
		}
		// In the tab modes the sender's badge status and display name come from the local
		// group-member row; in plain mode they come from the user's own profile.
		if (c.issinglechat != 0) {
			ChatGroupMember chatgmember = chatDbManager.getChatGroupMemberByGroupIdAndLoginname(c.houseid, info.soufunname);
			if (chatgmember != null) {
				c.status = chatgmember.getStatus();
				c.agentname = StringUtils.isNullOrEmpty(chatgmember.truename) ? chatgmember.loginname
						: chatgmember.truename;
			}
		} else {
			c.agentname = StringUtils.isNullOrEmpty(info.realname) ? info.soufunname : info.realname;
			c.status = Integer.parseInt(StringUtils.getuserType(info.knowcurrent, info.ebs_type, info.is4s_type));
		}
		// A draft (isdraft true) is only saved with isdraft 1, not shown or sent. A real text
		// message is saved, appended, scrolled into view after layout via post, and sent.
		if ("chat".equals(c.command)) {
			Utils.hideSoftKeyBoard(ChatActivity.this);
			et_keywored.setText("");		
			if (isdraft) {					
				c.isdraft = 1;
				chatDbManager.insert(c);
			} else {
				c.isdraft = 0;
				chatDbManager.insert(c);
				list.add(c);
				if (adapter == null) {
					adapter = new ChatMsgViewAdapter(mContext, list);
					prflv.setAdapter(adapter);
				}
				int position = list.size() - 1;
				adapter.update(list);
				Handler mHandler = new Handler();		  
				  mHandler.post(new Runnable() {				
					@Override
					public void run() {
						prflv.setSelection(adapter.getCount());
					}
				});
				sendMessage(c, position);
			}
		}
		else if ("voice".equals(c.command)) {
			c.messagetype = "voiceMessage";
			c.dataname = dataname;
			// 加入语音信息标识位
			c.videoInfo = message;
			c.message = "";
			chatDbManager.insert(c);
			list.add(c);
			// 显示发送
			if (adapter == null) {
				adapter = new ChatMsgViewAdapter(mContext, list);
			}

			int position = list.size() - 1;
			adapter.update(list);
			prflv.setSelection(position);
		} else if ("img".equals(c.command)) {
			c.messagetype = "imgMessage";
			c.dataname = dataname;
			c.falg = "";
		
			chatDbManager.insert(c);		
			

		} else if ("video".equals(c.command)) {
			c.messagetype = "videoMessage";
			c.dataname = dataname;
			c.videoInfo = message;
			c.message = "";
			c.falg = "";

			chatDbManager.insert(c);
		}
		else if ("reqvideo".equals(c.command)) {
			int position = list.size() - 1;
			prflv.setSelection(position);
			c.type = "sfb";
			c.business_id = "";
			sendMessage(c, position);
		} else if ("handupvideo".equals(c.command)) {
			if (!StringUtils.isNullOrEmpty(c.message)) {
				chatDbManager.insert(c);
			}
			c.type = "sfb";
			c.business_id = dataname;
			sendMessage(c, 0);
		} else if ("guiseChat".equals(c.command)) {
			c.form = mchat.tousername;
			c.sendto = mchat.username;
			c.username = c.form;
			c.tousername = c.sendto;
			c.type = "client";
			HashMap<String, String> map = assembleChatMap(c);
			String jsonInfo = Tools.getJsonForMap(map);
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.solvivo.home.activity.guise").putExtra("message", jsonInfo));
		}
	}

	/**
	 * Builds the socket payload. Modes 0 and 1 send a direct message; mode 2 sends "group_" plus
	 * the command with an empty sendto and the houseid. For recipients starting "dl:" or "h:"
	 * agentname gets a status prefix: status 2 becomes "2$@" followed by the name.
	 */
	private HashMap<String, String> assembleChatMap(Chat c) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (mchat.issinglechat != 2) {
			map.put("command", c.command);
			map.put("form", c.form);
			map.put("sendto", c.sendto);
			map.put("clienttype", c.clienttype);
			map.put("type", c.type);
			map.put("business_id", c.business_id);
			map.put("messagekey", c.messagekey);
			int status = 0;
			if (mchat.issinglechat == 1) {
				ChatGroupMember chatgmember = chatDbManager.getChatGroupMemberByGroupIdAndLoginname(c.houseid,info.soufunname);
				if (chatgmember != null) {
					status = chatgmember.getStatus();
					String logourl = chatgmember.logourl;
				}
				ChatGroup chatGroupModel = chatDbManager.getChatGroupByGroupID(c.houseid);
				// In single mode msgContent carries the customer's real name, or the login name
				// when that is empty; with no ChatGroup row a fixed label is used. In plain mode
				// it is empty.
				if (chatGroupModel != null && chatGroupModel.getId() > 0) {
					map.put("msgContent", StringUtils.isNullOrEmpty(chatGroupModel.getCusrealname()) ? chatGroupModel.getCusloginname() : chatGroupModel.getCusrealname());
				} else {
					map.put("msgContent", "业主");
				}
				map.put("message", c.message);
				if (c.sendto.startsWith("dl:") || c.sendto.startsWith("h:")) {
					map.put("agentname", status + "$@" + c.agentname);
				} else {
					map.put("agentname", c.agentname);
				}
			} else {
				map.put("msgContent", "");
				map.put("message", c.message);
				if (c.sendto.startsWith("dl:") || c.sendto.startsWith("h:")) {
					map.put("agentname", StringUtils.getuserType(info.knowcurrent, info.ebs_type, info.is4s_type)
							+ "$@" + c.agentname);
				} else {
					map.put("agentname", c.agentname);
				}
			}
			UtilsLog.e("juhe", "map.put(c.agentname)" + map.get("agentname") + "  " + c.agentname);
			// Video requests leave out the house and shop fields; all other direct messages carry
			// them.
			if (!"reqvideo".equals(c.command)) {
				map.put("token", c.token);
				map.put("projname", c.projname);
				map.put("projinfo", c.projinfo);
				map.put("housetype", c.housetype);
				map.put("housecity", c.housecity);
				map.put("houseid", c.houseid);
				map.put("name", c.name);
				map.put("customerId", c.customerId);
				map.put("agentId", c.agentId);
				map.put("saleorLease", c.saleorLease);
				map.put("shopType", c.shopType);
				map.put("shopID", c.shopID);
				map.put("msgPageName", c.msgPageName);
				map.put("mallName", c.mallName);
			}
		} else {
			map.put("command", "group_" + c.command);
			map.put("form", c.form);
			map.put("sendto", "");
			map.put("clienttype", c.clienttype);
			map.put("type", c.type);
			map.put("messagekey", c.messagekey);
			int status = 0;
			{
				ChatGroupMember chatgmember = chatDbManager.getChatGroupMemberByGroupIdAndLoginname(c.houseid,info.soufunname);
				if (chatgmember != null) {
					status = chatgmember.getStatus();
					String logourl = chatgmember.logourl;
				}
			}
			map.put("message", c.message);
			if (c.sendto.startsWith("dl:") || c.sendto.startsWith("h:")) {
				map.put("agentname", status + "$@" + c.agentname);
			}

			else {
				map.put("agentname", c.agentname);
			}

			UtilsLog.e("juhe", "map.put(c.agentname)" + map.get("agentname") + "  " + c.agentname);
			map.put("houseid", c.houseid);

		}
		return map;
	}

	/**
	 * Sends the JSON built by assembleChatMap over ChatService.client and logs any send exception.
	 * The watchdog below still runs afterwards, so a message the database never confirms ends up
	 * marked failed whether or not the send threw.
	 */
	public void sendMessage(Chat c, int size) {
		HashMap<String, String> map = assembleChatMap(c);
		try {
			String info = Tools.getJsonForMap(map);
			UtilsLog.e("juhe", info + "~~~~~~~~~~~");
			ChatService.client.send(info);
		} catch (Exception e) {
			UtilsLog.e("juhe", "catch");
			e.printStackTrace();
		}

		UtilsLog.e("chat", "发送");
		final Chat mc = c;
		new Thread(new Runnable() {

			// Waits ten seconds and then checks the database. If the message key still counts as
			// failed, the message (the list's own row object) is marked "2" and the list is redrawn.
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
				}
				UtilsLog.e("chat", "发送判断");
				if (chatDbManager.isFail(mc.messagekey)) {
					UtilsLog.e("chat", "发送失败");
					mc.falg = "2";
					handler.sendEmptyMessage(C_SEND_FAIL);
				}

			}
		}).start();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Clears the static references that point at this instance and stops any voice playback.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatService.CurrentChatActivity = null;
		if (ChatInstallActivity.mActivity == this) {
			ChatInstallActivity.mActivity = null;
		}
		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
			voiceDecoder = null;
		}
	}

	/**
	 * Toggles the quick-reply popup: it is created on first use, dismissed and dropped if showing,
	 * otherwise rebuilt. It is anchored bottom-right, 30 px in, raised by the input bar's height
	 * so it sits just above the bar.
	 */
	public void showPop() {
		Utils.hideSoftKeyBoard(this);
		if (mPopView == null) {
			mPopView = new PopupWindow(pop_bottom, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);

			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(ib_chat_add, Gravity.BOTTOM| Gravity.RIGHT,
					30, rl_bottom.getHeight());
			mPopView.update();
		} else {
			if (mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			} else {
				mPopView = null;
				mPopView = new PopupWindow(pop_bottom,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);

				mPopView.setBackgroundDrawable(new ColorDrawable(0));
				mPopView.setOutsideTouchable(false);
				mPopView.showAtLocation(ib_chat_add, Gravity.BOTTOM| Gravity.RIGHT,
						30, rl_bottom.getHeight());
				mPopView.update();
			}
		}
	}
	/**
	 * Same toggle as showPop for the plus popup, placed 20 px from the right edge.
	 */
	public void showPopAdd() {
		Utils.hideSoftKeyBoard(this);
		if (mPopViewAdd == null) {
			mPopViewAdd = new PopupWindow(pop_bottom_add,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					true);

			mPopViewAdd.setBackgroundDrawable(new ColorDrawable(0));
			mPopViewAdd.setOutsideTouchable(true);
			mPopViewAdd.showAtLocation(ib_chat_add, Gravity.BOTTOM | Gravity.RIGHT,
					20, rl_bottom.getHeight());
			mPopViewAdd.update();
		} else {
			if (mPopViewAdd.isShowing()) {
				mPopViewAdd.dismiss();
				mPopViewAdd = null;
			} else {
				mPopViewAdd = null;
				mPopViewAdd = new PopupWindow(pop_bottom_add,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);

				mPopViewAdd.setBackgroundDrawable(new ColorDrawable(0));
				mPopViewAdd.setOutsideTouchable(false);
				mPopViewAdd.showAtLocation(ib_chat_add, Gravity.BOTTOM | Gravity.RIGHT,
						20, rl_bottom.getHeight());
				mPopViewAdd.update();
			}
		}
	


}

	/**
	 * Same toggle for the contact list, shown as a drop-down under the switcher button.
	 */
	public void showPopTop() {
		if (mPopViewTop == null) {
			mPopViewTop = new PopupWindow(pop_top, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			mPopViewTop.setBackgroundDrawable(new ColorDrawable(0));
			mPopViewTop.setOutsideTouchable(true);
			mPopViewTop.showAsDropDown(ll_header_right, 0, 0);
			mPopViewTop.update();
		} else {
			if (mPopViewTop.isShowing()) {
				mPopViewTop.dismiss();
				mPopViewTop = null;
			} else {
				mPopViewTop = null;
				mPopViewTop = new PopupWindow(pop_top,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				mPopViewTop.setBackgroundDrawable(new ColorDrawable(0));
				mPopViewTop.setOutsideTouchable(false);
				mPopViewTop.showAsDropDown(ll_header_right, 0, 0);
				mPopViewTop.update();
			}
		}

	}

	/**
	 * Loads the switcher contacts for mchat.user_key on a worker thread and hands them to the
	 * handler as C_POP_TOP.
	 */
	private void getFrient() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				ArrayList<Chat> li = new ArrayList<Chat>();
				try {
					li = chatDbManager.getDistinctUserNew(mchat.user_key);
					msg.what = C_POP_TOP;
					msg.obj = li;
					UtilsLog.e("cj", "li.size()=" + li.size());
				} catch (Exception e) {

				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Publishes the current key in ChatService.toUserName, loads history with cursor 0 and
	 * isloadmore true, and posts type 0 as single rows and type 1 as group rows.
	 */
	private void getGroupOrSingle(final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mchat != null) {
					ChatService.toUserName = mchat.user_key;
				}
				Message msg = new Message();
				LinkedList<Chat> li = new LinkedList<Chat>();
				try {
					li = chatDbManager.getChatList(mchat.user_key, 0, true);
					switch (type) {
					case 0:
						msg.what = C_GET_SINGLE_MESSAGE;
						msg.obj = li;

						break;
					case 1:
						msg.what = C_GET_GROUP_MESSAGE;
						msg.obj = li;
						break;
					}

					UtilsLog.e("cj", "li.size()=" + li.size());
				} catch (Exception e) {

				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Makes mchat the active conversation. In plain mode the title is cut to 11 characters plus
	 * "..." (a 14-character name shows its first 11). Paging resets to page 0, history reloads,
	 * the key is marked read and badges are recounted.
	 */
	private void switchChat() {
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME + "-" + UtilsLog.version + "-"
				+ "消息盒子详情页");
		if (mchat != null) {
			ChatService.toUserName = mchat.user_key;
		}
		UtilsLog.e("cj", mchat.name + " 111 " + mchat.tousername);
		if (mchat.issinglechat == 0) {
			if (!StringUtils.isNullOrEmpty(mchat.name)) {
				tv_head.setText(mchat.name.length() > 11 ? mchat.name.substring(0, 11)
						+ "..." : mchat.name);
			} else {
				tv_head.setText(mchat.tousername.length() > 11 ? mchat.tousername
						.substring(0, 11) + "..." : mchat.tousername);
			}
		}
		PAGE_INDEX = 0;
		isloadmore = true;
		chatTask(isloadmore);
		chatDbManager.updateState(mchat.user_key);
		viewNewMessage(mchat.issinglechat);
		UtilsLog.e("cj", "switchChat()");
	}

	/**
	 * Runs on a worker thread and reads mchat and _id there, so it uses whatever values they hold
	 * when the thread runs.
	 */
	private void chatTask(final boolean isloadmore) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				LinkedList<Chat> li = new LinkedList<Chat>();
				try {
					UtilsLog.i("MainActivity", mchat.user_key + "我是分割线" + _id);
					li = chatDbManager.getChatList(mchat.user_key, _id, isloadmore);
					UtilsLog.i("MainActivity", li.toString());
					msg.what = C_CHAT_REQ;
					msg.obj = li;
				} catch (Exception e) {

				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * A back press without auto-repeat keeps or clears the draft like the header back button, then
	 * always goes through goBack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			String keyWord1 = et_keywored.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(keyWord1)) {
				sendMessage(keyWord1, null,null,true);
			} else {
				chatDbManager.update4DelDraft(mchat.user_key, 0, mchat.issinglechat,mchat.houseid);
			}
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When opened from a notification, brings the main screen to the front (clear-top, single-top,
	 * new task) with switchId 100 before finishing.
	 */
	private void goBack() {
		ChatService.CurrentChatActivity = null;
		if (isFromNotifc) {
			isFromNotifc = false;
			Intent openintent = new Intent(mContext, MainActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openintent.putExtra("switchId", 100);
			startActivity(openintent);
		}
		finish();
	}

	/**
	 * Starts, stops or switches the playback animation. Idle: a Timer ticks every second from
	 * time+2, counting down before each post, so time 3 posts 4, 3, 2, 1, 0. The same touchid
	 * again stops everything. A different one stops the old playback, starts the new file and
	 * calls itself to start a new timer.
	 */
	public void switchPicture(final ImageView mImageView, final int time,
			final String touchid, final String data, final int iscom) {
		if (!isStartVoice) {
			touchId = touchid;
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				int i = time + 2;

				@Override
				public void run() {
					i--;
					Message msg = new Message();
					msg.what = voiceAnimState;
					msg.arg1 = i;
					msg.arg2 = iscom;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);

		} else {
			if (touchId.equals(touchid)) {
				touchId = "";
				isStartVoice = false;
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				mTimer.cancel();
				mTimer.purge();
				if (iscom == 1) {
					mImageView.setImageResource(R.drawable.res_yuyin01);
				} else {
					mImageView.setImageResource(R.drawable.yuyindleft_03);
				}
				return;
			} else {
				isStartVoice = false;
				touchId = touchid;

				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				mTimer.cancel();
				mTimer.purge();
				if (voiceDecoder == null) {
					voiceDecoder = new VoiceDecoder(data);
					voiceDecoder.startPlay();
				}
				switchPicture(mImageView, time, touchid, data, iscom);
			}

		}
	}

	/**
	 * The frame to use on the next tick. Each tick's msg.what carries it, and mHandler advances it
	 * 0 to 1 to 2 and back to 0.
	 */
	private int voiceAnimState = 0;
	private int voiceTimeLeft = 0;
	private int voiceIsCom = 0;
	private String touchId = "";
	/**
	 * Runs on the main thread for each playback tick: sets the next frame (left or right variants
	 * by voiceIsCom). When the remaining count hits 0 it cancels the timer, stops the decoder and
	 * clears the playing state.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			voiceTimeLeft = Integer.valueOf(msg.arg1);
			voiceIsCom = Integer.valueOf(msg.arg2);
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			case 0:
				voiceAnimState = 1;
				if (voiceIsCom == 0) {
					v.setImageResource(R.drawable.yuyindleft_01);
				} else {
					v.setImageResource(R.drawable.yuyind01);
				}

				if (voiceTimeLeft == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (voiceIsCom == 0) {
						v.setImageResource(R.drawable.yuyindleft_03);
					} else {
						v.setImageResource(R.drawable.yuyind03);
					}

				}
				break;
			case 1:
				voiceAnimState = 2;
				if (voiceIsCom == 0) {
					v.setImageResource(R.drawable.yuyindleft_02);
				} else {
					v.setImageResource(R.drawable.yuyind02);
				}

				if (voiceTimeLeft == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (voiceIsCom == 0) {
						v.setImageResource(R.drawable.yuyindleft_03);
					} else {
						v.setImageResource(R.drawable.yuyind03);
					}

				}
				break;
			case 2:
				voiceAnimState = 0;
				if (voiceIsCom == 0) {
					v.setImageResource(R.drawable.yuyindleft_03);
				} else {
					v.setImageResource(R.drawable.yuyind03);
				}

				if (voiceTimeLeft == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (voiceIsCom == 0) {
						v.setImageResource(R.drawable.yuyindleft_03);
					} else {
						v.setImageResource(R.drawable.yuyind03);
					}
				}
				break;

			}

		}

	};

	/**
	 * Renders rows for the activity's list. Own messages (isComMsg 0) use the right layout with a
	 * failure icon and incoming ones the left layout, and each row's media view drives its own
	 * upload or download.
	 */
	public class ChatMsgViewAdapter extends BaseListAdapter<Chat> {

		private Bitmap faileBitmap;

		public ChatMsgViewAdapter(Context context, List<Chat> list) {
			super(context, list);
		}

		/**
		 * Two view types keep recycled rows on the matching layout; the local flag is true for own
		 * messages, where the row's isComMsg is 0.
		 */
		@Override
		public int getItemViewType(int position) {
			Chat chat = this.mValues.get(position);
			boolean isComMsg = chat.isComMsg == 0;
			return isComMsg ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			final Chat chat = mValues.get(position);
			ViewHolder viewHolder;
			final boolean isComMsg = chat.isComMsg == 0;
			// iv_fail exists only in the right layout, so incoming holders keep it null; only
			// own-message paths touch it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				if (isComMsg) {
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
					viewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
				} else {
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
				}
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.ll_all_message = (LinearLayout) convertView.findViewById(R.id.ll_all_message);
				viewHolder.iv_head = (RoundImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.iv_head.setRectAdius(15);
				viewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				viewHolder.ll_chat_list_voice_play = (LinearLayout) convertView.findViewById(R.id.ll_chat_list_voice_play);
				viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				viewHolder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);

				// 图片
				viewHolder.mmiv_img = (MM_ImageView) convertView.findViewById(R.id.mmiv_img);
				viewHolder.ll_chat_img_pb = convertView.findViewById(R.id.ll_chat_img_pb);
				// 视频
				viewHolder.mm_viv_video = (MM_VideoImageView) convertView.findViewById(R.id.mm_viv_video);
				viewHolder.ll_chat_video_pb = convertView.findViewById(R.id.ll_chat_video_pb);
				viewHolder.tv_video_desrinfo = (TextView) convertView.findViewById(R.id.tv_video_desrinfo);
				viewHolder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);

				viewHolder.rl_mm_img = convertView.findViewById(R.id.rl_mm_img);
				viewHolder.rl_mm_video = convertView.findViewById(R.id.rl_mm_video);
				/** 语音 */
				viewHolder.ll_chat_list_voice = convertView.findViewById(R.id.ll_chat_list_voice);
				viewHolder.tv_chat_list_voice_time = (TextView) convertView.findViewById(R.id.tv_chat_list_voice_time);
				viewHolder.pb_chat_list_voice = (ProgressBar) convertView.findViewById(R.id.pb_chat_list_voice);
				viewHolder.iv_chat_list_voice = (ImageView) convertView.findViewById(R.id.iv_chat_list_voice);
				/** 工作室 */
				viewHolder.ll_list_chat_studio = convertView.findViewById(R.id.ll_list_chat_studio);
				viewHolder.iv_chat_list_studio_icon = (ImageView) convertView.findViewById(R.id.iv_chat_list_studio_icon);
				viewHolder.tv_chat_list_studio_wordinfo = (TextView) convertView.findViewById(R.id.tv_chat_list_studio_wordinfo);
				viewHolder.isComMsg = isComMsg;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows keep their previous visibility, so the bubble and time line are reset
			// before every bind.
			viewHolder.ll_all_message.setVisibility(View.VISIBLE);
			viewHolder.tv_sendtime.setVisibility(View.GONE);
			// The first row always shows its time. Other rows show it when they are more than 60 s
			// apart from the row before.
			if (position == 0) {
				viewHolder.tv_sendtime.setText(Tools.getDate(chat.messagetime));
				viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				int index = position - 1;
				if (index >= 0 && index < mValues.size()) {
					Chat c = mValues.get(index);
					if (c != null) {
						// If either time fails to parse, both dates fall back to now, so the gap
						// is about 0 and no time is shown. For 10:00:00 followed by 10:01:30 the
						// gap is 90 s, so the time is shown.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date dt1 = new Date(System.currentTimeMillis());
						Date dt2 = new Date(System.currentTimeMillis());
						try {
							dt1 = format.parse(c.messagetime);
							dt2 = format.parse(chat.messagetime);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						if (Math.abs(dt1.getTime() - dt2.getTime()) > 60 * 1000) {
							viewHolder.tv_sendtime.setText(Tools.getDate(chat.messagetime));
							viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
						}
					}

				}
			}
			if (!"toast".equals(chat.messagetype)) {
				if (faileBitmap == null) {
					faileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.agent_default);
				}
				viewHolder.iv_type.setVisibility(View.VISIBLE);
				viewHolder.iv_head.setImageResource(R.drawable.agent_default);

				// Own rows get their name and badge from the profile in plain mode, or from the
				// group-member row in the tab modes; the result is written back into the Chat
				// itself.
				if (isComMsg) {
					chat.logoHead = info.logo;
					if (mchat.issinglechat == 0) {
						chat.status = Integer.parseInt(StringUtils.getuserType(info.knowcurrent, info.ebs_type, info.is4s_type));
						chat.name = StringUtils.isNullOrEmpty(info.realname) ? info.soufunname : info.realname;
					} else {
						ChatGroupMember model = chatDbManager.getChatGroupMemberByGroupIdAndLoginname(chat.houseid, info.soufunname);
						if (model != null) {
							chat.status = model.status;
							chat.name = StringUtils.isNullOrEmpty(model.truename) ? model.loginname : model.truename;
						} else {
							chat.logoHead = "";
							chat.status = 0;
							chat.name = StringUtils.isNullOrEmpty(info.realname) ? info.soufunname : info.realname;
						}
					}
					viewHolder.tv_name.setText(chat.name);
					if (!StringUtils.isNullOrEmpty(chat.logoHead)) {
						finalBitmap.display(viewHolder.iv_head, chat.logoHead, faileBitmap);
					}

				} else {
					if (!StringUtils.isNullOrEmpty(chat.logoHead)) {
						finalBitmap.display(viewHolder.iv_head, chat.logoHead, faileBitmap);
					}
					// With no name, the part after the first colon of form is shown: "dl:abc"
					// shows "abc". form must contain a colon.
					viewHolder.tv_name.setText(StringUtils.isNullOrEmpty(chat.name) ? chat.form.split(":")[1] : chat.name);
				}

				// 更新图标样板
				switch (chat.status) {
				case 0:
					viewHolder.iv_type.setVisibility(View.GONE);
					break;
				case 1:
					viewHolder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.im_gj));
					break;
				case 2:
					viewHolder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.im_sjs));
					break;
				case 3:
					viewHolder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.im_gz));
					break;
				case 4:
					viewHolder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.im_jl));
					break;
				case 5:
					viewHolder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.im_yz));
					break;
				case 6:
					viewHolder.iv_type.setImageDrawable(getResources().getDrawable(R.drawable.im_cl));
					break;
				}
			}

			if ("imgMessage".equals(chat.messagetype)) {
				viewHolder.rl_mm_img.setVisibility(View.VISIBLE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.pb_chat_list_voice.setVisibility(View.GONE);
				viewHolder.tv_chat_list_voice_time.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				viewHolder.mmiv_img.setImageResource(R.drawable.chat_not_load_or_upload);
				viewHolder.mmiv_img.setImage(chat, isComMsg, viewHolder.ll_chat_img_pb, viewHolder.mmiv_img, mApp.getUserInfo().cityname, new FileBackDataI() {

					@Override
					public void onPostBack(String data, boolean isSuccess, Object obj) {
						// Own image finished uploading: on failure falg becomes "2" (saved) and
						// message "fail". On success message takes the returned data, msgContent
						// becomes "width,height" from the local file, and the chat is sent. The
						// message column is saved in both cases.
						switch (chat.isComMsg) {
						case 0:
							if (!isSuccess) {
								chat.falg = "2";
								handler.sendEmptyMessage(C_SEND_FAIL);
								chatDbManager.updateColum(chat._id, "falg", chat.falg);
								chat.message = "fail";

							} else {
								chat.message = data;
								try {
								   FileInputStream fis = new FileInputStream(chat.dataname);
								   Bitmap bitmap;
								   try {
									   bitmap = BitmapFactory.decodeStream(fis);
								   } finally {
									   try {
										   fis.close();
									   } catch (IOException e) {
									   }
								   }
								   if (bitmap != null) {
									   int img_height = bitmap.getHeight();
									   int img_width = bitmap.getWidth();
									   chat.msgContent = img_width+","+img_height;
								   }
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									UtilsLog.e("message", "找不到图片路径");
								}
								if (chat.issinglechat != 0) {
									ChatGroupMember model = chatDbManager.getChatGroupMemberByGroupIdAndLoginname(chat.houseid, info.soufunname);
									if (model != null) {
										chat.agentname = StringUtils.isNullOrEmpty(model.truename) ? model.soufunname : model.truename;
									} else {
										chat.agentname = "";
									}
								} 
								sendMessage(chat, position);

							}
							chatDbManager.updateColum(chat._id, "message", chat.message);
							break;
						// Incoming image finished downloading: dataname becomes the local path, or
						// "fail", and is saved.
						case 1:
							if (!isSuccess) {
								chat.dataname = "fail";
							} else {
								((MM_ImageView) obj).setImageBitmap(BitmapFactory.decodeFile(data));
								chat.dataname = data;
							}
							chatDbManager.updateColum(chat._id, "dataname", chat.dataname);
							break;
						}
					}
				});
				viewHolder.mmiv_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilsLog.e("chatlog", "你点击的图片路径为：" + chat.command);
						if (!hasSdcard()) {
							Utils.toast(mContext, "手机无SD卡,该功能无法使用");
							return;
						}
						Intent picIntent = new Intent(mContext, ChatPicAlbumActivity.class);
						if (!StringUtils.isNullOrEmpty(chat.dataname)) {
							picIntent.putExtra("_id", chat._id);
							picIntent.putExtra("chat", chat);
							startActivity(picIntent);
						}
					}
				});

			} else if ("videoMessage".equals(chat.messagetype)) {
				viewHolder.rl_mm_video.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.pb_chat_list_voice.setVisibility(View.GONE);
				viewHolder.tv_chat_list_voice_time.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				UtilsLog.e("打印", chat.videoInfo);
				viewHolder.mm_viv_video.setImage(chat._id, chat.dataname, viewHolder.ll_chat_video_pb, chat.falg, new FileBackDataI() {

					@Override
					public void onPostBack(String data, boolean isSuccess, Object obj) {
						// Incoming video downloaded: dataname keeps only the file name after the
						// last separator, the thumbnail is drawn and the info string is parsed.
						// The duration comes from field 1 (8 shows "00:08", 45 shows "00:45"); the
						// distance uses fields 2 and 3 and is hidden when either is empty or
						// negative.
						switch (chat.isComMsg) {
						case 1:
							if (isSuccess) {
								ViewHolder myViewHolder = (ViewHolder) obj;
								chat.dataname = data.substring(data.lastIndexOf(File.separator) + 1);
								Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
								if (thumbnailImg != null) {
									myViewHolder.mm_viv_video.setImageBitmap(thumbnailImg);
								} else {
									myViewHolder.mm_viv_video.setImageResource(R.drawable.chat_not_load_or_upload);
								}
								if (!StringUtils.isNullOrEmpty(chat.videoInfo) && chat.videoInfo.contains(";")) {
									String[] tempVideoInfo = chat.videoInfo.split(";");
									if (tempVideoInfo.length > 4) {// 显示位置信息
										// 设置视频总时长
										int videoTime = Integer.valueOf(tempVideoInfo[1]);
										if (videoTime >= 10) {
											myViewHolder.tv_video_time.setText("00:" + videoTime);
										} else {
											myViewHolder.tv_video_time.setText("00:0" + videoTime);
										}
										if (StringUtils.isNullOrEmpty(tempVideoInfo[3]) || StringUtils.isNullOrEmpty(tempVideoInfo[2])
												|| (Double.valueOf(tempVideoInfo[3]) < 0) || (Double.valueOf(tempVideoInfo[2]) < 0)) {
											myViewHolder.tv_video_desrinfo.setVisibility(View.GONE);
										} else {
											myViewHolder.tv_video_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));
										}
									}
								}

							} else {
								chat.message = "fail";
							}
							chatDbManager.updateColum(chat._id, "dataname", chat.dataname);
							break;
						}
					}
				}, isComMsg, chat.message, viewHolder.tv_video_desrinfo, viewHolder.tv_video_time, chat.videoInfo,viewHolder,mApp.getUserInfo().cityname);
				viewHolder.mm_viv_video.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!hasSdcard()) {
							Utils.toast(mContext, "手机无SD卡,该功能无法使用");
							return;
						}

						Intent videoIntent = new Intent(mContext, ChatVideoPlayActivity.class);
						// Plays only when there is a file name and the download did not end as
						// "fail".
						if (!StringUtils.isNullOrEmpty(chat.dataname) && !chat.dataname.equals("fail")) {
							videoIntent.putExtra("videoFileName", chat.dataname);
							videoIntent.putExtra("videoInfo", chat.videoInfo);
							startActivity(videoIntent);
						}
					}
				});
			} else if ("toast".equals(chat.messagetype)) {
				viewHolder.ll_all_message.setVisibility(View.GONE);
				viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
				viewHolder.tv_sendtime.setText(chat.message);
			} 
			/** 语音类型 */
			else if ("voiceMessage".equals(chat.messagetype)) {
				viewHolder.ll_chat_list_voice.setVisibility(View.VISIBLE);
				viewHolder.pb_chat_list_voice.setVisibility(View.VISIBLE);
				viewHolder.tv_chat_list_voice_time.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);

				// The duration comes from the ";" fields: own rows hold "size;time;lat;lng", so
				// field 1; incoming rows hold the URL first, so field 2. "12;5;…" shows "5'' " and
				// "url;12;5;…" shows " 5''"; a bad string shows nothing.
				try {
					if (chat.isComMsg == 1) {
						viewHolder.tv_chat_list_voice_time.setText(" " + chat.msgContent.split(";")[2] + "''");
					} else {
						viewHolder.tv_chat_list_voice_time.setText(chat.msgContent.split(";")[1] + "'' ");
					}
				} catch (Exception e) {
					viewHolder.tv_chat_list_voice_time.setText("");
				}

				handle(position, viewHolder.pb_chat_list_voice, viewHolder.iv_fail, chat, viewHolder.ll_chat_list_voice, viewHolder.iv_chat_list_voice, viewHolder.ll_chat_list_voice_play);
				// 指令类型
			} else if ("handupvideo".equals(chat.command) || "repvideo".equals(chat.command) || "guiseChat".equals(chat.command)) {
				viewHolder.ll_list_chat_studio.setVisibility(View.VISIBLE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.pb_chat_list_voice.setVisibility(View.GONE);
				viewHolder.tv_chat_list_voice_time.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				if (!StringUtils.isNullOrEmpty(chat.message)) {
					if (chat.message.contains("拒绝")) {
						viewHolder.iv_chat_list_studio_icon.setImageResource(R.drawable.chat_list_studio_refuse);
						viewHolder.tv_chat_list_studio_wordinfo.setText("对方已拒绝");
					} else if (chat.message.contains("取消")) {
						viewHolder.iv_chat_list_studio_icon.setImageResource(R.drawable.chat_list_studio_over);
						if (isComMsg) {
							viewHolder.tv_chat_list_studio_wordinfo.setText("已取消");
						} else {
							viewHolder.tv_chat_list_studio_wordinfo.setText("对方已取消");
						}
					} else if (chat.message.contains("未接听")) {
						viewHolder.tv_chat_list_studio_wordinfo.setText("对方未接听");
					} else {
						viewHolder.iv_chat_list_studio_icon.setImageResource(R.drawable.chat_list_studio_over);
						viewHolder.tv_chat_list_studio_wordinfo.setText(chat.message);
					}
				}

				// 文字类型
			} else {
				viewHolder.tv_chatcontent.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.pb_chat_list_voice.setVisibility(View.GONE);
				viewHolder.tv_chat_list_voice_time.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setText(chat.message);
				// When the TextView holds a Spannable, its URL spans are rebuilt as MyURLSpan at
				// the same ranges, so a tapped link opens WebWindowActivity instead of the default
				// handler.
				CharSequence text = viewHolder.tv_chatcontent.getText();
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) viewHolder.tv_chatcontent.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					style.clearSpans();// should clear old spans
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					viewHolder.tv_chatcontent.setText(style);
				}
			}

			// 失败的点击事件
			if (isComMsg) {
				if ("2".equals(chat.falg)) {
					viewHolder.iv_fail.setVisibility(View.VISIBLE);
					viewHolder.iv_fail.setOnClickListener(new listenerFailed(viewHolder.iv_fail, position, chat));
				} else {
					viewHolder.iv_fail.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Per-row view cache stored as the convertView tag; it covers both layouts, so some fields
		 * stay null in the left layout.
		 */
		public class ViewHolder {
			public LinearLayout ll_all_message;
			public TextView tv_sendtime;
			public RoundImageView iv_head;
			public TextView tv_chatcontent;

			// 图片类型
			public MM_ImageView mmiv_img;
			public View ll_chat_img_pb;

			// 视频类型
			public MM_VideoImageView mm_viv_video;
			public View ll_chat_video_pb;
			public TextView tv_video_desrinfo;
			public TextView tv_video_time;

			public LinearLayout ll_chat_list_voice_play;
			public View rl_mm_img;
			public View rl_mm_video;
			// 工作室状态
			public View ll_list_chat_studio;
			public ImageView iv_chat_list_studio_icon;
			public TextView tv_chat_list_studio_wordinfo;
			public TextView tv_name;
			public ImageView iv_type;
			public ImageView iv_fail;
			// 语音的图标，时间
			public View ll_chat_list_voice;
			public TextView tv_chat_list_voice_time;
			public ProgressBar pb_chat_list_voice;
			public ImageView iv_chat_list_voice;
			// 记录左右气泡
			public boolean isComMsg = true;
		}

		/**
		 * Voice row behaviour. A tap plays own recordings from the local file; an incoming clip is
		 * first downloaded (URL from msgContent field 0) unless falg is "1". When bound, an own
		 * row with falg "0" uploads its file once, guarded by isSendVice.
		 */
		private void handle(final int position, final View bar, View fail, final Chat chat, View ll_chat_list_voice, final ImageView im, final LinearLayout ll) {
			im.setClickable(false);
			ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!hasSdcard()) {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
						return;
					}
					if (chat.isComMsg == 0) {
						if (voiceDecoder == null) {
							voiceDecoder = new VoiceDecoder(chat.dataname);
							voiceDecoder.startPlay();
						}
						switchPicture(im, Integer.valueOf(chat.msgContent.split(";")[1]), String.valueOf(chat._id), chat.dataname, 0);
					} else {
						// The download result is saved (falg "1" plus local path) so later taps
						// play the file directly; a failed download sets falg "2".
						if (!"1".equals(chat.falg)) {
							final FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {
								public void onPostBack(String data, boolean isSuccess, Object obj) {
									if (isSuccess) {
										chat.dataname = data;
										chat.falg = "1";
										chatDbManager.updateColum(chat._id, "falg", chat.falg);
										chatDbManager.updateColum(chat._id, "dataname", chat.dataname);
										if (voiceDecoder == null) {
											voiceDecoder = new VoiceDecoder(chat.dataname);
											voiceDecoder.startPlay();
										}
										int s = 0;
										try {
											s = Integer.valueOf(chat.msgContent.split(";")[2]);
										} catch (Exception e) {

										}
										switchPicture(im, s, String.valueOf(chat._id), chat.dataname, 1);
									} else {
										chat.falg = "2";
										chatDbManager.updateColum(chat._id, "falg", chat.falg);
										Toast.makeText(ChatActivity.this, "播放失败", 2000).show();
									}
								}
							});
							String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
							String cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
							filePostDown.execute(chat.msgContent.split(";")[0], cVoiceFilePath);
						} else {
							if (voiceDecoder == null) {
								voiceDecoder = new VoiceDecoder(chat.dataname);
								voiceDecoder.startPlay();
							}
							int s = 0;
							try {
								s = Integer.valueOf(chat.msgContent.split(";")[2]);
							} catch (Exception e) {
							}
							switchPicture(im, s, String.valueOf(chat._id), chat.dataname, 1);
						}
					}

				}
			});

			if (chat.isComMsg == 0) {
				if ("0".equals(chat.falg)) {

					bar.setVisibility(View.VISIBLE);
					// isSendVice stops repeated binds of the same row from starting a second
					// upload. It is cleared on failure so a retry can upload again.
					if (!chat.isSendVice) {
						chat.isSendVice = true;
						filePostUpload = new FilePostUpload(new FileBackDataI() {
							public void onPostBack(final String data, boolean isSuccess, Object obj) {
								bar.setVisibility(View.GONE);
								// On success message becomes "url;" plus the recording info, so
								// incoming readers find the URL in field 0 and the duration in
								// field 2; then the chat is sent.
								if (isSuccess) {
									chat.falg = "1";
									chat.isSendVice = true;
									chat.message = data + ";" + chat.videoInfo;
									chatDbManager.updateColum(chat._id, "falg", chat.falg);
									sendMessage(chat, position);
									chatDbManager.updateColum(chat._id, "message", chat.message);
								} else {
									chat.falg = "2";
									chat.isSendVice = false;
									handler.sendEmptyMessage(C_SEND_FAIL);
									chat.message = "fail";
									chatDbManager.updateColum(chat._id, "falg", chat.falg);
									fail.setVisibility(View.VISIBLE);
								}

							}
						}, AgentHttpClient.getHeadrs(), mApp.getUserInfo().cityname);
						// The upload base comes from the solvivo.server system property, falling
						// back to a built-in default.
						filePostUpload.execute(System.getProperty("solvivo.server", "http://upload.example") + "/http/ChatVideo", chat.dataname);
					}

				} else if ("1".equals(chat.falg)) {
					bar.setVisibility(View.GONE);
				} else if ("2".equals(chat.falg)) {
					bar.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
				}
			} else {
				bar.setVisibility(View.GONE);

			}
		}
		/**
		 * Retry for a failed own message, bound to one row. It only acts when isSend reports a
		 * connection.
		 */
		private class listenerFailed implements View.OnClickListener {
			private ImageView iv_fail;
			private int position;
			private Chat c;

			public listenerFailed(ImageView iv_fail, int position, Chat c) {
				this.iv_fail = iv_fail;
				this.position = position;
				this.c = c;
			}

			@Override
			public void onClick(View v) {
				if (isSend()) {
					iv_fail.setVisibility(View.GONE);
					c.falg = "0";
					// Media rows get an empty falg and voice rows falg "0" with the message
					// cleared, saved to the database, so the redraw below lets the row's view
					// upload again. Text is resent at once after its send state is reset.
					if ("img".equals(c.command)) {
						Utils.toast(mContext, "重新发送图片");
						c.falg = "";
						chatDbManager.updateColum(c._id, "falg", c.falg, 1);
					} else if ("video".equals(c.command)) {
						Utils.toast(mContext, "重新发送视频");
						c.falg = "";
						chatDbManager.updateColum(c._id, "falg", c.falg, 1);
					} else if ("voice".equals(c.command)) {
						Utils.toast(mContext, "重新发送语音");
						c.falg = "0";
						c.message = "";
						chatDbManager.updateColum(c._id, "falg", c.falg, 1);
						chatDbManager.updateColum(c._id, "message", c.message, 1);
					} else {
						Utils.toast(mContext, "重新发送");
						chatDbManager.upddateSendState(c.messagekey, "0");
						sendMessage(c, position);
					}

					list.set(position, c);
					adapter.update(list);
				}
			}

		}

	}

	/**
	 * 0 and 1 mirror the two values returned by getItemViewType.
	 */
	public interface IMsgViewType {

		int IMVT_COM_MSG = 0;

		int IMVT_TO_MSG = 1;
	}

	/**
	 * Counts down from 60 once per second while closeThreadTouch is true and no newer recording
	 * has started its own countdown. Values 5 to 0 post
	 * DONGHUA for the remaining-time popup; other values post SHENGYIN to animate the level. At 0
	 * the loop stops itself, so a recording lasts at most about 60 s.
	 */
	private class UpdateTimeThreadTouch implements Runnable {
		@Override
		public void run() {
			// Each run restarts at 60, so the first message posted is 59, which goes to SHENGYIN
			// and gives frame 59 % 5 = 4.
			iTouch = 60;
			while (closeThreadTouch && updateTimeThreadTouch == this) {
				iTouch--;
				Message newMessage = new Message();
				newMessage.what = DONGHUA;
				if (iTouch == 5) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 4) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 3) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 2) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 1) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 0) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
					closeThreadTouch = false;
				} else {
					newMessage.what = SHENGYIN;
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Identity token for the active countdown. Replacing it makes any older loop exit on its next
	 * check, hence volatile.
	 */
	private volatile UpdateTimeThreadTouch updateTimeThreadTouch;


	/**
	 * Link span that opens its URL in WebWindowActivity.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(ChatActivity.this, WebWindowActivity.class);
			intent.putExtra("url", mUrl);
			startActivity(intent);
		}
	}
	
	/**
	 * Shows a non-cancelable notice with one button. The button closes the dialog and leaves the
	 * screen, by finish() after a consult entry or by goBack() otherwise.
	 */
	private void showDialog(String content) {
		LinearLayout linearLayout = new LinearLayout(ChatActivity.this);
		TextView msg = new TextView(ChatActivity.this);
		msg.setText(content);
		msg.setTextSize(17);
		msg.setTextColor(Color.WHITE);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		msg.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.addView(msg);
		AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext);
		customBuilder.setView(linearLayout);
		customBuilder.setNeutralButton("我知道了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isFromBtConsult) {
							finish();
						} else
						goBack();
					}
				});
		AlertDialog dialog = customBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

}
