/*
 * Runs one conversation screen, one-to-one or group, where a non-empty group_id marks a group
 * chat. History is read from the local chat database on background threads in pages and handed to
 * the UI through handler, which feeds ChatMsgViewAdapter. Each outgoing message is built by
 * sendMessage(String, String, String) and inserted into the database. Text, card and house
 * messages go straight to TelviVel_ChatService.client; image, video and voice are sent from the
 * row-binding callbacks once their file is uploaded. Incoming messages arrive through an Observer
 * on the ChatManager message manager. The fields chat, list, group_id and the two handlers are
 * shared by every part, and switchChat rebuilds the screen from them on each onResume.
 */
package com.solvivo.telvivel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.solvivo.callback.PostBackCallback;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.telvivel.adapter.ChatContactAdapter;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.entity.ImChatGroupMember;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.fileoption.FilePostDown;
import com.solvivo.telvivel.fileoption.FilePostUpload;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.Distance;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.telvivel.widget.BottomPopWindow;
import com.solvivo.telvivel.widget.MM_ImageView;
import com.solvivo.telvivel.widget.MM_VideoImageView;
import com.solvivo.telvivel.widget.PopWindow;
import com.solvivo.telvivel.widget.PopWindow_5s;
import com.solvivo.telvivel.widget.SolvivoDialog;
import com.solvivo.telvivel.widget.SolvivoDialog.Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity implements OnItemClickListener {
	private LinearLayout.LayoutParams params;
	TextView tv_new_message;//箭头右侧的新消息数
	private EditText et_keywored;
	private GridView gv_message_type_more;
	private View btn_sub;
	/**
	 * Page counter for history loading. switchChat resets it to 0 and each C_CHAT_REQ raises it by
	 * one. At 0 a loaded page replaces list; above 0 it is put in front of list as older messages.
	 * Because it is static, every instance of this activity shares it.
	 */
	public static Integer PAGE_INDEX = 0;// 聊天记录分页页码
	public static boolean stopStatioRequest = false;
	ChatMsgViewAdapter adapter;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each code
	 * must stay distinct from the others.
	 */
	private final int CAPTURE = 200;
	private final int PICTURE = 201;
	private final int TAKE_VIDEO = 202;
	private final int PICK_VIDEO = 203;
	private final int MAX_VIDEO_SIZE = 5;//视频大小上限，单位M
	private final int BIG_PORTRAIT = 204;
	private final int SMALL_PORTRAIT = 205;
	private final int PICK_HOUSE = 206;
	private ChatDbManager chatDbManager;
	private PopupWindow mPopView, mPopViewTop;
	private Button btn_chat_list_voice_btn_word;
	/**
	 * group_id is the switch between group and one-to-one behaviour throughout the class:
	 * forGroupChat, switchChat, the header click and the row dialogs all test it for emptiness.
	 * The nickname fields come from the launching intent and are re-read by getChatFromIntent on
	 * each new intent.
	 */
	private String group_id, group_name, fromNickName, fromwhere, sendtowhere,
			nickName;
	View ll_call;
	View num_line;
	TextView tv_call_yiyuan;
	private String cardMsg;
	private UserInfo userInfo;
	private int lvheight;
	private ImageView iv_chat_list_word_voice;
	private ImChatGroupMember member;
	private LinearLayout ll_add;
	TextView tv_online,tv_head;
	View ll_header_left, ll_header_right, pop_pic_action;
	ImageView iv_hint;
	private ImageView iv_header;
	private ImageButton ib_chat_add;
	View pop_text_action, pop_top, pop_bottom, rl_bottom;
	View pop_bottom_add;
	private TextView mOpedTextView;
	ListView lv;
	ListView lv_pop_top, lv_pop_bottom;
	private View fl_chat_list_voice_btn;
	private View ll_chatting_word;
	/**
	 * Flags used with ll_call visibility. The keyboard layout listener sets ll_start_more after it
	 * acts, and a fling sets ll_list_more so the next layout pass leaves the view alone. Both
	 * listeners act only while have_num is true.
	 */
	private boolean ll_start_more = false, ll_list_more = false,
			have_num = false;
	private ImDbManager imDbManager;
	private GestureDetector mGesture = null;
	LinearLayout header_add_lin;
	TextView tv_addview;
	private String mostMsg;// 符合规则的信息
	private BottomPopWindow bottomPopWindow;
	Timer mTimerAddView;
	Timer mTimer;
	private MessageTypeMoreAdapter messageTypeMoreAdapter;
	private Observer observer;
	private ArrayList<MessageTypeMore> messageTypeMoreList;
	private ChangeUserInfoBroadCast changeUserInfoBroadCast;
	/**
	 * Type codes for the entries of the extra-functions grid. initMessageTypeMore builds its
	 * entries with these values, and onItemClick compares MessageTypeMore.type against them to
	 * pick an action.
	 */
	int SPEED_REPLY = 2, PIC = 3, VIDEO = 4, STUDIO = 5, SECOND_HAND_HOUSE = 6,
			RENT_HOUSE = 7;
	private int CASE = 8;
	private String shipinPath;
	int mScreenHeight;
	/**
	 * Set to 1 for the photo entry and 2 for the video entry before the bottom chooser opens.
	 * itemsOnClick reads it to decide whether a button opens the camera or picture picker, or the
	 * video recorder or video picker.
	 */
	private int flag;// 标记位，区分本次点击是否对相册和拍照操作
	private VoiceEncoder voiceEncoder;
	VoiceDecoder voiceDecoder;
	/**
	 * State of the current voice recording. cVoiceFilePath is set when recording starts after the
	 * press delay. viiceSize (KB) and voiceTime (seconds) are computed on release and become the
	 * first two fields of the voice info string.
	 */
	private String cVoiceFilePath = "";
	private int viiceSize = 0;
	private int voiceTime = 0;
	// 窗体的宽度
	int mScreenWidth;
	// 标识当前聊天窗口是否滑动到底部
	private boolean isAtBottom = true;
	// 标识草稿箱
	boolean isdraft = false;
	// 当前聊天对象
	Chat chat = new Chat();
	// 录音弹窗
	private PopWindow mPopWindow;
	// 录音剩余时间弹窗
	protected PopWindow_5s mPopWindow_5s;
	private PopupWindow mPopPicAction;
	private FilePostUpload filePostUpload;
	/**
	 * Message keys of outgoing voice messages whose upload is in flight. handle() runs on every
	 * bind of a row, so this list stops a second upload for the same message. The upload callback
	 * removes the key on success or failure.
	 */
	private final ArrayList<String> uploadingVoiceKeys = new ArrayList<String>();
	// 是否处于语音输入状态
	private boolean StateWordVoice = false;
	// 录音状态：0 按住时间过短，1 正常录音，2 上滑取消
	int state;
	protected int stop;
	/**
	 * The countdown thread and its runnable. UpdateTimeThreadTouch stops once it finds that
	 * updateTimeThreadTouch no longer points at itself, so a new press makes any older countdown
	 * end on its next tick.
	 */
	private Thread threadTouch;
	private volatile UpdateTimeThreadTouch updateTimeThreadTouch;
	// 录音剩余秒数
	int iTouch = 60;
	/**
	 * Keep-running flag for the recording countdown. It is set true when recording starts and
	 * false on finger release or when the countdown reaches 0. It is volatile because the
	 * countdown thread reads it while the UI thread writes it.
	 */
	volatile boolean closeThreadTouch = true;
	Integer isComMsg;
	// 上一次播放语音的图标及其消息方向
	ImageView lastImageView;
	/**
	 * Boxed Integer compared with == 0 in switchPicture, which unboxes it. switchPicture's else
	 * branch runs only while isStartVoice is true, and the first branch always sets this field
	 * before that flag, so it is non-null whenever it is read there.
	 */
	Integer lastIsComMsg;
	// 正在播放的语音标识
	private String touchId = "";
	boolean isStartVoice = false;
	// 语音播放动画的下一帧
	private int voicePlayFrame = 0;
	// 语音播放剩余秒数
	private int voiceRemainTime = 0;
	// 正在播放的语音消息方向
	private int playingIsComMsg = 0;
	private final String localTempImgDir = "/Solvivo_home/cache/pic_cache";
	private final String localTempImgFileName = "TempImg.jpg";
	/**
	 * what codes for handler. Each one is sent from a background thread, a timer or a network
	 * reply and handled on the UI thread. The sending sites and the cases in handleMessage must
	 * agree on these numbers.
	 */
	public static final int C_POP_BOTTOM = 0;
	public static final int C_POP_TOP = 1;
	public static final int C_POP_TOP_FAIL = 2;
	public static final int C_CHAT_REQ = 3;
	public static final int C_CHAT_REQ_FAIL = 4;
	public static final int C_GET_NEW_MESSAGE = 5;
	public static final int C_GET_NEW_MESSAGE_FAIL = 6;
	public static final int IV_CHAT_PIC = 1;
	public static final int IV_CHAT_RECORD_VIDEO = 2;
	// 发消息失败的标识
	public static final int C_SEND_FAIL = 7;
	// 添加为好友成功
	public static final int C_ADD_FRIEND_SUCCESS = 8;
	// 添加为好友失败
	public static final int C_ADD_FRIEND_FAILED = 9;
	// 添加好友到上限
	public static final int C_ADD_FRIEND_BEYOND = 10;
	// 录音倒计时
	public static final int DONGHUA = 10000;
	// 录音动画
	public static final int SHENGYIN = 10001;
	/**
	 * Sent by the 15-second timer in viewNewMessage to hide the new-message banner.
	 */
	public static final int ADDVIEW_GONE = 10002;
	/**
	 * Carries a parsed online-state reply from getonlinestateStart to the UI thread, where
	 * tv_online is updated.
	 */
	public static final int ONLINE_STATE = 10003;
	// 非IM消息发送失败
	public static final int C_NOT_IM_SEND_FAIL = 11;

	/**
	 * The order matters here. initViews must run before registerListener and getChatFromIntent,
	 * because both use views such as et_keywored, where a draft's text is placed. The observer is
	 * registered before the intent is read so that no incoming message is missed. The broadcast
	 * receiver is registered last and removed in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telvivel_chat);
		userInfo = ChatInit.getUserInfo();
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}
		initViews();
		registerListener();
		// Routes messages produced outside this screen. A NOT_IM_SEND_ERROR_MSG command only
		// triggers a redraw. A message whose user_key equals the open conversation's is appended
		// through refresh(Chat). Any other message shows the sliding banner through
		// viewNewMessage.
		observer = new Observer() {// 观察chat页面之外的消息通知
					@Override
					public void update(Observable observable, Object data) {
						Chat tempChat = (Chat) data;
						if ("NOT_IM_SEND_ERROR_MSG".equals(tempChat.command)) {
							handler.sendEmptyMessage(C_NOT_IM_SEND_FAIL);
						}else if (tempChat != null
								&& StringUtils.equals(chat.user_key,
										tempChat.user_key)) {
							refresh((Chat) data);
						} else {
							viewNewMessage((Chat) data);
						}
					}
				};

		// Paired with deleteObserver in onDestroy. Without that removal the manager would keep
		// this activity reachable and keep calling into a finished screen.
		ChatManager.getInstance().getChatMsgManager().addObserver(observer);
		showChatpop();
		Intent intent = getIntent();
		getChatFromIntent(intent);
		// Records that the screen was opened from the refresh action, which onNewIntent also
		// checks.
		if ("com.solvivo.intent.chat.refreshs".equals(getIntent().getAction())) {
			isFromNotifc = true;

		}
		// 注册广播
		registerBroadcast();
	}

	/**
	 * Runs when an intent is delivered to an existing instance. For the refresh action the message
	 * extra is read here, and getChatFromIntent then reads every extra again. onResume follows and
	 * calls switchChat, which reloads the list for the new chat. getIntent() still returns the
	 * launching intent, because setIntent is not called.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		FilePostDown.currentChatActivity = this;
		if ("com.solvivo.intent.chat.refreshs".equals(intent.getAction())) {
			isFromNotifc = true;
			chat = (Chat) intent.getSerializableExtra("message");
		}
		getChatFromIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Each time the screen returns to the foreground the title, history list and extra-functions
	 * grid are rebuilt from the current chat. A conversation chosen while the activity was paused
	 * is therefore shown in full.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FilePostDown.currentChatActivity = this;

		ll_header_right.setVisibility(View.VISIBLE);

		/* 标题赋值 */
		switchChat();

		/* 初始化功能 */
		initMessageTypeMore();
	}

	/**
	 * Popup sizes are derived from the screen width. With a width of 1080 px, the recording popup
	 * is 540 × 486 px and the last-five-seconds popup is 540 × 108 px. The quick-reply texts are
	 * split on '|' on a worker thread, and C_POP_BOTTOM then builds their adapter on the UI
	 * thread.
	 */
	private void showChatpop() {
		// 初始化录音弹窗和快捷回复
		WindowManager wwm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int w = wwm.getDefaultDisplay().getWidth();
		mPopWindow = new PopWindow(this, null, w / 2, w / 2 - w / 20);
		mPopWindow_5s = new PopWindow_5s(this, null, w / 2, w / 10);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] speedContents = "您好，现在方便么？|可以留下您的联系方式么？|我等的花儿都谢了|改日再聊吧，拜拜喽~~|看看肿么样？"
						.split("\\|");
				for (String sc : speedContents) {
					list_bottom.add(sc);
				}
				handler.sendEmptyMessage(C_POP_BOTTOM);
			}
		}).start();
	}
	/**
	 * Rebuilds the conversation identity from the intent extras. It runs on create and on every
	 * new intent, and overwrites chat, group_id and member each time.
	 */
	private void getChatFromIntent(Intent intent){
		fromNickName = intent.getStringExtra("nickname");
		fromwhere = intent.getStringExtra("fromwhere");
		sendtowhere = intent.getStringExtra("sendtowhere");
		group_id = intent.getStringExtra("group_id");
		group_name = intent.getStringExtra("group_name");
		cardMsg = intent.getStringExtra("card");
		chat = (Chat) intent.getSerializableExtra("message");
		member = (ImChatGroupMember) intent.getSerializableExtra("member");
		// A draft conversation puts its saved text back in the input. isdraft makes saveDraft
		// store a row on exit even if the user empties the field.
		if (chat != null && chat.isdraft != 0) {
			// 标识为草稿箱，用于推出时的保存
			isdraft = true;
			et_keywored.setText(chat.message + "");
		}
		// 赋值聊天的基础数据
		if (chat == null) {
			chat = new Chat();
			chat.form = intent.getStringExtra("form");
			if (chat.form == null) {
				chat.form = "";
			}
			chat.username = ChatInit.getImusername();
			// user_key names the conversation in the database. For example, own username "a" with
			// partner "b" gives "a_bchat_". In a group, the group id takes the partner's place,
			// and houseid records the group.
			if (StringUtils.isNullOrEmpty(group_id)) {
				chat.user_key = chat.username + "_" + chat.form + "chat_";
			} else {
				// 群聊需要指定房间号
				chat.user_key = ChatInit.getImusername() + "_"
						+ group_id + "chat_";
				chat.houseid = group_id;
			}
			chat.tousername = chat.form;// 群聊：房间号
		} else if ("group_chat".equals(chat.command) || "group_img".equals(chat.command)
				|| "group_voice".equals(chat.command) || "group_video".equals(chat.command) 
				|| "card".equals(chat.command) || "group_card".equals(chat.command)
				|| "group_house".equals(chat.command) || "batchInvite_ret".equals(chat.command)
				|| "batchInviteCreate_ret".equals(chat.command)
				|| "kick_ret".equals(chat.command) || "deletegroup_ret".equals(chat.command)
				|| "exitgroup_ret".equals(chat.command) || "modifygroup_ret".equals(chat.command)) {
			// When the message opened is a group or card message, or a group-event notice, its
			// houseid becomes the group id, so the screen switches to group mode.
			group_id = chat.houseid;
		}
	}
	/**
	 * Stores the dialog in the shared dialog field, which switchChat also dismisses before it
	 * shows the card dialog. A null or empty title falls back to the default prompt title.
	 */
	public void showDialog_1btn(String title, String message){
		Builder builder = new Builder(this);
		dialog = builder.setTitle((StringUtils.isNullOrEmpty(title)) ? "提示" : title).setMessage(message)
				.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	private Dialog dialog;
	/**
	 * Each branch turns a picker or camera result into a message through sendMessage(String,
	 * String, String). A result that is not RESULT_OK goes straight to super and produces nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case CAPTURE: {
			// The camera wrote to the fixed temp file that itemsOnClick passed as EXTRA_OUTPUT.
			// Only an EXIF orientation of "6" leads to a 90-degree rotation; every other value
			// keeps the image as decoded.
			File f = new File(Environment.getExternalStorageDirectory()
					+ "//Solvivo_home/cache/pic_cache/TempImg.jpg");
			String imgPath_CAPTURE = Environment.getExternalStorageDirectory()
					+ "//Solvivo_home/cache/pic_cache/TempImg.jpg";
			try {

				Matrix matrix = null;
				try {
					ExifInterface exifInterface = null;
					exifInterface = new ExifInterface(
							Environment.getExternalStorageDirectory()
									+ "//Solvivo_home/cache/pic_cache/TempImg.jpg");
					String imgOrientation = exifInterface
							.getAttribute(ExifInterface.TAG_ORIENTATION);

					if ("6".equals(imgOrientation)) {
						matrix = new Matrix();
						matrix.setRotate(90);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Two-pass decode. The first pass reads only the bounds, so computeSampleSize can
				// choose inSampleSize from them before the real decode allocates the full bitmap.
				final Options opts = new Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath_CAPTURE, opts);
				opts.inSampleSize = ChatFileCacheManager.getInstance()
						.computeSampleSize(opts, -1, 307200);
				opts.inJustDecodeBounds = false;
				Bitmap bitmap_CAPTURE = BitmapFactory.decodeFile(
						imgPath_CAPTURE, opts);

				if (matrix != null && bitmap_CAPTURE != null) {
					Bitmap newBitmap = Bitmap.createBitmap(bitmap_CAPTURE, 0,
							0, bitmap_CAPTURE.getWidth(),
							bitmap_CAPTURE.getHeight(), matrix, true);
					// createBitmap may hand back the source bitmap itself. The old bitmap is
					// recycled only when a new one was made, because recycling the returned bitmap
					// would leave nothing to compress.
					if (bitmap_CAPTURE != newBitmap) {
						bitmap_CAPTURE.recycle();
						bitmap_CAPTURE = newBitmap;
					}

				}

				// The image is re-encoded as JPEG at quality 90 under a new name from the cache
				// manager. If writing fails the method returns without sending. Otherwise
				// sendMessage only inserts the row; the upload and send happen when the row binds
				// in dealImg.
				String imgName = ChatFileCacheManager.getInstance()
						.createImgFile();
				String imgFilePath = ChatFileCacheManager.getInstance()
						.getSmallImgPath() + File.separator + imgName;
				if (!StringUtils.isNullOrEmpty(imgName)) {
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(imgFilePath);
						try {
							if (bitmap_CAPTURE != null) {
								bitmap_CAPTURE.compress(
										Bitmap.CompressFormat.JPEG, 90, fos);
							}
							fos.flush();
						} finally {
							fos.close();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						return;
					}

					sendMessage("", "img", imgFilePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
		case SMALL_PORTRAIT: {
			// Runs only in a group. It rebuilds chat from getIntent(), the intent that launched
			// the activity, and refreshes nickName from the contact or group table. Any exception
			// from those lookups is ignored, and nickName keeps its earlier value.
			if (!StringUtils.isNullOrEmpty(group_id)) {
				Intent intent = getIntent();
				group_id = intent.getStringExtra("group_id");
				group_name = intent.getStringExtra("group_name");
				chat = (Chat) intent.getSerializableExtra("message");
				if (chat == null) {
					chat = new Chat();
					chat.form = intent.getStringExtra("form");
					chat.username = ChatInit.getImusername();
					if (StringUtils.isNullOrEmpty(group_id)) {
						chat.user_key = chat.username + "_" + chat.form
								+ "chat_";
					} else {
						// 群聊需要指定房间号
						chat.user_key = ChatInit.getImusername()
								+ "_" + group_id + "chat_";
						chat.houseid = group_id;
					}
					chat.tousername = chat.form;// 群聊：房间号
				}
				try {
					if (StringUtils.isNullOrEmpty(group_id)) {
						nickName = "";
						if (StringUtils.isNullOrEmpty(nickName)) {
							ImContact c = imDbManager.getAllContact(chat.tousername);
							nickName = c.nickname;
						}
					} else {
						ImChatGroup c = imDbManager.getChatGroupByID(group_id);
						nickName = c.name;
					}
				} catch (Exception e) {
				}

			}
			break;
		}
		case PICTURE: {// 图片选择返回
			// Each selected path goes through the same rotate, resample, re-encode and send steps
			// as a camera capture. A failed write returns at once, so the later images in the same
			// selection are not sent.
			ArrayList<String> files = data.getStringArrayListExtra("imagePaths");
			for (String imgPath : files) {

				try {
					File f = new File(imgPath);
					// A missing file or one under 10 bytes is skipped; the remaining selected
					// images are still sent.
					if (!f.exists() || f.length() < 10) {
						continue;
					}
				} catch (Exception e) {
					return;
				}
				Matrix matrix = null;
				ExifInterface exifInterface;
				try {
					exifInterface = new ExifInterface(imgPath);
					String imgOrientation = exifInterface
							.getAttribute(ExifInterface.TAG_ORIENTATION);

					if ("6".equals(imgOrientation)) {
						matrix = new Matrix();
						matrix.setRotate(90);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				Options opts = new Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath, opts);
				opts.inSampleSize = ChatFileCacheManager.getInstance()
						.computeSampleSize(opts, -1, 307200);
				opts.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);

				if (matrix != null && bitmap != null) {
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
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
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(imgFilePath);
						try {
							if (bitmap != null) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
										fos);
							}
							fos.flush();
						} finally {
							fos.close();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						return;
					}
					sendMessage("", "img", imgFilePath);
				}
			}

			break;
		}
		case TAKE_VIDEO: {
			// Builds the video info string "size;time;lat;lng;area". For example, 2048, 12, 30.5,
			// 114.3 and "X" give "2048;12;30.5;114.3;X". If the size or the time is 0, both are
			// left out, so the string starts with the latitude. Coordinates default to -1 when the
			// recorder gives none.
			long videoSize = 0;
			long videoTime = 0;
			double lan = -1;
			double lng = -1;
			String shotArea = "";

			Bundle extras = data.getExtras();
			// 视频路径
			String videoFile = extras.getString("videoFile");
			StringBuffer sbuffer = new StringBuffer();
			// 视频大小
			videoSize = extras.getInt("videoSize");
			// 视频时长
			videoTime = extras.getInt("videoTime");
			// 判断数据是否正确
			if (videoSize == 0 || videoTime == 0) {
				UtilsLog.e(TAG, "录制视频，返回数据出现问题");
			} else {
				sbuffer.append(videoSize);
				sbuffer.append(";");
				sbuffer.append(videoTime);
				sbuffer.append(";");
			}
			lan = extras.getDouble("lan", -1);
			lng = extras.getDouble("lng", -1);
			shotArea = extras.getString("positionInfo");
			sbuffer.append(lan);
			sbuffer.append(";");
			sbuffer.append(lng);
			sbuffer.append(";");
			sbuffer.append(shotArea);
			if (!StringUtils.isNullOrEmpty(videoFile)) {
				sendMessage(sbuffer.toString(), "video", videoFile);
			}
			break;
		}
		case PICK_VIDEO: {
			File file = null;

			long pick_videoSize = 0;
			// 视频时长
			long pick_videoTime = 0;
			String pick_lan = "-1";
			String pick_lng = "-1";
			String pick_shotArea = "";

			StringBuffer pickSbuffer = new StringBuffer();
			Uri videoUri = data.getData();
			// In this branch the size is the file length in KB and the time stays 0, so the size
			// and time are left out of the info string. The limit test divides by 1024 again: a 6
			// MB file gives 6144 KB, then 6, which is over 5 and rejected.
			if (videoUri.toString().indexOf("file://") > -1) {// file系统路径
				shipinPath = videoUri.toString().replace("file://", "");
				file = new File(shipinPath);
				pick_videoSize = (int) file.length() / 1024;
				if (!shipinPath.contains(".mp4")) {// 选取视频格式不匹配
					Utils.toast(mContext, "不支持这种视频格式，您可以去录制一段");
					shipinPath = "";
					return;
				} else {// 选取视频格式匹配
					if (pick_videoSize / 1024 > 5) {// 视频大小超过限制
						Utils.toast(mContext, "该视频过大，仅支持20M以内的视频，您可以去录制一段");
						shipinPath = "";
						return;
					}
				}
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // 4.4.0之前
				// The projection's column order sets the indexes read below: 1 is the path, 2 the
				// size in bytes, 3 the duration in milliseconds.
				final String[] CALL_LOG_PROJECTION = new String[] {
						MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };
				ContentResolver contentResolver = getContentResolver();
				Cursor cursor = contentResolver.query(videoUri,
						CALL_LOG_PROJECTION, null, null, null);
				cursor.moveToFirst();
				shipinPath = cursor.getString(1);// 视频的绝对路径
				if (!shipinPath.contains(".mp4")) {// 选取视频格式不匹配
					shipinPath = "";
					Utils.toast(mContext, "不支持这种视频格式，您可以去录制一段");
					cursor.close();
					break;
				} else {
					pick_videoSize = Integer.valueOf(cursor.getString(2)) / 1024;
					if (pick_videoSize / 1024 > 5) {// 视频大小超过限制
						Utils.toast(mContext, "该视频过大，仅支持20M以内的视频，您可以去录制一段");
						shipinPath = "";
						cursor.close();
						break;
					} else {
						pick_videoTime = -1;
						try {
							long sourceVideoPickTime = Long.valueOf(cursor
									.getString(3));
							// The duration is converted from milliseconds to whole seconds, and
							// anything under a second counts as 1. For example, 800 ms gives 0,
							// which becomes 1, and 12,500 ms gives 12.
							if (sourceVideoPickTime / 1000 > 0) {
								pick_videoTime = sourceVideoPickTime / 1000;
							} else {
								pick_videoTime = 1;
							}
						} catch (Exception e) {
							pick_videoSize = -1;
						}
						cursor.close();
					}
				}

			} else {// 4.4.0之后
				// FileUtils.getPath returns "path;size;duration" here. This size is compared after
				// dividing by 1024 twice and is written to the info string as received, while the
				// other two branches write KB.
				String pathSizeTime = FileUtils.getPath(this, videoUri);
				shipinPath = pathSizeTime.split(";")[0];
				pick_videoSize = Integer.valueOf(pathSizeTime.split(";")[1]);
				int sourceVideoPickTime = Integer.valueOf(pathSizeTime
						.split(";")[2]);
				if (sourceVideoPickTime / 1000 > 0) {
					pick_videoTime = sourceVideoPickTime / 1000;
				} else {
					pick_videoTime = 1;
				}
				if (pick_videoSize / 1024 / 1024 > 5) {// 视频大小超过限制
					Utils.toast(mContext, "该视频过大，仅支持20M以内的视频，您可以去录制一段");
					shipinPath = "";
					break;
				}

			}
			// A zero size or time leaves the first two fields out of the info string, as in
			// TAKE_VIDEO.
			if (pick_videoSize == 0 || pick_videoTime == 0) {
				UtilsLog.e(TAG, "选择视频出现问题！");

			} else {
				pickSbuffer.append(pick_videoSize);
				pickSbuffer.append(";");
				pickSbuffer.append(pick_videoTime);
				pickSbuffer.append(";");
			}

			pickSbuffer.append(pick_lan);
			pickSbuffer.append(";");
			pickSbuffer.append(pick_lng);
			pickSbuffer.append(";");
			pickSbuffer.append(pick_shotArea);
			if (!StringUtils.isNullOrEmpty(shipinPath)) {
				sendMessage(pickSbuffer.toString(), "video", shipinPath);
			}
			break;
		}
		case PICK_HOUSE: {
			// The house picker returns exactly two strings: free text first, house info second.
			// Each is sent only if non-empty, and the text goes first, so it is inserted and shown
			// above the house card.
			String[] houseMsg = data.getStringArrayExtra("msgContent");
			if (houseMsg != null && houseMsg.length == 2) { // 第一个值存文本消息，第二个值存房源信息
				if (!StringUtils.isNullOrEmpty(houseMsg[0])) {
					sendMessage(houseMsg[0], "chat", null);
				}
				if (!StringUtils.isNullOrEmpty(houseMsg[1])) {
					sendMessage(houseMsg[1], "house", null);
				}
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The new-message banner is inflated on its own and added to rl_chat below the title bar, with
	 * header_add as its id. viewNewMessage later fills, animates and hides it.
	 */
	private void initViews() {
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getWidth();
		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right = findViewById(R.id.ll_header_right);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_new_message = (TextView) findViewById(R.id.tv_new_message);
		rl_bottom = findViewById(R.id.rl_bottom);
		et_keywored = (EditText) findViewById(R.id.et_keywored);
		btn_sub = findViewById(R.id.btn_sub);
		lv = (ListView) findViewById(R.id.lv);

		pop_top = LayoutInflater.from(ChatActivity.this).inflate(
				R.layout.telvivel_chat_pop_top, null);
		pop_top.setPadding(0, 0, 0, 0);
		lv_pop_top = (ListView) pop_top.findViewById(R.id.lv_pop_top);
		pop_bottom = LayoutInflater.from(ChatActivity.this).inflate(
				R.layout.telvivel_chat_pop_bottom, null);
		pop_bottom.setPadding(0, 0, 0, 0);
		lv_pop_bottom = (ListView) pop_bottom.findViewById(R.id.lv_pop);
		pop_pic_action = LayoutInflater.from(ChatActivity.this).inflate(
				R.layout.telvivel_chat_pic_pop, null);
		pop_text_action = LayoutInflater.from(ChatActivity.this).inflate(
				R.layout.telvivel_chat_text_pop, null);
		mOpedTextView = (TextView) pop_text_action
				.findViewById(R.id.telvivel_chat_text_op);

		gv_message_type_more = (GridView) findViewById(R.id.gv_message_type_more); // 聊天下方功能扩展
		gv_message_type_more.setVisibility(View.GONE);
		ib_chat_add = (ImageButton) findViewById(R.id.ib_chat_add);
		fl_chat_list_voice_btn = findViewById(R.id.fl_chat_list_voice_btn);
		iv_chat_list_word_voice = (ImageView) findViewById(R.id.iv_chat_list_word_voice);
		ll_chatting_word = findViewById(R.id.ll_chatting_word);
		btn_chat_list_voice_btn_word = (Button) findViewById(R.id.btn_chat_list_voice_btn_word);
		mGesture = new GestureDetector(this, new GestureListener());
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		num_line = findViewById(R.id.num_line);
		tv_call_yiyuan = (TextView) findViewById(R.id.tv_call_yiyuan);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		tv_online = (TextView) findViewById(R.id.tv_online);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		RelativeLayout rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.telvivel_header_add, null);
		header_add_lin = (LinearLayout) view.findViewById(R.id.header_add_lin);
		tv_addview = (TextView) view.findViewById(R.id.tv_addview);
		view.setId(R.id.header_add);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.rl_head);
		rl_chat.addView(view, params);

	}

	/**
	 * On every finger-down anywhere in the window, the keyboard is hidden if the touch falls
	 * inside the message list. The event is still passed on, so the list scrolls and taps as
	 * usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = lv;
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the list's bounds in window coordinates, with strict
	 * inequalities, so a touch exactly on an edge counts as outside. For example, a list at top
	 * 200 px and 1000 px tall catches y = 500 but not y = 200 or y = 1200.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof ListView)) {
			int[] leftTop = { 0, 0 };
			// 获取列表当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是列表区域，需要隐藏软键盘
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * A null token means the view is not attached to a window, and nothing is done.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Wires every input control. All plain clicks share onClicker, which switches on the view id.
	 * Long-pressing the input opens the paste popup. The voice button, the list and the input's
	 * layout each get their own listener.
	 */
	private void registerListener() {
		et_keywored.addTextChangedListener(new TextListener());// 输入长度限制
		et_keywored.setOnClickListener(onClicker);
		et_keywored.setOnLongClickListener(mOnLongClickListener);
		ll_header_left.setOnClickListener(onClicker);
		ll_header_right.setOnClickListener(onClicker);
		btn_sub.setOnClickListener(onClicker);
		iv_header.setOnClickListener(onClicker);
		ib_chat_add.setOnClickListener(onClicker);
		iv_chat_list_word_voice.setOnClickListener(onClicker);
		gv_message_type_more.setOnItemClickListener(this);
		header_add_lin.setOnClickListener(onClicker);
		// Press-and-hold recording. On press, recording is scheduled 600 ms later and starts only
		// if the finger is still down. On release the recording stops, and it is sent only if
		// state is still 1. Sliding up sets state to 2, which cancels it.
		btn_chat_list_voice_btn_word
				.setOnTouchListener(new OnTouchListener() {
					long tdown = 0l;
					long tup;

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						trackEvent("语音-按住说话");
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							btn_chat_list_voice_btn_word
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.telvivel_im_anzhu_y));
							// longTouch is re-armed on every press. A release within 900 ms clears
							// it, so a delayed start still pending for that press does nothing.
							longTouch = true;
							Y1 = event.getY();
							tdown = System.currentTimeMillis();
							// Delayed start of the recording. It shows the recording popup, starts
							// a fresh countdown thread, and creates a new voice file whose path is
							// kept in cVoiceFilePath for the send on release.
							new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									if (longTouch) {
										closeThreadTouch = true;
										mPopWindow
												.showAtLocation(
														getWindow().getDecorView(),
														Gravity.CENTER, 0, 0);
										state = 1;// 正常录音
										updateTimeThreadTouch = new UpdateTimeThreadTouch();
										threadTouch = new Thread();
										threadTouch = new Thread(
												updateTimeThreadTouch);
										threadTouch.start();
										String cVoiceName = ChatFileCacheManager
												.getInstance()
												.createVoiceFile();
										cVoiceFilePath = ChatFileCacheManager
												.getInstance().getVoicePath()
												+ File.separator
												+ cVoiceName;
										voiceEncoder = new VoiceEncoder(
												cVoiceFilePath);
										voiceEncoder.startRecord();
									}
									return true;
								}
							}).sendEmptyMessageDelayed(0, 600);
							break;
						case MotionEvent.ACTION_UP:
							// Stopping the countdown and the encoder comes first, so the file is
							// complete before its length is read below.
							closeThreadTouch = false;
							threadTouch = null;
							if (voiceEncoder != null) {
								voiceEncoder.stopRecord();
							}
							Y2 = event.getY();
							tup = System.currentTimeMillis();
							// Presses shorter than 900 ms count as too short and are not sent. A
							// press released between 600 and 900 ms has already started recording,
							// but it is discarded as well. The hint popup is shown and then closed
							// 800 ms later.
							if (tup - tdown < 900) {
								longTouch = false;
								PopWindow.changeImg();
								state = 0;// 按住时间过短
								if (!mPopWindow.isShowing()) {
									mPopWindow
											.showAtLocation(
													getWindow().getDecorView(),
													Gravity.CENTER, 0, 0);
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
								}).sendEmptyMessageDelayed(0, 800);
							} else {
								if (state == 1) {
									// The duration runs from finger-down to finger-up, including
									// the 600 ms before recording began. For example, a 3.5-second
									// hold gives 3. The info string is "sizeKB;seconds;x;y", such
									// as "6;3;x;y", so seconds are field 1 on the sender's side.
									voiceTime = (int) (((tup - tdown) / 1000));
									File f = new File(cVoiceFilePath);
									viiceSize = (int) (f.length() / 1024);
									StringBuffer sbuffer = new StringBuffer();
									sbuffer.append(viiceSize);
									sbuffer.append(";");
									sbuffer.append(voiceTime);
									sbuffer.append(";");
									String lan = ChatInit.getX();
									String lng = ChatInit.getY();
									sbuffer.append(lan);
									sbuffer.append(";");
									sbuffer.append(lng);
									sendMessage(sbuffer.toString(), "voice",
											cVoiceFilePath);
								}
								if (mPopWindow_5s != null) {
									mPopWindow_5s.dismiss();
									mPopWindow_5s.tv_last_time
											.setText("剩余说话时间5s");
								}
								mPopWindow.dismiss();
								PopWindow.changeImg1();
								state = 1;
							}
							btn_chat_list_voice_btn_word
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.telvivel_im_anzhu_n));
							break;
						case MotionEvent.ACTION_MOVE:
							Y2 = event.getY();
							// Sliding up more than 2.5 times the button's height switches to
							// cancel. For example, a 48 px button needs more than 120 px of upward
							// travel. Moving back below that restores normal recording and its
							// icon.
							if ((Y1 - Y2) > v.getHeight() * 2.5) {
								PopWindow.changeImg2();
								state = 2;// 上滑取消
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

		// List touches go to mGesture, whose listener toggles ll_call on vertical flings.
		lv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGesture.onTouchEvent(event);
			}
		});
		// The input's layout changes when the keyboard opens or closes, and the list's height
		// shows which happened. A list shorter than last time is treated as keyboard-open: ll_call
		// is hidden and the view jumps to the newest message. A taller list shows ll_call again.
		// lvheight is 0 on the first pass, so that pass only records the height.
		et_keywored.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Example: the list goes from 1200 px to 700 px. The first branch hides
						// ll_call and sets ll_start_more. The next pass matches neither branch, so
						// both flags are cleared.
						if (!ll_list_more && !ll_start_more && lvheight != 0
								&& lv.getHeight() < lvheight && have_num) {
							ll_call.setVisibility(View.GONE);
							ll_start_more = true;
						} else if (!ll_list_more && !ll_start_more
								&& lvheight != 0 && lv.getHeight() > lvheight
								&& have_num) {
							ll_call.setVisibility(View.VISIBLE);
							ll_start_more = true;
						} else {
							ll_start_more = false;
							ll_list_more = false;
						}
						// This scroll does not depend on have_num. Any shrink of the list keeps
						// the newest message in view above the keyboard.
						if (lv.getHeight() < lvheight) {
							int position = list.size() - 1;
							lv.setSelection(position);
						}
						lvheight = lv.getHeight();
					}
				});

	}

	OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			showPasteTextActionPop(v);
			return true;
		}
	};
	private PopupWindow mPastePopTextAction;
	private PopupWindow mCopyPopTextAction;
	private ClipboardManager mTextClipboardManager = null;

	/**
	 * Places a 200 × 120 px popup just above the input. The y offset is -(view height + 120 + 2),
	 * which puts the popup's bottom 2 px above the view's top. pop_text_action is shared with the
	 * copy popup, so its label and click listener are replaced on each show.
	 */
	protected void showPasteTextActionPop(View view) {
		mTextClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mOpedTextView.setText("粘贴");
		mPastePopTextAction = new PopupWindow(pop_text_action, 200, 120, true);
		mPastePopTextAction.setBackgroundDrawable(new ColorDrawable(0));
		mPastePopTextAction.setOutsideTouchable(true);
		int distance = 2;
		int xPos = 10 - mPastePopTextAction.getWidth() / 2;
		int yPos = view.getHeight() + mPastePopTextAction.getHeight()
				+ distance;
		mPastePopTextAction.showAsDropDown(view, xPos, -yPos);
		mPastePopTextAction.update();
		LinearLayout pasteTextLayout = (LinearLayout) pop_text_action
				.findViewById(R.id.telvivel_chat_pop_text_op);
		pasteTextLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPastePopTextAction.dismiss();
				// Pasting needs a primary clip of type text/plain whose first item has text. The
				// pasted text replaces the whole input rather than being inserted at the cursor.
				if (!mTextClipboardManager.hasPrimaryClip()) {
					Utils.toast(ChatActivity.this, "剪贴板中无数据", 0);
				} else {
					ClipDescription description = mTextClipboardManager
							.getPrimaryClipDescription();
					if (!description.hasMimeType("text/plain")) {
						Utils.toast(ChatActivity.this, "抱歉，您粘贴的不是文本信息",
								0);
					} else {
						ClipData clipData = mTextClipboardManager
								.getPrimaryClip();
						ClipData.Item clipItem = clipData.getItemAt(0);
						if (clipItem.getText() == null) {
							Utils.toast(ChatActivity.this, "剪贴板中无内容", 0);
						} else {
							et_keywored.setText(clipItem.getText());
						}
					}
				}
			}
		});
	}

	/**
	 * Vertical flings over the list show or hide ll_call. Both methods return false, so the list
	 * still scrolls normally.
	 */
	class GestureListener extends
			android.view.GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
				// Distances are in pixels and velocity in pixels per second. An upward fling of
				// more than 25 px faster than 90 px/s shows ll_call, and the same fling downward
				// hides it. Any exception, for example from a null start event, is caught and the
				// fling is ignored.
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE_Y
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
						&& have_num) {
					ll_list_more = true;
					ll_call.setVisibility(View.VISIBLE);
				}
				if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE_Y
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
						&& have_num) {
					ll_list_more = true;
					ll_call.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * 刷新标题名称和群人数
	 */
	public void refreshQunNameNum() {
		// Only the kick, rename and exit notices change the group's name or member count, so only
		// they reload the title. A name longer than 5 characters is cut: "ABCDEFG" with count 12
		// becomes "ABCDE…(12人)". Without a count, up to 11 characters are shown before "...".
		if ("kick_ret".equals(chat.command)
				|| "modifygroup_ret".equals(chat.command)
				|| "exitgroup_ret".equals(chat.command)) {
			try {
				ImChatGroup chatGroup = imDbManager.getChatGroupByID(group_id);
				if (chatGroup != null) {
					nickName = chatGroup.name;
					if (nickName.length() > 5) {
						if (!StringUtils.isNullOrEmpty(chatGroup.count)) {
							nickName = nickName.substring(0, 5);
							nickName += "…(" + chatGroup.count + "人)";
							tv_head.setText(nickName);
						} else {
							tv_head.setText(nickName.length() > 11 ? nickName.substring(0, 11) + "..." : nickName);
						}
					} else {
						if (!StringUtils.isNullOrEmpty(chatGroup.count)) {
							nickName += "(" + chatGroup.count + "人)";
						}
						tv_head.setText(nickName);
					}
				}
				if (StringUtils.isNullOrEmpty(nickName)) {
					nickName = "群聊";
				}
			} catch (Exception e) {
			}
		} 
	}
	
	/**
	 * Handles a message for the open conversation. The incoming chat replaces the current one, and
	 * its rows are marked read. Only the newest row is then read back from the database and
	 * appended, one row per notification.
	 */
	public void refresh(Chat chat) {
		this.chat = chat;
		chatDbManager.updateState(chat.user_key);
		refreshQunNameNum();
		Chat chatTemp = chatDbManager.getLastMessageByUserKey(chat);
		if (chatTemp != null) {
			list.add(chatTemp);
			adapter.update(list);
			// The view follows new rows only when the user was already at the bottom, as tracked
			// by the scroll listener. Otherwise the position is kept.
			if (isAtBottom) {
				lv.setSelection(list.size() - 1);
			}
		}
	}

	public void refresh() {
		adapter.update(list); 
	}

	// 新消息通知数据填充
	public void viewNewMessage(Chat chat) {
		// Cancelling the previous timer means only the newest banner's 15-second countdown can
		// hide it.
		if (null != mTimerAddView) {
			mTimerAddView.cancel();
			mTimerAddView.purge();
		}

		header_add_lin.setVisibility(View.VISIBLE);
		// The banner shows the sender's name, or the form username when there is none, followed by
		// a media tag for image, video and voice, or else the text itself.
		if("img".equals(chat.command)||"group_img".equals(chat.command)){
			if (!StringUtils.isNullOrEmpty(chat.agentname)) {
				tv_addview.setText(chat.agentname + " : [图片]");
			} else {
				tv_addview.setText(chat.form + " : [图片]");
			}
		}else if("video".equals(chat.command)||"group_video".equals(chat.command)){
			if (!StringUtils.isNullOrEmpty(chat.agentname)) {
				tv_addview.setText(chat.agentname + " : [视频]");
			} else {
				tv_addview.setText(chat.form + " : [视频]");
			}
		}else if("voice".equals(chat.command)||"group_voice".equals(chat.command)){
			if (!StringUtils.isNullOrEmpty(chat.agentname)) {
				tv_addview.setText(chat.agentname + " : [语音]");
			} else {
				tv_addview.setText(chat.form + " : [语音]");
			}
		
		}else{ 
			if (!StringUtils.isNullOrEmpty(chat.agentname)) {
				tv_addview.setText(chat.agentname + " : " + chat.message);
			} else {
				tv_addview.setText(chat.form + " : " + chat.message);
			}
		}
		header_add_lin.requestLayout();
		// The slide-in animation starts after layout so the measured height is known. The listener
		// removes itself after the first layout, so the animation plays once per banner.
		header_add_lin.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						header_add_lin.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, -header_add_lin.getMeasuredHeight(), 0);
						animation.setDuration(400);
						header_add_lin.startAnimation(animation);
					}
				});

		// TimerTask runs on the timer's own thread, so hiding goes through handler and
		// ADDVIEW_GONE back to the UI thread.
		mTimerAddView = new Timer();
		TimerTask mTimerTask = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = ADDVIEW_GONE;
				handler.sendMessage(msg);
			}
		};
		// 15秒后隐藏新消息提示
		mTimerAddView.schedule(mTimerTask, 15000);
		header_add_lin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				header_add_lin.setVisibility(View.GONE);
				// Notices with purpose "tongzhi" open the notice detail screen, with UserTitle
				// read from the JSON in msgContent. Any other message reopens this activity
				// carrying the message, which is then read in onNewIntent or onCreate.
				if ("notice".equals(chat.command)
						&& "tongzhi".equals(chat.purpose)) {
					Intent openintent = new Intent(mContext,
							ChatNotifyDetailActivity.class);
					openintent.setAction("com.solvivo.intent.notifincation.details.home");
					openintent.putExtra("message", chat);
					if (chat != null) {
						try {
							String usertitle = StringUtils
									.getJsonNodeString(new JSONObject(
											chat.msgContent), "UserTitle");
							openintent.putExtra("usertitle", usertitle);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					startActivity(openintent);
				} else {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("message", chat);
					startActivity(intent);
				}
				// The draft is saved while the field chat still refers to the conversation on
				// screen. The new intent is handled only after this click returns.
				saveDraft();
				et_keywored.setText("");
			}
		});
	}

	/**
	 * Returns false only when the device has no network. It then shows a toast, marks the service
	 * disconnected and stops it. With a network it returns true at once, restarting the service if
	 * it reports no connection. The message then goes out even if the reconnect has not finished,
	 * and the 10-second check in sendMessage(Chat, int) decides whether it failed.
	 */
	private boolean isSend() {
		boolean isSend = false;
		try {
			if (!Utils.isNetConn(mContext)) {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接");
				TelviVel_ChatService.isConnect = false;
				stopService(new Intent(mContext, TelviVel_ChatService.class));
			} else {
				isSend = true;
				if (!TelviVel_ChatService.isConnect) {
					TelviVel_ChatService.isConnect = false;
					stopService(new Intent(mContext, TelviVel_ChatService.class));
					startService(new Intent(mContext, TelviVel_ChatService.class));
				}
			}
		} catch (Exception e) {
		}

		return isSend;
	}

	// 群聊需要在command前标识group
	public void forGroupChat(Chat c) {
		// Safe to call more than once on the same Chat. The "group_" prefix is added only once, so
		// "img" becomes "group_img" and stays that way. houseid carries the group id and sendto is
		// cleared. Nothing changes outside a group chat.
		if (!StringUtils.isNullOrEmpty(group_id)) {
			if (!c.command.contains("group_")) {
				c.command = "group_" + c.command;
			}
			c.houseid = group_id;
			c.sendto = "";
		}
	}

	/** 发送消息 整合 */
	private void sendMessage(String message, String command, String dataname) {
		// Builds an outgoing Chat by copying the conversation's context fields from chat. A null
		// or empty command becomes "chat". isComMsg 0 marks the row as this user's own message,
		// and the random messagekey is what the timeout check and upload tracking use to find it
		// later.
		Chat c = new Chat();
		if (!StringUtils.isNullOrEmpty(command)) {
			c.command = command;
		} else {
			c.command = "chat";
		}
		c.form = chat.username;
		c.sendto = chat.tousername;
		c.username = c.form;
		c.tousername = c.sendto;

		c.message = message;
		c.type = "agent";
		c.clienttype = "phone";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.user_key = chat.user_key;
		c.newcount = 0;
		c.isComMsg = 0;
		c.ip = chat.ip;
		c.typeid = chat.typeid;
		c.port = chat.port;
		c.City = chat.City;
		c.token = chat.token;
		c.projname = chat.projname;
		c.projinfo = chat.projinfo;
		c.agentname = ChatInit.getNickname();
		c.agentId = ChatInit.getUserInfo().soufunid;
		c.agentcity = ChatInit.getUserInfo().cityname;
		c.name = chat.name;
		c.customerId = chat.customerId;
		// agentId is first set from the user info above and then replaced here by chat.agentId, so
		// the conversation's value is the one sent.
		c.agentId = chat.agentId;// 经纪人ID
		c.saleorLease = chat.saleorLease;
		c.shopType = chat.shopType;
		c.name = chat.name;
		c.shopID = chat.shopID;// 商铺id
		c.msgPageName = chat.msgPageName;
		c.mallName = chat.mallName;
		c.msgContent = c.message;

		c.housetitle = chat.housetitle;// 房源标题
		c.comarea = chat.comarea;// 咨询房源商圈
		c.houseprice = chat.houseprice;// 房源价格
		c.housecity = chat.housecity; // 房源所在城市
		c.purpose = chat.purpose;// 消息种类
		// 消息id
		c.messagekey = UUID.randomUUID().toString();
		// 发送
		c.falg = "0";

		// Only text, card, house and voice messages are added to the on-screen list here. Image and
		// video messages are only inserted into the database and appear when the list is reloaded.
		if ("chat".equals(c.command) || "card".equals(c.command)
				|| "house".equals(c.command)) {
			if ("chat".equals(c.command)) {
				et_keywored.setText("");
			}
			forGroupChat(c);
			chatDbManager.insert(c);
			list.add(c);
			if (adapter == null)
				adapter = new ChatMsgViewAdapter(mContext, list);

			int position = list.size() - 1;
			adapter.update(list);
			lv.setSelection(position);
			lv.smoothScrollToPosition(list.size() - 1);
			// Clearing housetype happens after the database insert, so only the sent copy loses it
			// and the stored row keeps "callAgent".
			if ("callAgent".equals(c.housetype) && StringUtils.isNullOrEmpty(c.business_id)) {
				c.housetype = "";
			}
			// The row's list index is passed on so the timeout check can replace that row when it
			// marks a failure.
			sendMessage(c, position);
		} else if ("voice".equals(c.command)) {
			// For voice, the info string moves to videoInfo and message is emptied. With falg "0",
			// the row's first bind in handle() uploads the file, and the send happens in the
			// upload callback.
			c.messagetype = "voiceMessage";
			c.dataname = dataname;
			c.videoInfo = message;
			c.message = "";
			forGroupChat(c);
			chatDbManager.insert(c);
			list.add(c);
			if (adapter == null)
				adapter = new ChatMsgViewAdapter(mContext, list);
			int position = list.size() - 1;
			adapter.update(list);
			lv.setSelection(position);
		} else if ("img".equals(c.command)) {
			// Image and video rows start with falg "" and are not added to list here. The view's
			// setImage callback in dealImg or dealVideo sends them after the upload. They appear
			// when the list is next loaded from the database.
			c.messagetype = "imgMessage";
			c.dataname = dataname;
			c.falg = "";
			forGroupChat(c);
			chatDbManager.insert(c);
		} else if ("video".equals(c.command)) {
			c.messagetype = "videoMessage";
			c.dataname = dataname;
			c.videoInfo = message;
			c.message = "";
			c.falg = "";
			forGroupChat(c);
			chatDbManager.insert(c);
		}

	}
	/**
	 * 组装发送到服务端的消息字段，群聊消息只带基础字段
	 * @param c
	 * @return
	 */
	private HashMap<String,String> assembleChatMap(Chat c){
		// Commands in the first group carry only the basic routing fields and houseid. Every other
		// command also carries business, house and shop fields. Null fields are put into the map
		// as null.
		HashMap<String,String> map = new HashMap<String,String>();
		if ("group_chat".equals(c.command) || "group_img".equals(c.command)
				|| "group_voice".equals(c.command) || "group_video".equals(c.command) 
				|| "batchInvite_ret".equals(c.command) || "group_card".equals(c.command)
				|| "card".equals(c.command) || "group_house".equals(c.command) ) {
			map.put("command", c.command);
			map.put("form", c.form);
			map.put("sendto", c.sendto);
			map.put("clienttype",c.clienttype );
			map.put("message", c.message);
			map.put("type", c.type);
			map.put("messagekey", c.messagekey);
			map.put("agentname", c.agentname);
			map.put("houseid", c.houseid);
		} else {
			map.put("command", c.command);
			map.put("form", c.form);
			map.put("sendto", c.sendto);
			map.put("clienttype", c.clienttype);
			map.put("message", c.message);
			map.put("type", c.type);
			
			map.put("business_id", c.business_id);
			map.put("messagekey", c.messagekey);
			map.put("agentname", c.agentname);
			map.put("agentId", c.agentId);
			map.put("agentcity",c.agentcity);
			map.put("token", c.token);
			map.put("projname", c.projname);
			map.put("projinfo", c.projinfo);
			
			map.put("housetype", c.housetype);
			map.put("housecity", c.housecity);
			map.put("houseid", c.houseid);
			
			map.put("name", c.name);
			map.put("customerId", c.customerId);
			map.put("saleorLease", c.saleorLease);
			map.put("shopType", c.shopType);
			map.put("shopID", c.shopID);
			map.put("msgPageName", c.msgPageName);
			map.put("mallName", c.mallName);
		}
		return map;
	}
	// 发送信息，10秒后未返回成功标识产生错误
	public void sendMessage(Chat c, int size) {
		// Sends the message as JSON over the service's client. Any exception from the send is
		// ignored, and the 10-second check below then reports the failure.
		forGroupChat(c);
		HashMap<String,String> map = assembleChatMap(c);
		try {
			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}

		/* 超时判断 */
		new Thread(new Runnable() {
			// After 10 s, if the database still reports the message key as failed, the row is
			// flagged "2" to show the retry icon. The list update is posted before C_SEND_FAIL,
			// and both go through the same handler queue, so the row is replaced before the redraw
			// and toast. An index outside the current list is ignored.
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
				}
				if (chatDbManager.isFail(c.messagekey)) {
					c.falg = "2";
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								list.set(size, c);
							} catch (Exception ex) {
							}
						}
					});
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
	 * Releases what onCreate registered and stops any voice still playing. Unregistering the
	 * receiver assumes registerBroadcast ran, which happens at the end of onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadcast();
		ChatManager.getInstance().getChatMsgManager().deleteObserver(observer);
		if (null != voiceDecoder) {
			voiceDecoder.stopPlay();
			voiceDecoder = null;
		}
	}

	/**
	 * Closes this screen when the finish action registered in registerBroadcast arrives.
	 */
	public class ChangeUserInfoBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ChatActivity.this.finish();
		}

	}

	private void registerBroadcast() {
		changeUserInfoBroadCast = new ChangeUserInfoBroadCast();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.solvivo.agent.activity.chatactivity.finiah");
		registerReceiver(changeUserInfoBroadCast, intentFilter2);

	}

	private void unRegisterBroadcast() {
		unregisterReceiver(changeUserInfoBroadCast);
	}

	/**
	 * Toggles the quick-reply popup. The bottom offset is the add button's height while the
	 * extra-functions grid is visible, otherwise the whole bottom bar's height. A shown popup is
	 * dismissed and dropped; otherwise a new one is created.
	 */
	public void showPop() {
		Utils.hideSoftKeyBoard(this);
		int height;
		if (gv_message_type_more.getVisibility() != View.GONE) {
			height = ib_chat_add.getHeight();
		} else {
			height = rl_bottom.getHeight();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// With more than 5 replies, the popup is fixed at 7 row heights, so it scrolls. For
		// example, 60 px rows give 420 px. With 5 or fewer replies it wraps its content.
		// getListItemHeight returns -1 when the list has no adapter.
		int itemHeight7 = getListItemHeight(lv_pop_bottom) * 7;
		int mPopViewHeight;
		if (lv_pop_bottom.getCount() > 5) { // 超过5条消息就出滚动条
			mPopViewHeight = itemHeight7;
		} else {
			mPopViewHeight = LayoutParams.WRAP_CONTENT;
		}
		if (mPopView == null) {
			mPopView = new PopupWindow(pop_bottom, LayoutParams.WRAP_CONTENT,
					mPopViewHeight, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(ib_chat_add, Gravity.BOTTOM
					| Gravity.LEFT, 55, height);
			mPopView.update();
		} else {
			if (mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			} else {
				mPopView = null;
				mPopView = new PopupWindow(pop_bottom,
						LayoutParams.WRAP_CONTENT, mPopViewHeight, true);

				mPopView.setBackgroundDrawable(new ColorDrawable(0));
				mPopView.setOutsideTouchable(false);
				mPopView.showAtLocation(ib_chat_add, Gravity.BOTTOM
						| Gravity.LEFT, 55, height);
				mPopView.update();
			}
		}
	}

	/**
	 * Shows or hides the extra-functions grid and always closes the keyboard first.
	 */
	public void showMessageTypeMore() {
		Utils.hideSoftKeyBoard(this);
		if (gv_message_type_more.getVisibility() == View.VISIBLE) {
			gv_message_type_more.setVisibility(View.GONE);
		} else {
			gv_message_type_more.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Toggles the contacts popup below the header's right button, in the same way as showPop.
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
	 * Loads the distinct conversation partners for user_key on a worker thread. The result arrives
	 * as C_POP_TOP, or C_POP_TOP_FAIL on an exception.
	 */
	private void getFrient() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				ArrayList<Chat> li = new ArrayList<Chat>();
				try {
					li = chatDbManager.getDistinctUser(chat.user_key);

					msg.what = C_POP_TOP;
					msg.obj = li;
				} catch (Exception e) {
					msg.what = C_POP_TOP_FAIL;
				}
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Rebuilds the whole screen for the current chat: mode, title, header controls, then an empty
	 * list with a fresh adapter and the first history page. It runs on every onResume and when a
	 * contact is picked from the top popup. Exceptions in the header part are swallowed, so the
	 * list still reloads.
	 */
	private void switchChat() {
		nickName = "";
		imDbManager = new ImDbManager(mContext);
		try {
			/* 刷新界面获取群id */
			if ("group_chat".equals(chat.command) || "group_img".equals(chat.command)
					|| "group_voice".equals(chat.command) || "group_video".equals(chat.command) 
					|| "card".equals(chat.command) || "group_card".equals(chat.command)
					|| "group_house".equals(chat.command) 
					|| "batchInvite_ret".equals(chat.command)
					|| "batchInviteCreate_ret".equals(chat.command) 
					|| "kick_ret".equals(chat.command)
					|| "exitgroup_ret".equals(chat.command)) {
				// An explicit group_name from the intent keeps the current group_id. Only without
				// it does a group message's houseid decide the group.
				if (StringUtils.isNullOrEmpty(group_name)) {
					group_id = chat.houseid;
				}
			}
			// Group mode hides add-friend and online state and turns the header icon into group
			// settings. The title is the group name with the member count, shortened the same way
			// as in refreshQunNameNum.
			if (!StringUtils.isNullOrEmpty(group_id)) {
				ll_add.setVisibility(View.GONE); 
				tv_online.setVisibility(View.GONE);
				iv_header.setImageDrawable(getResources().getDrawable(R.drawable.telvivel_setting));
				ImChatGroup imChatGroup = imDbManager.getChatGroupByID(group_id);
				if (imChatGroup != null) {
					nickName = imChatGroup.name;
					if (nickName.length() > 5) {
						if (!StringUtils.isNullOrEmpty(imChatGroup.count)) {
							nickName = nickName.substring(0, 5);
							nickName += "…(" + imChatGroup.count + "人)";
							tv_head.setText(StringUtils.deleteMH(nickName));
						} else {
							tv_head.setText(StringUtils.deleteMH(nickName).substring(0, 11) + "...");
						}
					} else {
						if (!StringUtils.isNullOrEmpty(imChatGroup.count)) {
							nickName += "(" + imChatGroup.count + "人)";
						}
						tv_head.setText(StringUtils.deleteMH(nickName));
					}
				}
				if (StringUtils.isNullOrEmpty(nickName)) {
					nickName = "群聊";
				}
			} else {
				// One-to-one mode. The add-friend button stays hidden only when a contact row
				// exists with isdelete "1". An online-state request is sent, and its reply fills
				// tv_online.
				ImContact friend = null;
				if (StringUtils.isNullOrEmpty(group_name)) {
					friend = imDbManager.getContact(chat.tousername);
					group_name = imDbManager.getGroupName(chat.tousername);
				} else {
					friend = imDbManager.getContact(chat.tousername);
				}
				// isComMsg 1 marks a received message, so the name comes from the sender's side.
				// Otherwise it comes from the conversation's partner.
				if (1 == chat.isComMsg) {
					nickName = Tools.getNickName(chat, mContext);
				} else {
					nickName = Tools.getChatNickName(chat, mContext);
				}
				/* 获取是否在线 */
				tv_online.setVisibility(View.VISIBLE);
				getOnLine();
				if (friend != null && "1".equals(friend.isdelete)) {
					ll_add.setVisibility(View.GONE);
				} else {
					ll_add.setVisibility(View.VISIBLE); // 如果不是好友就要显示添加好友按钮
				}
			}
		} catch (Exception e) {
		}

		// This final title step runs in both modes and overrides the title set above. Any name
		// longer than 8 characters after deleteMH shows its first 8 characters plus "...".
		if (!StringUtils.isNullOrEmpty(nickName)) {
			if (StringUtils.deleteMH(nickName).length() > 8) {
				tv_head.setText(StringUtils.deleteMH(nickName).substring(0, 8) + "...");
			} else {
				tv_head.setText(StringUtils.deleteMH(nickName));
			}
		} else if (!StringUtils.isNullOrEmpty(fromNickName)) {
			if (fromNickName.length() > 8) {
				tv_head.setText(fromNickName.substring(0, 8) + "...");
			} else {
				tv_head.setText(fromNickName);
			}

		}

		// Resetting the list, the adapter, the _id cursor and PAGE_INDEX together makes chatTask's
		// reply be treated as page 0, which replaces the list rather than extending it.
		list = new ArrayList<Chat>();
		adapter = new ChatMsgViewAdapter(mContext, list);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(onScrollListener);
		// 复位获取聊天记录的当前最上方id
		_id = 10000000;
		// 复位获取聊天记录的页面标志符
		PAGE_INDEX = 0;
		// 获取聊天记录
		chatTask();

		// Marks every row of this conversation as read when it is opened.
		chatDbManager.updateState(chat.user_key);
		// 发送名片
		if (!StringUtils.isNullOrEmpty(cardMsg)) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// cardMsg must hold at least three ';'-separated fields. Field 2 is the display name,
			// with field 1 as the fallback. Here the positive button is "否" (cancel) and the
			// negative is "是" (send). The dialog stays open if isSend fails.
			String[] cardInfo = cardMsg.split(";");
			dialog = new SolvivoDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"确认将"
									+ (!StringUtils
											.isNullOrEmpty(cardInfo[2]) ? cardInfo[2]
											: cardInfo[1]) + "的名片发送到当前聊天？")
					.setPositiveButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									cardMsg = null;
								}
							})
					.setNegativeButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (isSend()) {
										sendMessage(cardMsg, "card", null);
										dialog.dismiss();
										cardMsg = null;
									}
								}
							}).show();
		}
	}

	/**
	 * The rows shown by the adapter, oldest first. C_CHAT_REQ replaces it or adds to its front,
	 * sendMessage adds to its end, and the timeout and retry paths replace rows by index.
	 */
	ArrayList<Chat> list = new ArrayList<Chat>();

	/**
	 * Reads one page before the _id cursor on a worker thread. An empty or null page sends
	 * nothing, so the screen and isNextPage stay as they were. An exception sends C_CHAT_REQ_FAIL,
	 * and the handler immediately starts chatTask again.
	 */
	private void chatTask() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				ArrayList<Chat> li = new ArrayList<Chat>();
				try {
					li = chatDbManager.getChatList(chat.user_key, _id);
					if (li == null || li.size() == 0)
						return;
					msg.what = C_CHAT_REQ;
					msg.obj = li;
				} catch (Exception e) {
					msg.what = C_CHAT_REQ_FAIL;
				}
				handler.sendMessage(msg);

			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 保存草稿并退出
	private void goBack() {
		// The draft is saved before finishing, while the input still holds its text.
		saveDraft();
		finish();
	}

	/**
	 * 语音播放时切换喇叭图片，再次点击同一条语音则停止播放
	 */
	public void switchPicture(final ImageView mImageView, final int time,
			String touchid, String data, final int iscom) {
		// Starts, stops or switches voice playback for the tapped clip. While nothing is playing
		// it remembers the clip's view, direction and id, then starts a one-second timer that
		// drives mHandler. The caller, handle(), has already started the decoder.
		if (!isStartVoice) {
			lastImageView = mImageView;
			lastIsComMsg = iscom;
			touchId = touchid;
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				// The count starts at time + 2, and the first tick fires at once. For example, a
				// 3-second clip posts 4, 3, 2, 1, 0, and at 0 mHandler stops playback about 4 s
				// after the start.
				int i = time + 2;

				@Override
				public void run() {
					i--;
					Message msg = new Message();
					// voicePlayFrame is read on every tick, so each message carries the frame that
					// mHandler set on the previous one.
					msg.what = voicePlayFrame;
					msg.arg1 = i;
					msg.arg2 = iscom;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			// A tap during playback always cancels the timer first. The same id means the user
			// tapped the playing clip again: playback stops and its icon resets. In that case
			// handle() saw a non-null decoder and did not start another.
			mTimer.cancel();
			mTimer.purge();
			if (touchId.equals(touchid)) {
				touchId = "";
				isStartVoice = false;
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				if (iscom == 1) {
					mImageView.setImageResource(R.drawable.telvivel_yuyindleft_03);
				} else {
					mImageView.setImageResource(R.drawable.telvivel_yuyind03);
				}
			} else {
				// A different clip while one plays: the last clip's icon is reset, its decoder is
				// replaced by one for the new data, and the call repeats with isStartVoice false
				// so the first branch starts the new timer.
				if (lastIsComMsg == 0) {
					if (lastImageView != null) {
						lastImageView.setImageResource(R.drawable.telvivel_yuyindright_03);
					}
				} else if (lastIsComMsg == 1 && lastImageView != null) {
					lastImageView.setImageResource(R.drawable.telvivel_yuyind03);
				}
				isStartVoice = false;
				touchId = touchid;
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				if (voiceDecoder == null) {
					voiceDecoder = new VoiceDecoder(data);
					voiceDecoder.startPlay();
				}
				switchPicture(mImageView, time, touchid, data, iscom);
			}
		}
	}

	// 语音播放动画，每秒切换一帧，播放结束后复位
	private Handler mHandler = new Handler() {
		// Applies one animation frame per timer tick. Frames 0, 1 and 2 show icons 01, 02 and 03
		// for the message's side. Whatever the frame, once arg1 reaches 0 the timer is cancelled,
		// the decoder stopped and released, and the icon returns to the resting 03 image.
		@Override
		public void handleMessage(Message msg) {
			voiceRemainTime = msg.arg1;
			playingIsComMsg = msg.arg2;
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			case 0:
				voicePlayFrame = 1;
				if (playingIsComMsg == 0) {
					v.setImageResource(R.drawable.telvivel_yuyindright_01);
				} else {
					v.setImageResource(R.drawable.telvivel_yuyind01);
				}
				if (voiceRemainTime == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (playingIsComMsg == 0) {
						v.setImageResource(R.drawable.telvivel_yuyindright_03);
					} else {
						v.setImageResource(R.drawable.telvivel_yuyind03);
					}
				}
				break;
			case 1:
				voicePlayFrame = 2;
				if (playingIsComMsg == 0) {
					v.setImageResource(R.drawable.telvivel_yuyindright_02);
				} else {
					v.setImageResource(R.drawable.telvivel_yuyind02);
				}
				if (voiceRemainTime == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (playingIsComMsg == 0) {
						v.setImageResource(R.drawable.telvivel_yuyindright_03);
					} else {
						v.setImageResource(R.drawable.telvivel_yuyind03);
					}
				}
				break;
			case 2:
				voicePlayFrame = 0;
				if (playingIsComMsg == 0) {
					v.setImageResource(R.drawable.telvivel_yuyindright_03);
				} else {
					v.setImageResource(R.drawable.telvivel_yuyind03);
				}
				if (voiceRemainTime == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (playingIsComMsg == 0) {
						v.setImageResource(R.drawable.telvivel_yuyindright_03);
					} else {
						v.setImageResource(R.drawable.telvivel_yuyind03);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 群被解散或被移出时提示，确认后退出聊天
	 */
	private void showDialog(String message) {
		// A non-cancelable notice that the group is gone. OK saves the draft and finishes. For a
		// group it also deletes this conversation's local rows and the local group record, which
		// still runs because finish() only schedules the close.
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.telvivel_dialog_chat_alert, null);
		TextView mssageTV = (TextView) dialogView
				.findViewById(R.id.dialog_alert_message);
		TextView okTV = (TextView) dialogView
				.findViewById(R.id.dialog_alert_ok);
		mssageTV.setText(message);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		okTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goBack();
				if (!StringUtils.isNullOrEmpty(group_id)) {
					new ChatDbManager(mContext).deleteUserChat(chat.user_key);
					imDbManager.deleteChatGroupMy(group_id);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Cursor passed to getChatList. It starts at 10000000 and is set to the topmost loaded row's
	 * _id after each page.
	 */
	long _id = 10000000;
	/**
	 * True when the last page held exactly 20 rows. The scroll listener loads the next older page
	 * only while it is set.
	 */
	boolean isNextPage = false;
	// 从通知栏进入时为true
	boolean isFromNotifc = false;
	private final String TAG = "ChatActivity";
	/**
	 * Cleared by a release within 900 ms, so a pending delayed recording start for that press does
	 * nothing. It is re-armed on each press.
	 */
	private boolean longTouch = true; // 定义长按事件，区分单击

	/**
	 * isComMsg 0 marks this user's own messages (sendMessage and saveDraft set 0). These constants
	 * only give getItemViewType two distinct values.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Binds each Chat row to a right-side layout for own messages or a left-side layout for
	 * received ones. Binding also opens group dialogs, sets avatars and time labels, and for media
	 * rows starts the upload, download or playback handling.
	 */
	public class ChatMsgViewAdapter extends BaseListAdapter<Chat> {

		public ChatMsgViewAdapter(Context context, List<Chat> values) {
			super(context, values);

		}

		/**
		 * Keeps recycled views on their own side. getViewTypeCount must return 2 to match the two
		 * values returned here.
		 */
		@Override
		public int getItemViewType(int position) {
			Chat chat = mValues.get(position);
			return chat.isComMsg == 0 ? IMsgViewType.IMVT_COM_MSG
					: IMsgViewType.IMVT_TO_MSG;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Inside this method the boolean isComMsg is true for chat.isComMsg 0, meaning own
		 * messages, which use the right-hand layout. Click listeners are set again on every bind
		 * because recycled views still carry the previous row's listeners.
		 */
		@Override
		protected View getItemView(View convertView, final int position) {
			ViewHolder viewHolder = null;
			final Chat chat = mValues.get(position);

			// Runs before any view work, so a group-gone dialog can open from any bind of the
			// newest row.
			dealQunDiaog(chat, position);

			boolean isComMsg = true;

			if (chat.isComMsg == 0) {
				isComMsg = true;
			} else {
				isComMsg = false;
			}

			if (convertView == null) {
				viewHolder = new ViewHolder();
				if (isComMsg) {
					convertView = mInflater.inflate(
							R.layout.telvivel_chatting_item_msg_text_right, null);
					viewHolder.iv_fail = (ImageView) convertView
							.findViewById(R.id.iv_fail);
				} else {
					convertView = mInflater.inflate(
							R.layout.telvivel_chatting_item_msg_text_left, null);
					viewHolder.iv_fail = (ImageView) convertView
							.findViewById(R.id.iv_fail);
				}
				dealView(viewHolder, convertView, isComMsg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			leftIconClick(chat, viewHolder);

			/**
			 * 设置LL内容时间和时间及聊天身份
			 */
			dealMessageTime(viewHolder, position, chat, isComMsg);

			/* 设置昵称 */

			if (1 == chat.isComMsg) {
				String nickname = Tools.getNickName(chat, mContext);
				viewHolder.tv_nickname.setText(StringUtils.deleteMH(nickname));
			} else if (!StringUtils.isNullOrEmpty(ChatInit.getNickname())) {
				viewHolder.tv_nickname.setText(StringUtils.deleteMH(ChatInit.getNickname()));

			} else if (!StringUtils.isNullOrEmpty(ChatInit.getImusername())) {
				viewHolder.tv_nickname.setText(StringUtils.deleteMH(ChatInit.getImusername()));

			}

			/**
			 * 设置内容
			 */

			/* 图片消息 */
			if ("imgMessage".equals(chat.messagetype)
					|| "group_img".equals(chat.command)) {
				// The placeholder is set before dealImg, so a recycled view never shows the
				// previous row's picture while the new one loads.
				viewHolder.rl_mm_img.setVisibility(View.VISIBLE);
				viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
				viewHolder.ll_for_icon.setVisibility(View.VISIBLE);
				viewHolder.tv_nickname.setVisibility(View.VISIBLE);

				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				viewHolder.mmiv_img
						.setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
				dealImg(viewHolder, chat, position, isComMsg);
				/* 视频消息 */
			} else if ("videoMessage".equals(chat.messagetype)
					|| "group_video".equals(chat.command)) {

				viewHolder.rl_mm_video.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);

				viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
				viewHolder.ll_for_icon.setVisibility(View.VISIBLE);
				viewHolder.tv_nickname.setVisibility(View.VISIBLE);

				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);

				dealVideo(viewHolder, chat, position, isComMsg);

			}
			/* 语音消息 */
			else if ("voiceMessage".equals(chat.messagetype)
					|| "group_voice".equals(chat.command)) {
				viewHolder.ll_chat_list_voice.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);

				viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
				viewHolder.ll_for_icon.setVisibility(View.VISIBLE);
				viewHolder.tv_nickname.setVisibility(View.VISIBLE);

				viewHolder.tv_chatcontent.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);

				dealVoiceBar(viewHolder, chat);

				handle(position, viewHolder.pb_chat_list_voice, viewHolder.iv_fail, chat,
								viewHolder.ll_chat_list_voice,
								viewHolder.iv_chat_list_voice,
								viewHolder.ll_chat_list_voice_play);

				/* 群操作通知 */
			} else if (!StringUtils.isNullOrEmpty(chat.command)
					&& chat.command.contains("_ret")) {
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.tv_chatcontent.setVisibility(View.GONE);

				viewHolder.tv_sendtime.setVisibility(View.VISIBLE);

				viewHolder.iv_left_icon.setVisibility(View.GONE);
				viewHolder.ll_for_icon.setVisibility(View.GONE);
				viewHolder.tv_nickname.setVisibility(View.GONE);
				// Group-event notices reuse the time label as a centred system line. This
				// overwrites the time text that dealMessageTime set, and the avatar and nickname
				// are hidden.
				viewHolder.tv_sendtime.setText(chat.message);

				/* 文本内容 */
			} else {
				viewHolder.tv_chatcontent.setVisibility(View.VISIBLE);
				viewHolder.rl_mm_img.setVisibility(View.GONE);
				viewHolder.rl_mm_video.setVisibility(View.GONE);
				viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
				viewHolder.ll_list_chat_studio.setVisibility(View.GONE);

				viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
				viewHolder.ll_for_icon.setVisibility(View.VISIBLE);
				viewHolder.tv_nickname.setVisibility(View.VISIBLE);

				viewHolder.tv_chatcontent.setText(chat.message);

				// The text is a Spannable only when link spans were created for it. In that case
				// underlines are removed and a LinkMovementMethod makes the links clickable.
				if (viewHolder.tv_chatcontent.getText() instanceof Spannable) {
					Spannable spanText = (Spannable) viewHolder.tv_chatcontent
							.getText();
					// 去掉链接的下划线
					StringUtils.removeUnderlines(spanText, ChatActivity.this.mContext);
					viewHolder.tv_chatcontent
							.setMovementMethod(LinkMovementMethod.getInstance());
				}

				dealText(viewHolder, chat);
			}

			/* 发送失败的红色感叹号 */
			if (isComMsg) {
				// The retry icon is handled only on own rows. falg "2" is set by the timeout check
				// and the upload and download failure callbacks.
				if ("2".equals(chat.falg)) {
					viewHolder.iv_fail.setVisibility(View.VISIBLE);
					viewHolder.iv_fail.setOnClickListener(new listenerFailed(
							viewHolder.iv_fail, position, chat));
				} else {
					viewHolder.iv_fail.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Looks up every child view once per inflated row and stores them in the holder. Later
		 * binds of the same view reuse the holder through getTag.
		 */
		private ViewHolder dealView(ViewHolder viewHolder, View convertView,
				boolean isComMsg) {
			viewHolder.iv_left_icon = (ImageView) convertView
					.findViewById(R.id.iv_left_icon);
			viewHolder.ll_for_icon = (LinearLayout) convertView
					.findViewById(R.id.ll_for_icon);
			viewHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			viewHolder.ll_chat_list_voice_play = (LinearLayout) convertView
					.findViewById(R.id.ll_chat_list_voice_play);
			viewHolder.tv_sendtime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			viewHolder.tv_chatcontent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);

			// 图片
			viewHolder.mmiv_img = (MM_ImageView) convertView
					.findViewById(R.id.mmiv_img);
			viewHolder.ll_chat_img_pb = convertView
					.findViewById(R.id.ll_chat_img_pb);

			// 视频
			viewHolder.mm_viv_video = (MM_VideoImageView) convertView
					.findViewById(R.id.mm_viv_video);
			viewHolder.ll_chat_video_pb = convertView
					.findViewById(R.id.ll_chat_video_pb);
			viewHolder.tv_video_desrinfo = (TextView) convertView
					.findViewById(R.id.tv_video_desrinfo);
			viewHolder.tv_video_time = (TextView) convertView
					.findViewById(R.id.tv_video_time);

			viewHolder.rl_mm_img = convertView.findViewById(R.id.rl_mm_img);
			viewHolder.rl_mm_video = convertView.findViewById(R.id.rl_mm_video);

			// 语音
			viewHolder.ll_chat_list_voice = convertView
					.findViewById(R.id.ll_chat_list_voice);
			viewHolder.tv_chat_list_voice_time = (TextView) convertView
					.findViewById(R.id.tv_chat_list_voice_time);
			viewHolder.pb_chat_list_voice = (ProgressBar) convertView
					.findViewById(R.id.pb_chat_list_voice);
			viewHolder.iv_chat_list_voice = (ImageView) convertView
					.findViewById(R.id.iv_chat_list_voice);

			viewHolder.ll_list_chat_studio = convertView
					.findViewById(R.id.ll_list_chat_studio);
			viewHolder.iv_chat_list_studio_icon = (ImageView) convertView
					.findViewById(R.id.iv_chat_list_studio_icon);
			viewHolder.tv_chat_list_studio_wordinfo = (TextView) convertView
					.findViewById(R.id.tv_chat_list_studio_wordinfo);

			viewHolder.isComMsg = isComMsg;
			convertView.setTag(viewHolder);
			return viewHolder;
		}

		/**
		 * 判断特殊消息类型处理
		 * 
		 * @param chat
		 * @param position
		 */
		private void dealQunDiaog(Chat chat, int position) {
			// This runs on every bind. Dissolution, removal and exit notices only trigger when they
			// are the newest row, so scrolling past older notices does not reopen the dialog.
			if ("deletegroup_ret".equals(chat.command)
					&& position == mValues.size() - 1) {
				showDialog("该群已被解散");
			} else if ("kick_ret".equals(chat.command)
					&& ChatInit.getImusername().equals(
							chat.msgContent.split(",")[0])
					&& position == mValues.size() - 1) {
				// For a kick notice, the first comma-separated field of msgContent must be this
				// user's username for the dialog to open.
				showDialog("你已被移出该群");
			} else if ("exitgroup_ret".equals(chat.command)
					&& ChatInit.getImusername().equals(chat.form)
					&& position == mValues.size() - 1) {
				showDialog("你已退出该群");
			} else if (position == mValues.size() - 1
					&& !Tools.normalChat(chat)
					&& !StringUtils.isNullOrEmpty(group_id)
					&& imDbManager.getChatGroupByID(group_id) == null) {
				// Catches a group that was left without an exit notice being the newest row. Any
				// newest row that Tools.normalChat rejects, in a group whose local record is gone,
				// opens the same dialog.
				showDialog("你已退出该群");
			}
		}

		/**
		 * 头像点击
		 * 
		 * @param chat
		 * @param viewHolder
		 */
		private void leftIconClick(final Chat chat, ViewHolder viewHolder) {
			// Chooses the profile screen for the tapped avatar. Branches above the playback check
			// fill the intent. The intent is started only when a target class was set.
			viewHolder.iv_left_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					if (StringUtils.isNullOrEmpty(group_id)
							&& "我的好友".equals(group_name)
							&& "1".equals(String.valueOf(chat.isComMsg))) {
						intent.setClass(ChatActivity.this,
								ChatUserDetailAgentActivity.class);
						intent.putExtra("agentName", chat.form);
						intent.putExtra("onLine", onLine);
						intent.putExtra("form", chat.form);
						intent.putExtra("group_name", group_name);

					}
					if (StringUtils.isNullOrEmpty(group_id)
							&& "0".equals(String.valueOf(chat.isComMsg))) {
						intent.setClass(ChatActivity.this,
								ChatUserDetailAgentActivity.class);
						intent.putExtra("agentName", ChatInit.getImusername());
					}
					// 群聊里面点击他人头像进入好友详情页面
					if (!StringUtils.isNullOrEmpty(group_id)) {
						intent.setClass(ChatActivity.this,
								ChatUserDetailAgentActivity.class);
						intent.putExtra("agentName", chat.form);
						intent.putExtra("form", chat.form);
						intent.putExtra("group_name", "我的好友");
					}
					// While a voice clip plays, the tap only stops it. The intent then keeps the
					// class chosen by the branches above, and is started only if one was chosen.
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
						voiceDecoder = null;
					} else {
						// When nothing is playing, the target class is set again and these extras
						// overwrite same-named ones from the branches above, so agentName is
						// chat.form in every case.
						intent.setClass(ChatActivity.this,
								ChatUserDetailAgentActivity.class);
						intent.putExtra("agentName", chat.form);
						intent.putExtra("onLine", onLine);
						intent.putExtra("form", chat.form);
						intent.putExtra("group_name", group_name);
					}
					if (intent.getComponent() != null) {
						startActivity(intent);
					}
				}
			});
		}

		/**
		 * 头像/昵称//消息时间
		 * 
		 * @param viewHolder
		 * @param position
		 * @param chat
		 * @param isComMsg
		 */
		private void dealMessageTime(ViewHolder viewHolder, int position, Chat chat, boolean isComMsg) {

			// The time label starts hidden on every bind and is shown only when one of the rules
			// below applies, so recycled views do not keep an old label.
			viewHolder.tv_sendtime.setVisibility(View.GONE);

			// Received rows show the sender's photo from the contact database. Own rows show the
			// user's own photo. Both fall back to the default avatar.
			String photourl = imDbManager.getphotourlforchat(chat);
			if (!isComMsg) {

				ImageUtils.setImage(photourl, R.drawable.telvivel_user_avater_default,
						viewHolder.iv_left_icon);
				viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
			} else {

				ImageUtils.setImage(
						ChatInit.getPhoto(),
						R.drawable.telvivel_user_avater_default, viewHolder.iv_left_icon);
			}

			// The first row always shows its time. A later row shows its time only when it is more
			// than 60,000 ms from the row above. For example, 10:00:00 then 10:00:45 shows
			// nothing, while 10:00:00 then 10:02:00 shows the label.
			if (position == 0) {
				// 发送时间
				viewHolder.tv_sendtime.setText(Tools.getDate(chat.messagetime));
				viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else if (position - 1 >= 0 && position - 1 < mValues.size()) {
				Chat c = mValues.get(position - 1);
				if (c != null) {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date preDate = new Date(System.currentTimeMillis());
					Date nextDate = new Date(System.currentTimeMillis());
					// Both dates start at the current time. If the first parse fails neither is
					// replaced, the gap is near 0, and no label is shown.
					try {
						preDate = format.parse(c.messagetime);
						nextDate = format.parse(chat.messagetime);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// 与上一条消息相隔超过一分钟才显示时间
					if (Math.abs(preDate.getTime() - nextDate.getTime()) > 60000) {
						viewHolder.tv_sendtime.setText(Tools
								.getDate(chat.messagetime));
						viewHolder.tv_sendtime.setVisibility(View.VISIBLE);

					}
				}
			}
		}

		/** 图片 */
		private void dealImg(final ViewHolder viewHolder, final Chat chat,
				final int position, boolean isComMsg) {
			// The image view reports the result of its upload or download through this callback.
			// For own rows, success puts the returned data in message and sends it, and failure
			// flags "2" and stores "fail". For received rows, the downloaded file path becomes
			// dataname and is drawn, or dataname becomes "fail". Either way, the changed column is
			// written to the database.
			viewHolder.mmiv_img.setImage(chat, isComMsg, viewHolder.ll_chat_img_pb,
					viewHolder.mmiv_img, ChatInit.getUserInfo().cityname,
					new PostBackCallback() {
						@Override
						public void onPostBack(String data, boolean isSuccess,
								Object obj) {
							switch (chat.isComMsg) {
							case 0:
								if (!isSuccess) {
									chat.falg = "2";
									handler.sendEmptyMessage(C_SEND_FAIL);
									chatDbManager.updateColum(chat._id, "falg", chat.falg);
									chat.message = "fail";
								} else {
									chat.message = data;
									forGroupChat(chat);
									chat.agentname = ChatInit.getNickname();
									sendMessage(chat, position);
								}
								chatDbManager.updateColum(chat._id, "message", chat.message);
								break;
							case 1:
								if (!isSuccess) {
									chat.dataname = "fail";
								} else {
									// 下载成功更新图片信息
									MM_ImageView img = (MM_ImageView) obj;
									img.setImageBitmap(BitmapFactory
											.decodeFile(data));
									chat.dataname = data;
								}
								chatDbManager.updateColum(chat._id, "dataname", chat.dataname);
								break;
							}
						}
					});

			// 图片点击事件
			viewHolder.mmiv_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					trackEvent("点击查看图片大图");
					// The album opens only for rows that have a local or remote file name, and
					// only when external storage is present.
					if (Tools.hasSdcard()) {
						Intent picIntent = new Intent(mContext,
								ChatPictureAlbumActivity.class);
						if (!StringUtils.isNullOrEmpty(chat.dataname)) {
							picIntent.putExtra("_id", chat._id);
							picIntent.putExtra("chat", chat);
							startActivity(picIntent);
						}
					} else {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}
				}
			});
			// 图片长按事件
			viewHolder.mmiv_img
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showPicActionPop(viewHolder, chat);
							return true;
						}
					});
		}

		private void showPicActionPop(ViewHolder viewHolder, final Chat chat) {

			int picHeight = viewHolder.rl_mm_img.getHeight();
			// The action popup is placed over the picture, 50 px right and up by the picture's
			// height plus 80. For example, a 300 px picture gives an offset of -380.
			// pop_pic_action is shared between rows, so its listeners are replaced on each show.
			mPopPicAction = new PopupWindow(pop_pic_action,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopPicAction.setBackgroundDrawable(new ColorDrawable(0));
			mPopPicAction.setOutsideTouchable(true);
			int dis = -(picHeight + 80);
			mPopPicAction.showAsDropDown(viewHolder.rl_mm_img, 50, dis);
			mPopPicAction.update();

			LinearLayout reverseLayout = (LinearLayout) pop_pic_action
					.findViewById(R.id.telvivel_chat_pop_pic_reverse);
			reverseLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopPicAction.dismiss();
					Intent intent = new Intent(ChatActivity.this,
							RecentContactActivity.class);
					intent.putExtra("imgPath", chat.dataname);
					startActivity(intent);
				}
			});
			LinearLayout saveLayout = (LinearLayout) pop_pic_action
					.findViewById(R.id.telvivel_chat_pop_pic_save);
			saveLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new file name is taken for each save. The copy to the gallery path runs
					// off the UI thread in SavePicTask.
					ChatFileCacheManager cacheManager = ChatFileCacheManager
							.getInstance();
					String imgName = cacheManager.createImgFile();
					String savePicPath = cacheManager.getSavePicPath()
							+ File.separator + imgName;
					SavePicTask savePicTask = new SavePicTask(cacheManager,
							savePicPath);
					savePicTask.execute(new String[] { chat.dataname,
							savePicPath });
					if (mPopPicAction.isShowing()) {
						mPopPicAction.dismiss();
					}
				}
			});
		}

		/**
		 * params[0] is the source file and params[1] the gallery destination. The toast is shown
		 * whenever the background copy returns; the copy's result is not checked.
		 */
		private final class SavePicTask extends AsyncTask<String, Void, Void> {
			private ChatFileCacheManager cacheManager;

			public SavePicTask(ChatFileCacheManager cacheManager,
					String savePicPath) {
				this.cacheManager = cacheManager;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(String... params) {
				cacheManager.saveImageToGallery(ChatActivity.this, params[0],
						params[1]);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Toast.makeText(ChatActivity.this, "保存图片成功，请查看相册 ",
						Toast.LENGTH_LONG).show();
			}

		}

		private void dealVideo(final ViewHolder viewHolder, final Chat chat,
				final int position, boolean isComMsg) {
			// Mirrors dealImg for video. For own rows, success sends the uploaded path followed by
			// the stored video info, and failure flags the row. For received rows, success stores
			// the downloaded path and draws its thumbnail, falling back to the placeholder when
			// none can be made.
			viewHolder.mm_viv_video.setImage(chat, isComMsg, viewHolder,
					ChatInit.getUserInfo().cityname, new PostBackCallback() {

						@Override
						public void onPostBack(String data, boolean isSuccess,
								Object object) {
							ViewHolder myViewHolder = (ViewHolder) object;
							switch (chat.isComMsg) {
							case 0:
								if (isSuccess) {
									chat.message = data + ";"
											+ chat.videoInfo;
									forGroupChat(chat);
									chat.agentname = ChatInit.getNickname();
									sendMessage(chat, position);
								} else {
									chat.falg = "2";
									handler.sendEmptyMessage(C_SEND_FAIL);
									chatDbManager.updateColum(chat._id, "falg", chat.falg);
									chat.message = "fail";
								}
								chatDbManager.updateColum(chat._id, "message", chat.message);
								break;
							case 1:
								if (isSuccess) {
									chat.dataname = data;
									Bitmap thumbnailImg = ThumbnailUtils
											.createVideoThumbnail(chat.dataname,
													MediaStore.Video.Thumbnails.MINI_KIND);
									if (thumbnailImg != null) {
										myViewHolder.mm_viv_video
												.setImageBitmap(thumbnailImg);
									} else {
										myViewHolder.mm_viv_video
												.setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
									}

									if (!StringUtils
											.isNullOrEmpty(chat.videoInfo)
											&& chat.videoInfo.contains(";")) {
										String m_tempVideoInfo[] = chat.videoInfo
												.split(";");
										// Needs more than three info fields: index 1 is seconds,
										// and indexes 2 and 3 are the coordinates. Seconds are
										// shown as "00:" followed by two digits for values from 10
										// up, so 7 gives "00:07" and 42 gives "00:42".
										if ((m_tempVideoInfo.length) > 3) {
											int videoTime = Integer
													.valueOf(m_tempVideoInfo[1]);
											if (videoTime >= 10) {
												myViewHolder.tv_video_time
														.setText("00:"
																+ videoTime);
											} else {
												myViewHolder.tv_video_time
														.setText("00:0"
																+ videoTime);
											}
											// The distance is shown only when both coordinates are
											// present and non-negative. The -1 written for picked
											// videos hides the label.
											if (!StringUtils
													.isNullOrEmpty(m_tempVideoInfo[3])
													&& !StringUtils
															.isNullOrEmpty(m_tempVideoInfo[2])
													&& Double
															.valueOf(m_tempVideoInfo[3]) >= 0
													&& Double
															.valueOf(m_tempVideoInfo[2]) >= 0) {
												myViewHolder.tv_video_desrinfo
														.setText(Distance
																.distance(
																		m_tempVideoInfo[3],
																		m_tempVideoInfo[2]));
											} else {
												myViewHolder.tv_video_desrinfo
														.setVisibility(View.GONE);
											}
										}
									}

								} else {
									chat.dataname = "fail";
									((View) (myViewHolder.tv_video_desrinfo
											.getParent()))
											.setVisibility(View.GONE);
								}
								chatDbManager.updateColum(chat._id, "dataname", chat.dataname);
								break;
							}
						}
					});

			viewHolder.mm_viv_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					trackEvent("播放视频");
					if (Tools.hasSdcard()) {
						Intent videoIntent = new Intent(mContext,
								ChatVideoPlayActivityForChat.class);
						// Playback needs a downloaded or local file, so empty and "fail" names do
						// nothing.
						if (!StringUtils.isNullOrEmpty(chat.dataname)
								&& !chat.dataname.equals("fail")) {
							videoIntent.putExtra("videoFileName",
									chat.dataname);
							videoIntent.putExtra("videoInfo",
									chat.videoInfo);
							startActivity(videoIntent);
						}
					} else {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}
				}
			});
		}

		/**
		 * A long press on a text bubble opens the copy popup.
		 */
		private void dealText(final ViewHolder viewHolder, final Chat chat) {

			viewHolder.tv_chatcontent
					.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showCopyTextActionPop(viewHolder, chat);
							return true;
						}
					});
		}

		protected void showCopyTextActionPop(ViewHolder viewHolder,
				final Chat chat) {
			mTextClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			mOpedTextView.setText("复制");
			mCopyPopTextAction = new PopupWindow(pop_text_action, 200, 120,
					true);
			mCopyPopTextAction.setBackgroundDrawable(new ColorDrawable(0));
			mCopyPopTextAction.setOutsideTouchable(true);
			int distance = 2;
			// Centres the 200 px popup over the bubble: x = width / 2 - 100, so a 400 px bubble
			// gives 100. It sits 2 px above the bubble's top. The whole message is copied as plain
			// text with the label "ChatText".
			int xPos = -mCopyPopTextAction.getWidth() / 2
					+ viewHolder.tv_chatcontent.getWidth() / 2;
			int yPos = viewHolder.tv_chatcontent.getHeight()
					+ mCopyPopTextAction.getHeight() + distance;
			mCopyPopTextAction.showAsDropDown(viewHolder.tv_chatcontent, xPos,
					-yPos);
			mCopyPopTextAction.update();
			LinearLayout copyTextLayout = (LinearLayout) pop_text_action
					.findViewById(R.id.telvivel_chat_pop_text_op);
			copyTextLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCopyPopTextAction.dismiss();
					ClipData clipData = ClipData.newPlainText("ChatText",
							chat.message);
					mTextClipboardManager.setPrimaryClip(clipData);
				}
			});
		}

		/**
		 * The voice bubble's width grows with the clip length: seconds × 3 + 200 px. For example,
		 * 10 s gives 230 px and 60 s gives 380 px. Received rows read seconds from field 2,
		 * because the uploaded path was put in front of the sender's "size;seconds;…" string; own
		 * rows read field 1. A parse failure blanks the label and leaves the width from the last
		 * successful bind.
		 */
		private void dealVoiceBar(ViewHolder viewHolder, final Chat chat) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Resources r = getResources();
			DisplayMetrics m = r.getDisplayMetrics();
			try {
				if (chat.isComMsg == 1) {
					viewHolder.tv_chat_list_voice_time.setText(" "
							+ chat.msgContent.split(";")[2] + "''");

					int voice_long_2 = Integer.valueOf(chat.msgContent
							.split(";")[2]) * 3 + 200;
					params = new LinearLayout.LayoutParams(voice_long_2,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.ll_chat_list_voice_play.setLayoutParams(params);
				} else {
					viewHolder.tv_chat_list_voice_time.setText(chat.msgContent
							.split(";")[1] + "'' ");
					int voice_long_1 = Integer.valueOf(chat.msgContent
							.split(";")[1]) * 3 + 200;
					params = new LinearLayout.LayoutParams(voice_long_1,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.ll_chat_list_voice_play.setLayoutParams(params);
				}
			} catch (Exception e) {
				viewHolder.tv_chat_list_voice_time.setText("");
			}
		}

		/**
		 * Retry handler behind the red failure icon. The icon is hidden first and shown again if
		 * there is still no network.
		 */
		private class listenerFailed implements OnClickListener {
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
				iv_fail.setVisibility(View.GONE);
				if (isSend()) {
					c.falg = "0";
					// For image and video, clearing falg in the database resets the row's send
					// state. The re-bound row's view then handles the upload again through the
					// dealImg or dealVideo callbacks.
					if ("img".equals(c.command)) {
						Utils.toast(mContext, "重新发送图片");
						c.falg = "";
						chatDbManager.updateColum(c._id, "falg", c.falg, 1);
					} else if ("video".equals(c.command)) {
						Utils.toast(mContext, "重新发送视频");
						c.falg = "";
						chatDbManager.updateColum(c._id, "falg", c.falg, 1);
					} else if ("voice".equals(c.command)) {
						// Voice goes back to falg "0" with an empty message. The redraw below
						// makes handle() start a new upload for the row.
						Utils.toast(mContext, "重新发送语音");
						c.falg = "0";
						c.message = "";
						chatDbManager.updateColum(c._id, "falg", c.falg, 1);
						chatDbManager.updateColum(c._id, "message", c.message, 1);
					} else {
						// Text, card and house messages are marked unsent in the database by
						// message key and sent again at once, with a new 10-second check.
						Utils.toast(mContext, "重新发送");
						chatDbManager.upddateSendState(c.messagekey, "0");
						sendMessage(c, position);
					}
					list.set(position, c);
					adapter.update(list);
				} else {
					iv_fail.setVisibility(View.VISIBLE);
				}

			}
		}

		/**
		 * 语音操作
		 * 
		 * @param position
		 * @param bar
		 * @param fail
		 * @param chat
		 * @param ll_chat_list_voice
		 * @param im
		 * @param ll
		 */
		private void handle(final int position, final View bar, final View fail,
				final Chat chat, View ll_chat_list_voice,
				final ImageView im, final LinearLayout ll) {
			// Plays the tapped voice clip and, for own rows, runs the one-time upload. For own
			// clips the local file in dataname plays directly. Received clips are downloaded first
			// unless falg is already "1".
			im.setClickable(false);
			ll_chat_list_voice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isComMsg = chat.isComMsg;
					if (chat.isComMsg == 0) {
						ll.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.telvivel_im_qipao_r));
					} else {
						ll.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.telvivel_im_qipao_l));
					}
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (chat.isComMsg == 0) {
								ll.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.telvivel_im_qipao_r));
							} else {
								ll.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.telvivel_im_qipao_l));
							}
							return true;
						}
					}).sendEmptyMessageDelayed(0, 600);
					if (Tools.hasSdcard()) {
						if (chat.isComMsg == 0) {
							// A decoder is created only when none exists. If another clip is
							// playing, switchPicture stops it and starts the new one.
							if (voiceDecoder == null) {
								voiceDecoder = new VoiceDecoder(chat.dataname);
								voiceDecoder.startPlay();
							}
							switchPicture(im, Integer.valueOf(chat.msgContent
									.split(";")[1]), String.valueOf(chat._id),
									chat.dataname, 0);
						} else {
							// For a received clip that is not yet downloaded, the remote path in
							// msgContent field 0 is fetched into a new voice cache file. Success
							// marks the row "1", stores the local path and starts playback.
							// Failure marks it "2".
							if (!"1".equals(chat.falg)) {
								FilePostDown filePostDown = new FilePostDown(
										new PostBackCallback() {
											@Override
											public void onPostBack(
													String data,
													boolean isSuccess,
													Object obj) {
												if (isSuccess) {
													chat.dataname = data;
													chat.falg = "1";
													chatDbManager.updateColum(
															chat._id,
															"falg",
															chat.falg);
													chatDbManager.updateColum(chat._id,"dataname", chat.dataname);
													if (voiceDecoder == null) {
														voiceDecoder = new VoiceDecoder(
																chat.dataname);
														voiceDecoder
																.startPlay();
													}
													int s = 0;
													try {
														s = Integer.valueOf(
																chat.msgContent.split(";")[2]);
													} catch (Exception ex) {
													}
													switchPicture(
															im,
															s,
															String.valueOf(chat._id),
															chat.dataname, 1);

												} else {
													chat.falg = "2";
													chatDbManager.updateColum(chat._id, "falg",
															chat.falg);
													Toast.makeText(
																	ChatActivity.this,
																	"播放失败",
																	2000).show();
												}
											}

										});
								String cVoiceName = ChatFileCacheManager
										.getInstance().createVoiceFile();
								String cVoiceFilePath = ChatFileCacheManager
										.getInstance().getVoicePath()
										+ File.separator + cVoiceName;
								filePostDown.execute(new String[] {
										chat.msgContent.split(";")[0],
										cVoiceFilePath });
							} else {
								// An already downloaded clip plays from its stored path. Seconds
								// come from msgContent field 2, and a parse failure gives 0, which
								// ends the animation after two ticks.
								if (voiceDecoder == null) {
									voiceDecoder = new VoiceDecoder(
											chat.dataname);
									voiceDecoder.startPlay();
								}
								int s = 0;
								try {
									s = Integer.valueOf(chat.msgContent
											.split(";")[2]);
								} catch (Exception e) {
								}
								switchPicture(im,
										s, String.valueOf(chat._id),
										chat.dataname, 1);
							}
						}
					} else {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}
				}
			});
			if (chat.isComMsg == 0) {
				// For outgoing voice, flag "0" means not yet uploaded, so the first bind of this row
				// in state 0 starts an upload and later binds wait for it. The message goes over the
				// socket only after the upload returns the remote path, which is prepended to the
				// size/time info.
				if ("0".equals(chat.falg)) {
					bar.setVisibility(View.VISIBLE);
					if (uploadingVoiceKeys.contains(chat.messagekey)) {
						return;
					}
					uploadingVoiceKeys.add(chat.messagekey);
					filePostUpload = new FilePostUpload(new PostBackCallback() {
						@Override
						public void onPostBack(String data, boolean isSuccess,
								Object obj) {
							// The key is released before the result is handled, so a later retry
							// can start a new upload for this message. On success the remote path
							// is put in front of the voice info and the message is sent over the
							// socket.
							uploadingVoiceKeys.remove(chat.messagekey);
							bar.setVisibility(View.GONE);
							if (isSuccess) {
								// 文件上传成功后发送消息
								chat.falg = "1";
								chat.message = data + ";"
										+ chat.videoInfo;
								chatDbManager.updateColum(chat._id, "falg", chat.falg);
								forGroupChat(chat);
								sendMessage(chat, position);
							} else {
								chat.falg = "2";
								handler.sendEmptyMessage(C_SEND_FAIL);
								chat.message = "fail";
								chatDbManager.updateColum(chat._id, "falg", chat.falg);
								fail.setVisibility(View.VISIBLE);
							}
						}
					}, ChatInit.getHttpHeaders(), ChatInit.getUserInfo().cityname);
					// The upload URL comes from the solvivo.server system property, falling back
					// to a built-in default, plus a fixed path. The request carries the chat HTTP
					// headers and the user's city.
					filePostUpload.execute(new String[] {
							System.getProperty("solvivo.server", "http://upload.example") + "/http/ChatVideo", chat.dataname });
				} else {
					if ("1".equals(chat.falg)) {
						bar.setVisibility(View.GONE);
					} else if ("2".equals(chat.falg)) {
						bar.setVisibility(View.GONE);
						fail.setVisibility(View.VISIBLE);
					}
				}
			} else {
				bar.setVisibility(View.GONE);
			}
		}

		/**
		 * Child views of one inflated row, filled once by dealView and reused through the view's
		 * tag.
		 */
		public class ViewHolder {
			private ImageView iv_left_icon;
			private LinearLayout ll_for_icon;
			public TextView tv_nickname, tv_sendtime, tv_chatcontent;
			/**
			 * The side the view was inflated for. The two view types ensure a recycled view is
			 * only given rows of the same side.
			 */
			public boolean isComMsg = true;
			public TextView tv_system_msg;
			public MM_ImageView mmiv_img;
			public View ll_chat_img_pb;
			public View rl_mm_video, rl_mm_img;
			// 视频
			public MM_VideoImageView mm_viv_video;
			public View ll_chat_video_pb;
			public TextView tv_video_desrinfo, tv_video_time;
			// 语音
			public View ll_chat_list_voice;
			public ProgressBar pb_chat_list_voice;
			public TextView tv_chat_list_voice_time;
			public ImageView iv_chat_list_voice;
			public ImageView iv_fail;
			public View ll_list_chat_studio;
			public ImageView iv_chat_list_studio_icon;
			public TextView tv_chat_list_studio_wordinfo;
			public LinearLayout ll_chat_list_voice_play;
		}

	}

	/**
	 * Runs on the UI thread and applies results posted by worker threads, timers and network
	 * replies, switching on the C_, DONGHUA, SHENGYIN, ADDVIEW_GONE and ONLINE_STATE codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Tapping a quick reply closes the popup, switches to text input and puts the reply in
			// the field without sending it.
			case C_POP_BOTTOM:
				ArrayAdapter<Object> dAdapter = new ArrayAdapter<Object>(mContext,
						R.layout.telvivel_simple_list_item_speed,
						list_bottom.toArray());
				lv_pop_bottom.setAdapter(dAdapter);
				lv_pop_bottom.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showPop();
						ll_chatting_word.setVisibility(View.VISIBLE);
						fl_chat_list_voice_btn.setVisibility(View.GONE);
						et_keywored.setText(list_bottom.get(position));

					}
				});
				break;

			case C_POP_TOP:
				list_top = (ArrayList<Chat>) msg.obj;

				if (list_top != null && list_top.size() != 0) {
					ll_header_right.setVisibility(View.VISIBLE);
					ChatContactAdapter ca = new ChatContactAdapter(mContext, list_top);
					lv_pop_top.setAdapter(ca);
					lv_pop_top.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Picking a contact closes the popup, makes that conversation current,
							// reloads the contact list and rebuilds the screen through switchChat.
							showPopTop();
							try {
								chat = list_top.get(position);
								getFrient();
								switchChat();
							} catch (Exception e) {

							}

						}
					});
				}

				break;

			case C_POP_TOP_FAIL:

				break;
			case C_CHAT_REQ:
				ArrayList<Chat> li = new ArrayList<Chat>();
				li = (ArrayList<Chat>) msg.obj;
				// A single-row page copies its housetype into chat. The 20-row test below matches
				// the page size, so a full page means older rows may exist.
				if (li.size() == 1) {
					chat.housetype = li.get(0).housetype;
				}
				if (PAGE_INDEX.intValue() == 0) {
					list = li;
				} else {
					list.addAll(0, li);
				}
				if (li.size() == 20) {
					isNextPage = true;
				} else {
					isNextPage = false;
				}
				// If a later page starts with the same _id as the current cursor, nothing older
				// was returned, and paging stops.
				if (PAGE_INDEX > 0) {
					if (_id == (li.get(0))._id) {
						isNextPage = false;
					}
				}
				_id = (li.get(0))._id;
				if (adapter == null) {
					adapter = new ChatMsgViewAdapter(mContext, list);
					lv.setAdapter(adapter);
				} else {
					adapter.update(list);
				}
				// Selecting row 19 on the first full page shows the newest message. After 20 older
				// rows are added to the front, row 19 is the last of them, just above the previous
				// top.
				int selectedPosition = 19;
				lv.setSelection(selectedPosition);
				PAGE_INDEX++;
				break;
			// Retries at once with no delay, so a load that keeps failing keeps restarting
			// chatTask.
			case C_CHAT_REQ_FAIL:
				chatTask();
				break;
			case C_GET_NEW_MESSAGE:
				Integer count = (Integer) msg.obj;
				if (count.intValue() == 0) {
					tv_new_message.setVisibility(View.GONE);
					break;
				}
				ll_header_right.setVisibility(View.VISIBLE);
				tv_new_message.setVisibility(View.VISIBLE);
				// A count of 0 hides the badge. Counts up to 100 are shown as they are, and above
				// 100 the badge reads "99+". For example, 100 shows "100" and 101 shows "99+".
				if (count.intValue() > 100) {
					tv_new_message.setText("99+");
					break;
				}
				tv_new_message.setText("" + count);
				break;
			case C_NOT_IM_SEND_FAIL:	
				adapter.update(list);
				break;
			// Redraws after a failure flag was set by the timeout check or an upload callback, so
			// the row shows its retry icon.
			case C_SEND_FAIL:
				Utils.toast(mContext, "消息发送失败，请稍后重试！");
				adapter.update(list);
				break;	
			case C_ADD_FRIEND_SUCCESS:
				Utils.toast(mContext, "添加成功");
				break;
			case C_ADD_FRIEND_FAILED:
				Utils.toast(mContext, "添加失败，请稍后再试");
				break;
			case C_ADD_FRIEND_BEYOND:
				showDialog_1btn("", "添加好友人数已经达到300人上限，不能继续添加");
				break;
			case ADDVIEW_GONE:
				header_add_lin.setVisibility(View.GONE);
				break;
			// Countdown messages from UpdateTimeThreadTouch. At "5" the remaining-time popup
			// opens, from "4" to "1" its label is updated, and at "0" both popups close. The
			// recorder keeps running until the finger lifts, and since state stays 1 that release
			// still sends the clip.
			case DONGHUA:
				String itouch = (String) msg.obj;
				if ("5".equals(itouch)) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int h = wm.getDefaultDisplay().getWidth();
					if (!isFinishing()) {
						mPopWindow_5s
								.showAtLocation(getWindow().getDecorView(),
										Gravity.CENTER, 0, h / 2 - h / 20);
						mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
					}
				} else if ("0".equals(itouch)) {
					if (null != mPopWindow_5s) {
						mPopWindow_5s.dismiss();
					}

					if (null != mPopWindow) {
						mPopWindow.dismiss();
					}
					chat.callstate = "3";

				} else {
					mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
				}
				break;
			// Remaining seconds modulo 5 choose the volume image, so the animation cycles every
			// five seconds. For example, 57 selects image 2.
			case SHENGYIN:// 录音动画
				String itouchVoice = (String) msg.obj;
				PopWindow.changVoice(Integer.valueOf(itouchVoice) % 5);
				PopWindow.animationDrawable.start();
				break;
			// "1" means online and clears the label. "0" and "-1" show the offline text. Any other
			// value hides the label.
			case ONLINE_STATE:
				Chat chatOnline = (Chat) msg.obj;
				if ("1".equals(chatOnline.msgContent)) {
					tv_online.setText("");
				} else if ("0".equals(chatOnline.msgContent) || "-1".equals(chatOnline.msgContent)) {
					tv_online.setText("(离线)");
				} else {
					tv_online.setVisibility(View.GONE);
				}
				break;	
			default:
				break;
			}

		}
	};

	/**
	 * list_top holds the contacts for the top popup. list_bottom holds the quick replies, filled
	 * once by showChatpop's worker thread before C_POP_BOTTOM reads it.
	 */
	ArrayList<Chat> list_top = new ArrayList<Chat>();
	List<String> list_bottom = new ArrayList<String>();

	/**
	 * Stores the input as a new draft row for this conversation. It runs when the field has text,
	 * or when the conversation was already a draft, so emptying a draft still stores a row. A
	 * space is appended to the text: "hi" is stored as "hi ". isdraft stays true afterwards, so
	 * later saves in this session store rows as well.
	 */
	private void saveDraft() {

		if (!StringUtils.isNullOrEmpty(et_keywored.getText().toString())
				|| isdraft) {
			Chat c = new Chat();
			c.command = "chat";
			c.form = chat.username;
			c.sendto = chat.tousername;
			c.username = c.form;
			c.tousername = c.sendto;
			c.type = "agent";
			c.message = et_keywored.getText().toString() + " ";
			c.clienttype = "phone";
			c.sendtime = Tools.getDate();
			c.messagetime = c.sendtime;
			c.datetime = Tools.getDateTime(c.sendtime);
			c.state = "0";
			c.user_key = chat.user_key;
			c.newcount = 0;
			c.isComMsg = 0;
			c.ip = chat.ip;
			c.typeid = chat.typeid;
			c.port = chat.port;
			c.City = chat.City;
			c.token = chat.token;
			c.projname = chat.projname;
			c.projinfo = chat.projinfo;
			c.agentname = ChatInit.getNickname();
			c.agentId = ChatInit.getUserInfo().soufunid;
			c.agentcity = ChatInit.getUserInfo().cityname;
			c.name = chat.name;
			c.customerId = chat.customerId;
			c.agentId = chat.agentId;// 经纪人ID
			c.saleorLease = chat.saleorLease;
			c.shopType = chat.shopType;
			c.name = chat.name;
			c.shopID = chat.shopID;// 商铺id
			c.msgPageName = chat.msgPageName;
			c.mallName = chat.mallName;
			c.msgContent = c.message;
			c.housetitle = chat.housetitle;// 房源标题
			c.comarea = chat.comarea;// 咨询房源商圈
			c.houseprice = chat.houseprice;// 房源价格
			c.housecity = chat.housecity; // 房源所在城市
			c.purpose = chat.purpose;// 消息种类
			// 消息id
			c.messagekey = UUID.randomUUID().toString();
			// 发送
			c.falg = "0";
			// 草稿
			c.isdraft = 1;
			isdraft = true;
			chatDbManager.insert(c);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Drives the recording popup once per second from 60 down. Values 5 to 0 post DONGHUA, and any
	 * other value posts SHENGYIN. For example, 59 is posted at once, 5 about 54 s in, and 0 about
	 * 59 s in, which also stops the loop. A release ends it at the next check, up to one second
	 * later.
	 */
	private class UpdateTimeThreadTouch implements Runnable {
		@Override
		public void run() {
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
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 按下和移动时的触摸纵坐标
	float Y1;
	float Y2;

	/**
	 * Rebuilt on every onResume. The case entry is added only when the user info allows sending
	 * cases, and it uses the video icon.
	 */
	private void initMessageTypeMore() {
		messageTypeMoreList = new ArrayList<MessageTypeMore>();
		messageTypeMoreList.add(new MessageTypeMore(SPEED_REPLY, "快捷回复",
				R.drawable.telvivel_chat_speed_new));
		messageTypeMoreList.add(new MessageTypeMore(PIC, "图片",
				R.drawable.telvivel_chat_pop_img));
		messageTypeMoreList.add(new MessageTypeMore(VIDEO, "视频",
				R.drawable.telvivel_chat_pop_video));
		if (userInfo.isSendCase)
			messageTypeMoreList.add(new MessageTypeMore(CASE, "案例",
					R.drawable.telvivel_chat_pop_video));
		messageTypeMoreAdapter = new MessageTypeMoreAdapter();
		gv_message_type_more.setAdapter(messageTypeMoreAdapter);
	}

	/**
	 * Hides the grid before acting, since showPop measures its offset from whether the grid is
	 * visible. The visibility is already GONE when the wait loop starts, so the quick-reply popup
	 * normally opens on the first check.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Utils.hideSoftKeyBoard(this);
		gv_message_type_more.setVisibility(View.GONE);
		MessageTypeMore mtm = messageTypeMoreList
				.get(position);
		if (mtm.type == SPEED_REPLY) {
			trackEvent("快捷回复");
			final Handler speedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					showPop();
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					int i = 0;
					while (gv_message_type_more.getVisibility() != View.GONE) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
						if (i >= 100) {
							break;
						}
					}
					speedHandler.sendEmptyMessage(0);
				}
			}).start();
		} else if (mtm.type == PIC) {
			trackEvent("图片");
			// flag tells itemsOnClick that the chooser's buttons mean take photo and pick
			// pictures. The video entry sets 2 for record and pick video.
			flag = 1;// 标识符，表明此次动作为图片或视频操作
			if (Tools.hasSdcard()) {// 判断手机是否有sd卡
				bottomPopWindow = new BottomPopWindow(ChatActivity.this,
						itemsOnClick, "拍照", "从相册选择", "取消");
				bottomPopWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		} else if (mtm.type == VIDEO) {
			trackEvent("视频");
			flag = 2;
			if (Tools.hasSdcard()) {// 判断手机是否有sd卡
				bottomPopWindow = new BottomPopWindow(ChatActivity.this,
						itemsOnClick, "录取视频", "从相册选择", "取消");
				bottomPopWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}

	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bottomPopWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_video:// 拍照、录视频
				if (flag == 1) {// 拍照
					trackEvent("图片-拍照");
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {// 判断是否有内存卡
						try {
							File dir = new File(
									Environment.getExternalStorageDirectory()
											+ "//Solvivo_home/cache/pic_cache");// 先建好文件夹方便存照片
							if (!dir.exists()) {
								dir.mkdirs();
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera's output file is the same fixed path that the CAPTURE
							// branch reads back, so its folder is created before the camera
							// starts.
							File f = new File(dir, "TempImg.jpg");
							Uri u = Uri.fromFile(f);
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent, CAPTURE);
						} catch (ActivityNotFoundException e) {
							Utils.toast(mContext, "手机无SD卡,该功能无法使用");
						}
					} else {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}
				}
				if (flag == 2) {// 录视频
					trackEvent("视频-录入视频");
					Intent videoIntent = new Intent(ChatActivity.this,
							ChatRecordVideoActivity_new.class);
					startActivityForResult(videoIntent, TAKE_VIDEO);
					gv_message_type_more.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_pick_video:// 从相册中选择
				if (flag == 1) {
					trackEvent("图片—从相册选择");
					if (Tools.hasSdcard()) {
						Intent picture = new Intent(ChatActivity.this,
								ChatSelectPictureActivity.class);
						startActivityForResult(picture, PICTURE);
						gv_message_type_more.setVisibility(View.GONE);
					} else {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}

				}
				if (flag == 2) {
					trackEvent("视频-从相册选取");
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("video/*");
					Intent wrapperIntent = Intent.createChooser(intent, null);
					startActivityForResult(wrapperIntent, PICK_VIDEO);
					gv_message_type_more.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Serves the grid from messageTypeMoreList, inflating a new view for each position without
	 * reusing convertView.
	 */
	class MessageTypeMoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageTypeMoreList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageTypeMoreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.telvivel_gv_message_type_more_item, null);
			ImageView iv_function_icon = (ImageView) view
					.findViewById(R.id.iv_message_type_more_icon);
			TextView tv_function_name = (TextView) view
					.findViewById(R.id.tv_message_type_more_title);
			MessageTypeMore function = messageTypeMoreList
					.get(position);
			tv_function_name.setText(function.title);
			iv_function_icon.setImageResource(function.imageResId);
			return view;
		}
	}

	/**
	 * One grid entry. type is compared in onItemClick, and title and imageResId are shown by the
	 * adapter.
	 */
	class MessageTypeMore {
		int type;
		String title;
		int imageResId;

		public MessageTypeMore(int type, String name, int imageResId) {
			this.type = type;
			this.title = name;
			this.imageResId = imageResId;
		}
	}

	/**
	 * Acts only when scrolling stops. At the top, the next older page is loaded if isNextPage is
	 * set. At the bottom, isAtBottom is set so that refresh(Chat) follows new rows.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case SCROLL_STATE_IDLE:

				if (view.getFirstVisiblePosition() == 0) {
					if (isNextPage)
						chatTask();
				}

				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					isAtBottom = true;
				} else {
					isAtBottom = false;
				}

				break;
			case SCROLL_STATE_FLING:

				break;
			case SCROLL_STATE_TOUCH_SCROLL:

				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Caps the input at 450 characters, not counting leading and trailing spaces.
	 */
	private class TextListener implements TextWatcher {
		public TextListener() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// 对生成的信息长度进行控制。
		@Override
		public void afterTextChanged(Editable s) {
			String msg = s.toString().trim();
			// Exactly 450 characters are remembered in mostMsg, and any overflow restores them.
			// With nothing remembered, the text is cut to its first 449 characters; for example, a
			// 500-character paste keeps 449. The setText call runs this method again with at most
			// 450 characters, so it does not loop.
			if (msg.length() == 450) {
				mostMsg = msg;
			} else if (msg.length() > 450) {
				if (mostMsg != null) {
					et_keywored.setText(mostMsg);
				} else {
					mostMsg = msg.substring(0, 449);
					et_keywored.setText(mostMsg);
				}
				et_keywored.setSelection(mostMsg.length());
				Utils.toast(mContext, "你最多可输入450字");
			}
		}
	}

	// 判断滑动
	private static final int SWIPE_MIN_DISTANCE_Y = 25;
	/**
	 * Fling thresholds used by GestureListener: 25 px of vertical travel and 90 px/s of vertical
	 * speed.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 90;

	/**
	 * Shared click handler for the header, send, voice toggle, add-friend and add button. Every
	 * click except the add button first closes the extra-functions grid.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() != R.id.ib_chat_add) {
				gv_message_type_more.setVisibility(View.GONE);
			}
			switch (v.getId()) {
			case R.id.ll_header_left:
				goBack();
				break;
			case R.id.ll_header_right:
			case R.id.iv_header:
				Intent intent = new Intent();
				// Friends group, or a one-to-one chat whose group name is looked up here, opens
				// the friend settings with the partner's details and online state. A group chat
				// opens group detail. Anything else opens settings with only the routing fields.
				// Playback stops before the new screen starts.
				if (StringUtils.isNullOrEmpty(group_id) && StringUtils.isNullOrEmpty(group_name)) {
					group_name = imDbManager.getGroupName(chat.tousername);
				}
				if ("我的好友".equals(group_name)) {
					intent.setClass(mContext, ChatSettingActivity.class);
					intent.putExtra("agentName", chat.tousername);
					intent.putExtra("form", chat.tousername);
					intent.putExtra("formwhere", chat.form);
					if (StringUtils.isNullOrEmpty(chat.form)) {
						intent.putExtra("formwhere", fromwhere);
					}
					intent.putExtra("sendtowhere", chat.sendto);
					if (StringUtils.isNullOrEmpty(chat.sendto)) {
						intent.putExtra("sendtowhere", sendtowhere);
					}
					intent.putExtra("group_name", group_name);
					intent.putExtra("onLine", onLine);
					intent.putExtra("photourl", imDbManager.getphotourlforchat(chat));
					if (member != null)
						intent.putExtra("member", member);
				} else if (!StringUtils.isNullOrEmpty(group_id)) {
					intent.setClass(mContext, ChatGroupDetailActivity.class);
					intent.putExtra("serverid", group_id);
				} else {
					intent.setClass(mContext, ChatSettingActivity.class);
					intent.putExtra("formwhere", chat.form);
					intent.putExtra("sendtowhere", chat.sendto);
					if (StringUtils.isNullOrEmpty(chat.sendto)) {
						intent.putExtra("sendtowhere", sendtowhere);
					}
					if (member != null)
						intent.putExtra("member", member);
				}
				trackEvent("导航头像");
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
					voiceDecoder = null;
				}
				startActivity(intent);
				break;
			case R.id.btn_sub:
				// 发送文本消息
				if (isSend()) {
					// Sending clears isdraft, so exiting afterwards with an empty field stores no
					// draft row. The text is trimmed, and an empty result is refused with a toast.
					isdraft = false;
					String keyWord = et_keywored.getText().toString()
							.trim();
					if (StringUtils.isNullOrEmpty(keyWord)) {
						Utils.toast(mContext, "不能发送空消息！");
					} else {
						sendMessage(keyWord, null, null);
					}

				}
				break;
			case R.id.add_friend:
				addConmact();
				trackEvent("加为好友");
				break;
			case R.id.iv_chat_list_word_voice:
				// 语音按钮
				if (Tools.hasSdcard()) {
					// Switches between the text field and the hold-to-talk button, and swaps the
					// toggle's icon to match. It needs external storage, because recordings are
					// written there.
					if (!StateWordVoice) { // 点击了语音按钮，显示文字按钮
						StateWordVoice = true;
						iv_chat_list_word_voice.setImageResource(R.drawable.telvivel_chat_list_word_icon);
						// 隐藏文字框，显示按钮
						ll_chatting_word.setVisibility(View.GONE);
						fl_chat_list_voice_btn.setVisibility(View.VISIBLE);
					} else { // 点击了文字按钮，显示语音按钮
						StateWordVoice = false;
						iv_chat_list_word_voice.setImageResource(R.drawable.telvivel_chat_list_voice_icon);
						// 隐藏按钮，显示文字框
						ll_chatting_word.setVisibility(View.VISIBLE);
						fl_chat_list_voice_btn.setVisibility(View.GONE);
					}
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
				break;
			case R.id.ib_chat_add:
				// 功能扩展--快捷回复、图片、视频
				showMessageTypeMore();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 获取列表单项的高度
	 */
	public int getListItemHeight(ListView listView) {
		// Measures row 0 with unconstrained specs and returns its height. It returns -1 when the
		// list has no adapter, and the adapter must have at least one row.
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		if (listAdapter == null) {
			return -1;
		}
		View listItem = listAdapter.getView(0, null, listView);
		listItem.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		totalHeight = listItem.getMeasuredHeight();
		return totalHeight;
	}

	/*
	 * 添加好友
	 */
	private void addConmact() {
		// Sends an addbuddy request with the friends group name as the message and the partner in
		// msgContent. This activity is registered on the event bus under the command and the new
		// message key before sending.
		HashMap<String, String> map = new HashMap<String, String>();
		String messagekey = UUID.randomUUID().toString();
		map = getMap("addbuddy", "我的好友", messagekey);
		ChatManager.getInstance().geteBus().register(this, "addbuddy", messagekey);
		TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
	}

	/*
	 * 封装map
	 */
	private HashMap<String, String> getMap(String command, String message,
			String messagekey) {
		// Common fields for requests about the current partner. form is this user and sendto is
		// empty, so the server reads the partner from msgContent.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "agent");
		map.put("message", message);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		map.put("msgContent", chat.tousername);
		return map;
	}

	/*
	 * 请求对方在线状态
	 */
	public void getOnLine() {
		// Asks for the partner's online state, sending the partner's username as the message. Send
		// errors are swallowed, and tv_online then keeps its current text.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getonlinestate");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "agent");
		map.put("message", chat.tousername);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus().register(mContext, "getonlinestate", messagekey);
			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	/*
	 * 在线状态返回
	 */
	public void getonlinestateStart(String string) {
		// Parses the raw reply as a Chat and posts it to the UI. After posting, "-1" is changed to
		// "0", and the handler shows both as offline. onLine keeps the normalised value and is
		// written to the contact table when it is "0" or "1".
		try {
			Chat chat = new Chat(string);
			Message message = new Message();
			message.what = ONLINE_STATE;
			message.obj = chat;
			handler.sendMessage(message);

			if ("-1".equals(chat.msgContent)) {
				chat.msgContent = "0";
			}
			onLine = chat.msgContent;
			if ("0".equals(onLine) || "1".equals(onLine)) {
				imDbManager.updateOnLineState(chat.msgContent, this.chat.tousername);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/*
	 * 结束获取是否在线
	 */
	public void getonlinestateEnd(String string) {

	}

	/**
	 * Last known partner state, "0" until a reply arrives. It is passed to the profile and
	 * settings screens.
	 */
	private String onLine = "0";

	/*
	 * 加好友结果返回
	 */
	public void addbuddyStart(String string) {
		// The reply message is comma-separated, with the status in field 1. For example, "x,2"
		// gives status 2, which shows the limit dialog. Status 0 posts a failure toast, and status
		// 1 posts no UI message. A malformed reply is caught and only logged.
		try {
			Chat chat2 = new Chat(string);
			int status = Integer.valueOf(chat2.message.split(",")[1]);
			switch (status) {
			case 0:// 添加失败
				Message message2 = new Message();
				message2.what = C_ADD_FRIEND_FAILED;
				handler.sendMessage(message2);
				break;
			case 1:// 好友添加成功
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(chat.tousername);
				HashMap<String, ArrayList<String>> friend = new HashMap<String, ArrayList<String>>();
				friend.put("add", arrayList);
				break;
			case 2:
				// 到达上限
				Message message3 = new Message();
				message3.what = C_ADD_FRIEND_BEYOND;
				handler.sendMessage(message3);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/*
	 * 结束进行加好友
	 */
	public void addbuddyEnd(String string) {
		// Always posts the add-friend failure toast.
		Message message2 = new Message();
		message2.what = C_ADD_FRIEND_FAILED;
		handler.sendMessage(message2);
	}

	public void trackEvent(String Label) {
	}
}
