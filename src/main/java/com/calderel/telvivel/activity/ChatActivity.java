/*
 * Runs a chat screen for one peer or one group. It pages the conversation's history out of the
 * local database 20 rows at a time and tops a short page up from the server; each row's view class
 * comes from the Command that CommandControl picks for it. Outgoing text, voice and link messages
 * go through sendMessage, which stores the row, appends it to the list, sends it on the socket and
 * starts a 22-second receipt check. Background threads never touch views directly: they post C_*
 * codes to the main-thread handler, which updates the list, popups and banners. onResume starts
 * SwitchTask, which sets the title, reloads the first page and only then registers for incoming
 * messages; onPause removes the observers, sensor, timers and event keys that onResume and sending
 * added.
 */
package com.calderel.telvivel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvivo.chat.comment.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.calderel.telvivel.adapter.TypeMoreViewPagerAdapter;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttp;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.CheckWeiShangUser;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.entity.ParsedURLInfo;
import com.calderel.telvivel.fileoption.FilePostDown;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.manager.SynchImManager;
import com.calderel.telvivel.utils.AudioSystenClass;
import com.calderel.telvivel.utils.JsonLogUtils;
import com.calderel.telvivel.utils.SharedPreferencesUtils;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.calderel.telvivel.widget.ChatCustomDialog;
import com.calderel.telvivel.widget.EmojiView;
import com.calderel.telvivel.widget.MyMoreTypeViewPager;
import com.solvivo.telvivel.widget.PopWindow;
import com.solvivo.telvivel.widget.PopWindow_5s;
import com.solvivo.telvivel.widget.SolvivoDialog;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemView;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天类
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, SensorEventListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

    /**
     * 声音
     **/
    public static final int SHENGYIN = 10001, DONGHUA = 10000,
            ADDVIEW_GONE = 10002, ONLINE_STATE = 10003;
    /**
     * Posted to handler when the finished recording file does not exist at all, so the toast
     * blames the missing microphone permission.
     */
    public static final int C_VOICE_RECORD_FAIL_BY_PERMISSION = 268435457;
    /**
     * Posted when the recording file exists but has length 0; the toast names both a too-short
     * press and a denied permission, because either leaves an empty file.
     */
    public static final int C_VOICE_RECORD_FAIL_BY_SYSTEM = 268435458;
    /**
     * Y1 is the finger's y at ACTION_DOWN and Y2 the latest y; when Y1 - Y2 is more than 2.5
     * button heights the recording is marked for cancel (state 2).
     */
    float Y1, Y2;
    /**
     * Shown or hidden by the global layout listener and by GestureListener, in both places only
     * while have_num is true.
     */
    View ll_call;
    LinearLayout header_add_lin;
    TextView tv_addview;
    /**
     * Press and release times in milliseconds; tup - tdown under 900 counts as too short,
     * otherwise (tup - tdown) / 1000 gives the whole seconds stored in the voice message.
     */
    long tdown, tup;
    /**
     * On release, state 0 only hides the popup, state 1 sends the clip, and state 2 falls through
     * to the reset without sending, so sliding up discards the recording.
     */
    int state;// 录音状态(0:时间太短,1:录音,2:上滑取消)
    TextView tv_head;
    TextView tv_online;
    public RelativeLayout rl_net;
    TextView tv_netstate;
    View ll_header_left, ll_header_right;
    // 聊天
    public EditText et_keywored;
    private ImageButton btn_sub;
    private ImageButton ib_chat_fastreply;
    // 常用回复
    private ListView lv_chat_fastreply;
    public RelativeLayout rl_message_type_more;
    private LinearLayout ll_chat_fastreply;
    private LinearLayout ll_chat_fastreply_contents;
    private ImageButton ib_chat_emoji, ib_chat_add;
    /**
     * Read by the 600 ms delayed callback in onTouch; recording starts only if this is still true
     * then. A release under 900 ms sets it to false.
     */
    private boolean longTouch = true;// 长按开始
    /**
     * Loop condition of UpdateTimeThreadTouch; setting it to false on release or at countdown 0
     * ends the countdown thread within one second.
     */
    boolean closeThreadTouch = true;// 录音结束循环
    private PopWindow mPopWindow;
    protected PopWindow_5s mPopWindow_5s;
    ListView lv_pop_top;// 向上的ListView
    /**
     * Set at the start of every recording from the voice cache directory and read by both the
     * release path and the countdown-end path to build the message.
     */
    private String cVoiceFilePath = "";// 语音上传的路径
    /**
     * Recording size in whole kilobytes, f.length() / 1024 with integer division, so a 3500-byte
     * file gives 3 and anything under 1024 bytes gives 0.
     */
    private int viiceSize = 0; // 语音文件大小
    View pop_top;
    /**
     * Reset to 60 when a countdown thread starts and decremented once a second; 5 to 1 show the
     * remaining-time popup and 0 ends the recording.
     */
    int iTouch = 60;// 录音倒计时秒数
    private Thread threadTouch;
    Timer mTimer;
    private VoiceEncoder voiceEncoder;
    public VoiceDecoder voiceDecoder;
    View rl_bottom;
    public View pop_pic_action;
    View pop_text_action;
    public TextView mOpedTextView;
    public LinearLayout.LayoutParams params;
    int mScreenWidth, mScreenHeight;

    public PopupWindow mPopPicAction;

    public PopupWindow mCopyPopTextAction;
    private LinearLayout ll_close_report;

    /**
     * Rebuilt by SwitchTask.onPostExecute on every resume, so callers must not keep an old
     * reference.
     */
    private ChatMsgViewAdapter adapter;
    private AudioManager audioManager;
    private TextView btn_chat_list_voice_btn_word;
    private ChatDbManager chatDbManager;
    private ListView lv;
    private ImChatGroupMember member;
    private String nickName;
    Dialog progressDialog;
    private SharedPreferences replysf;
    public RelativeLayout rl_title;
    protected int stop;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows currently shown, with older pages inserted at index 0 and new or sent messages appended
     * at the end; the adapter reads this same list object.
     */
    public ArrayList<TelviVel> list = new ArrayList<TelviVel>();
    /**
     * Fast-reply strings shown above the input; filled only on the main thread through the
     * runnable posted by showChatpop.
     */
    List<String> list_bottom = new ArrayList<String>();
    /**
     * Descriptor of the open conversation; its user_key ("<me>_<peer or group>chat_") is the key
     * for database reads, drafts and the alreadyAll flag. refresh replaces it with the latest
     * incoming message.
     */
    TelviVel chat = new TelviVel();
    /**
     * Set when the launching intent carries the configured chat action; goBack does not read it,
     * only isFromNotify below.
     */
    boolean isFromNotifc = false;
    /**
     * True when the intent extra fromwhere is "notify"; goBack then asks the chat interfaces to
     * open the chat list or tab screen before finishing.
     */
    private Boolean isFromNotify = false;
    /**
     * Set once the countdown-end path has sent the clip at 0 seconds, so the later ACTION_UP does
     * not send the same file again; cleared on every new press.
     */
    private boolean isMsgSend = false;
    /**
     * Event keys registered by getOnLine; onPause unregisters them all from the event bus and
     * clears the list.
     */
    private ArrayList<String> messagekeyList = new ArrayList<String>();
    /**
     * Offset of the next local page: the first load adds 20, each sent message adds 1 and each
     * refresh adds the number of new rows, so the next page starts after rows already shown.
     */
    private int currentIndex = 0;
    /**
     * Holds only a weak reference to this activity, so a pending animation message cannot keep a
     * finished activity alive.
     */
    private VoiceAnimHandler voiceAnimHandler = new VoiceAnimHandler(this);

    /**
     * Routes clicks by view id; the same listener is set on the header, send, panel toggle, input,
     * fast-reply and report views.
     */
    View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_header) {
                jumpToChatSetting();
            } else if (v.getId() == R.id.ll_header_left) {
                goBack();
            } else if (v.getId() == R.id.btn_sub) {
                // isSend returns false and shows its own toast when there is no network, so
                // nothing is stored or sent offline.
                if (isSend()) {
                    // Cleared so that saveDraft, which acts only when the field has text or
                    // isdraft is true, does nothing after sendMessage empties the field.
                    isdraft = false;
                    String keyWord = et_keywored.getText().toString().trim();
                    if (TelviVelStringUtils.isNullOrEmpty(keyWord)) {
                        TelviVelUtils.showToast(mContext, "不能发送空消息！");
                    } else {
                        // A non-empty warning string from the host's content check blocks the send
                        // and is shown instead.
                        String warnning = ChatManager.getInstance().getChatInterFaces().judgeIllegalChatContent(keyWord);
                        if (!TelviVelStringUtils.isNullOrEmpty(warnning)) {
                            TelviVelUtils.showToast(mContext, warnning);
                        } else {
                            // The "command" value is what CommandControl uses to pick the Command
                            // that builds the outgoing row.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("command", "chat");
                            map.put("message", keyWord);
                            sendMessage(chat, map);
                            // For a plain text message sendMessage(TelviVel, int) has already
                            // copied remindName into the outgoing map, so the @ list can be
                            // emptied for the next message.
                            remindName.clear();
                            if (emojiview != null) {
                                // Resets the emoji panel's own text copy so it does not restore
                                // the message just sent.
                                emojiview.str = "";
                            }
                        }
                    }
                }
            } else if (v.getId() == R.id.ib_chat_add) {
                showMessageTypeMore();
            } else if (v.getId() == R.id.ib_chat_fastreply) {
                showFastReplyText();
            } else if (v.getId() == R.id.iv_chat_list_word_voice) {
                showVoice();
            } else if (v.getId() == R.id.ib_chat_emoji) {
                showEmoji();
            } else if (v.getId() == R.id.et_keywored) {
                // Closes every bottom panel and shows the keyboard; the send button is shown again
                // because restoreBottom hides it unconditionally.
                restoreBottom(false);
                if (et_keywored.getText().toString().length() > 0) {
                    btn_sub.setVisibility(View.VISIBLE);
                    ib_chat_add.setVisibility(View.GONE);
                }
            } else if (v.getId() == R.id.tv_chat_add_fastreply) {
                Intent intent = new Intent(mContext, ChatFastReplyActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.ll_close_report) {
                rl_report.setVisibility(View.GONE);
            } else if (v.getId() == R.id.tv_report_content) {
                report();
            }
        }
    };

    /**
     * Request codes passed to startActivityForResult by the grid Commands; CAPTURE is
     * special-cased in onActivityResult when no grid entry was selected.
     */
    private final int CAPTURE = 200, PICTURE = 201, TAKE_VIDEO = 202,
            PICK_VIDEO = 203;// 发送图片，视频
    private final int BIG_PORTRAIT = 204, SMALL_PORTRAIT = 205; // 查看大头像、小头像
    private final int PICK_HOUSE = 206;// 选择房源
    private final int SELECT_REMIND = 207;// 选择@提醒的群成员

    /**
     * Adapter for the message list; the view type and the row class both come from the Command
     * that CommandControl maps the row to.
     */
    public static class ChatMsgViewAdapter extends BaseListAdapter<TelviVel> {

        private ChatMsgViewAdapter(Context context, List<TelviVel> values) {
            super(context, values);
        }

        @Override
        public int getItemViewType(int position) {
            TelviVel chat = mValues.get(position);
            // Must stay below getViewTypeCount, otherwise ListView recycling fails.
            return CommandControl.getChatActivityTypeInt(chat);
        }

        @Override
        public int getViewTypeCount() {
            return CommandControl.getChatActivityTypeCount();
        }

        @Override
        protected View getItemView(View convertView, int position) {
            TelviVel chat = mValues.get(position);
            // A new row view is built by reflection through the row class's Context constructor
            // and initialised once; recycled views skip this and are only rebound.
            if (convertView == null) {
                try {
                    Class<?> cls = CommandControl.getCommandEntityByCommand(chat).getChatActivityItem(chat);
                    Constructor<?> constructor = cls
                            .getConstructor(Context.class);
                    BaseChatItemView view = (BaseChatItemView) constructor
                            .newInstance(mContext);
                    view.initView();
                    convertView = view;
                } catch (Exception e) {
                    // When the class lookup or construction fails, convertView stays null and the
                    // row gets no view.
                    e.printStackTrace();
                }
            }
            if (convertView == null)
                convertView = null;
            else
                ((BaseChatItemView) convertView)
                        .initData(chat, position, mValues);

            return convertView;
        }

    }

    /**
     * A non-empty group_id marks a group conversation; many branches below switch between group
     * and one-to-one behaviour on this alone.
     */
    public String group_id, group_name;
    /**
     * Set by a grid item click just before that Command starts another activity; onActivityResult
     * passes the result to it and then clears it.
     */
    Command currentSelectedGridCommandEntity;

    /**
     * Order matters: the views must exist before registerListener, and chatDbManager before
     * getChatFromIntent, which reads the draft and writes it into the input field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telvivel_chat);
        // The "fast_reply" preferences hold the user's replies as one "|"-separated string under
        // reply_strings; showChatpop reads it.
        replysf = mContext.getSharedPreferences("fast_reply", MODE_PRIVATE);

        if (chatDbManager == null) {
            chatDbManager = new ChatDbManager(mContext);
        }
        initViews();
        registerListener();
        // The message observer is registered later, when SwitchTask posts C_WINDOW_ALREADY, so
        // nothing is delivered before the first page is requested.
        observer = null;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null) {
            // The proximity sensor drives the speaker or earpiece choice in onSensorChanged; the
            // listener is added in onResume and removed in onPause.
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); // 距离感应器
        }
        showChatpop();
        Intent intent = getIntent();
        getChatFromIntent(intent);
        // Compares against the configured intent action; a match marks that the screen was opened
        // from a notification.
        if (ChatManager.getInstance().getChatConfigs().getChatIntentAction().equals(getIntent().getAction())) {
            isFromNotifc = true;
        }
        registerBroadcast();
        // Playback starts in normal mode on the loudspeaker; the proximity sensor can switch to
        // the earpiece later.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        AudioSystenClass.setSpeakerOn();
    }

    /**
     * Builds the recording popups from the screen width and loads the fast replies off the main
     * thread; runs from onCreate and again from every onResume.
     */
    private void showChatpop() {

        WindowManager wwm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wwm != null) {
            // With w = 1080 the recording popup is 540 by 486 (540 - 54) and the countdown popup
            // 540 by 108.
            int w = wwm.getDefaultDisplay().getWidth();

            mPopWindow = new PopWindow(ChatActivity.this, null, w / 2,
                    w / 2 - w / 20);
            mPopWindow_5s = new PopWindow_5s(ChatActivity.this, null, w / 2,
                    w / 10);
        }
        // Emptied first so stale replies are not shown while the background read is running.
        list_bottom.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] mFastreplys = null;
                // A saved reply_strings value wins even when it is empty, in which case no replies
                // are shown; only a missing key falls back to the config and then to the built-in
                // three replies.
                if (replysf.contains("reply_strings")) {
                    String reply_strings = replysf.getString("reply_strings", "");
                    if (!TelviVelStringUtils.isNullOrEmpty(reply_strings)) {
                        // "|" is escaped because split takes a regular expression; "a|b|c" gives
                        // three replies.
                        mFastreplys = reply_strings.split("\\|");
                    }
                } else {
                    String configFastReply = ChatManager.getInstance().getChatConfigs().getFastReply();
                    if (TelviVelStringUtils.isNullOrEmpty(configFastReply)) {
                        configFastReply = "您好，现在方便么？|可以留下您的联系方式么？|您的心理价位是多少？喜欢几居呢？";
                    }
                    mFastreplys = configFastReply.split("\\|");
                }

                final List<String> replies = new ArrayList<String>();
                if (mFastreplys != null) {
                    replies.addAll(Arrays.asList(mFastreplys));
                }
                // The copy is handed to the main thread so list_bottom is only ever changed there,
                // and C_POP_BOTTOM rebuilds the list view afterwards.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        list_bottom.clear();
                        list_bottom.addAll(replies);
                        handler.sendEmptyMessage(C_POP_BOTTOM);
                    }
                });
            }
        }).start();
    }

    private String fromNickName;

    /**
     * Reads the conversation from the intent, or builds a new descriptor from the "form" extra,
     * then restores any saved draft and, for one-to-one chats, starts the report check.
     */
    private void getChatFromIntent(Intent intent) {
        fromNickName = intent.getStringExtra("nickname");
        fromwhere = intent.getStringExtra("fromwhere");
        sendtowhere = intent.getStringExtra("sendtowhere");
        group_id = intent.getStringExtra("group_id");
        group_name = intent.getStringExtra("group_name");

        chat = (TelviVel) intent.getSerializableExtra("chat");
        member = (ImChatGroupMember) intent.getSerializableExtra("member");
        if (!TelviVelStringUtils.isNullOrEmpty(fromwhere)) {
            if ("notify".equals(fromwhere)) {
                isFromNotify = true;
            } else if ("searchLocal".equals(fromwhere)) {
                fromSearchLocal = true;
            }
        }

        if (chat == null) {
            chat = new TelviVel();
            chat.form = intent.getStringExtra("form");
            if (chat.form == null) {
                chat.form = "";
            }
            chat.username = ChatInit.getImusername();
            if (TelviVelStringUtils.isNullOrEmpty(group_id)) {
                // Key format "<me>_<peer>chat_": user "a" chatting with "b" gives "a_bchat_"; a
                // group "g1" gives "a_g1chat_" and the group id is also kept in houseid.
                chat.user_key = chat.username + "_" + chat.form + "chat_";

            } else {
                chat.user_key = ChatInit.getImusername()
                        + "_" + group_id + "chat_";
                chat.houseid = group_id;
            }
            chat.tousername = chat.form;
        } else {
            if (Tools.isGroupChat(chat)) {
                // For a group chat the descriptor's houseid holds the group id, so it overrides
                // any group_id extra.
                group_id = chat.houseid;
            } else {
                if (!TelviVelStringUtils.isNullOrEmpty(group_id) && TelviVelStringUtils.isNullOrEmpty(chat.houseid)) {
                    chat.houseid = group_id;
                }
            }
        }
        // The draft key is built the same way saveDraft builds it, so the draft saved on leaving
        // is found here on return.
        TelviVel drChat = chatDbManager
                .getDraftByKey(ChatInit.getImusername()
                        + "_"
                        + (TelviVelStringUtils.isNullOrEmpty(chat.houseid) ? chat.tousername
                        : chat.houseid) + "chat_");
        if (drChat != null) {
            // Marks an existing draft so that leaving with an empty field deletes it in saveDraft.
            isdraft = true;
            String key = drChat.message;
            et_keywored.setText(key);
        }

        // 查看微商
        if (TelviVelStringUtils.isNullOrEmpty(group_id)) {
            // The report banner check applies to one-to-one chats only.
            getWeiShangReport(chat.tousername);
        }
    }

    /**
     * Main-thread dispatcher for every C_* code and the two recording codes; background threads
     * post here instead of touching views.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 录音失败, 权限被拒绝(未开启录音权限)
                case C_VOICE_RECORD_FAIL_BY_PERMISSION:
                    TelviVelUtils.showToast(mContext, "录音失败，录音权限被拒绝");
                    break;

                // 录音失败, 录音时间太短或录音权限被拒绝
                case C_VOICE_RECORD_FAIL_BY_SYSTEM:
                    TelviVelUtils
                            .showToast(mContext, "录音失败，录音时间太短或录音权限被拒绝");
                    break;
                case C_ADD_FRIEND_SUCCESS:
                    TelviVelUtils.showToast(mContext, "添加成功");
                    break;
                case C_ADD_FRIEND_FAILED:
                    TelviVelUtils.showToast(mContext, "添加失败，请稍后再试");
                    break;
                case C_ADD_FRIEND_BEYOND:
                    // The shown text tells the user the friend list has reached its 300-person
                    // limit.
                    showDialog_1btn("", "添加好友人数已经达到300人上限，不能继续添加");
                    break;
                // msg.obj holds the seconds left as a string from UpdateTimeThreadTouch: "5" opens
                // the countdown popup, "0" ends and sends the recording, 4 to 1 only update the
                // text.
                case DONGHUA://倒计时
                {
                    String itouch1 = (String) msg.obj;
                    if ("5".equals(itouch1)) {// 5秒倒计时
                        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        // Despite the name, y is the display width; the popup is placed at y/2 -
                        // y/20, 486 px below center on a 1080-wide screen.
                        int y = windowManager.getDefaultDisplay().getWidth();
                        if (!isFinishing()) {
                            mPopWindow_5s.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, y / 2 - y / 20);
                            mPopWindow_5s.tv_last_time.setText("剩余说话时间"
                                    + itouch1 + "s");
                        }

                    } else if ("0".equals(itouch1)) {// 倒计时结束
                        if (mPopWindow_5s != null) {
                            mPopWindow_5s.dismiss();
                        }
                        mPopWindow.changeImg3();
                        // At 0 seconds the recording is stopped and sent here with a fixed length
                        // of 60 seconds, exactly as a release would but without waiting for the
                        // finger.
                        chat.callstate = "3";
                        if (voiceEncoder != null) {
                            voiceEncoder.stopRecord();
                        }
                        closeThreadTouch = false;
                        threadTouch = null;// 录音结束
                        File f = new File(cVoiceFilePath);
                        viiceSize = (int) (f.length() / 1024) ;
                        // Builds "sizeKB;seconds;X1;Y1" from the file size, 60 and the X1 and Y1
                        // request-header values, for example "12;60;" followed by the two header
                        // values.
                        StringBuilder sbuffer = new StringBuilder();
                        // 语音文件大小;语音时间;lan;lng
                        sbuffer.append(viiceSize);
                        sbuffer.append(";");
                        sbuffer.append(60);
                        sbuffer.append(";");
                        String lan = ChatManager.getInstance().getChatConfigs()
                                .getHttpHeaders().get("X1");
                        String lng = ChatManager.getInstance().getChatConfigs()
                                .getHttpHeaders().get("Y1");
                        sbuffer.append(lan);
                        sbuffer.append(";");
                        sbuffer.append(lng);
                        // A missing file is reported as a permission failure and an empty one as a
                        // system failure; only a non-empty file is sent.
                        if (!f.exists()) {
                            handler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_PERMISSION);
                        } else if (f.length() == 0) {
                            handler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_SYSTEM);
                        } else {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("command", "voice");
                            map.put("messagetype", "voiceMessage");
                            map.put("message", sbuffer.toString());
                            map.put("dataname", cVoiceFilePath);
                            ChatActivity.this.sendMessage(chat, map);
                        }
                        btn_chat_list_voice_btn_word
                                .setBackgroundDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.telvivel_chat_send_voice_n));
                        // Prevents the ACTION_UP that follows from sending the same file a second
                        // time.
                        isMsgSend = true;

                    } else {// 正常倒计时
                        mPopWindow_5s.tv_last_time.setText("剩余说话时间"
                                + itouch1 + "s");
                    }
                }
                break;
                // msg.obj holds the seconds left; modulo 5 picks one of five volume images, so 57
                // gives 2 and the picture cycles once every five seconds.
                case SHENGYIN:

                    String itouchVoice = (String) msg.obj;
                    mPopWindow.changVoice(Integer.valueOf(itouchVoice) % 5);
                    PopWindow.animationDrawable.start();

                    break;
                // A page from chatTask: the first load (currentIndex 0) replaces the list and
                // starts the bottom extras, later pages are put in front of the rows already
                // shown.
                case C_CHAT_REQ:
                    ArrayList<TelviVel> li = (ArrayList<TelviVel>) msg.obj;
                    // A single-row page copies its housetype into the conversation descriptor.
                    if (li.size() == 1) {
                        chat.housetype = li.get(0).housetype;
                    }
                    if (currentIndex == 0) {
                        list.clear();
                        list.addAll(li);
                        if (TelviVelStringUtils.isNullOrEmpty(chat.houseid)
                                && !TelviVelStringUtils.isNullOrEmpty(group_id)) {
                            chat.houseid = group_id;
                        }
                        getChatShowInBottom();
                    } else {
                        list.addAll(0, li);
                    }
                    // Exactly 20 rows means there may be more, so pull-to-refresh loads another
                    // page; fewer means the history is exhausted.
                    if (li.size() == 20) {
                        isNextPage = true;
                    } else {
                        isNextPage = false;
                    }
                    if (adapter == null) {
                        adapter = new ChatMsgViewAdapter(mContext, list);
                        lv.setAdapter(adapter);
                        // Selecting li.size() - 1 lands on the last row of the new block: the
                        // newest message on first load, the row just above the old top after
                        // loading older history.
                        lv.setSelection(li.size() - 1);
                    } else {
                        adapter.notifyDataSetChanged();
                        lv.setSelection(li.size() - 1);
                    }
                    // Advances by a full page even when fewer than 20 rows arrived.
                    currentIndex += 20;
                    // After a jump from local search the offset becomes the number of rows shown,
                    // and when at most 20 rows are loaded the list scrolls to the row whose _id
                    // matches the searched message; otherwise it stays at row 0.
                    if (fromSearchLocal) {
                        currentIndex = list.size();
                        int select = 0;
                        if (list.size() <= 20) {
                            for (select = 0; select < list.size()
                                    && list.get(select)._id != chat._id; select++) {
                            }
                        }
                        lv.setSelection(select);
                        fromSearchLocal = false;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case C_CHAT_REQ_FAIL:

                    // A failed load starts another load at once with the same offset.
                    chatTask();
                    break;
                case C_GET_WEISHANG_RESULT:

                    // msg.obj is the Boolean data field of the report check; true shows the report
                    // banner.
                    rl_report.setVisibility((Boolean) msg.obj ? View.VISIBLE : View.GONE);
                    break;
                case C_SEND_FAIL:

                    TelviVelUtils.showToast(mContext, "消息发送失败，请稍后重试！");
                    // update redraws the rows, whose falg was set to "2" before this message was
                    // posted.
                    adapter.update(list);
                    break;
                case C_NOT_IM_SEND_FAIL:

                    adapter.update(list);
                    break;
                case C_SEND_SUCCESS:

                    adapter.notifyDataSetChanged();
                    break;
                // Rebuilds the fast-reply list from list_bottom each time; with no replies both
                // fast-reply areas are hidden.
                case C_POP_BOTTOM:

                    ArrayAdapter<?> arrayAdapter = null;
                    if (arrayAdapter == null) {
                        arrayAdapter = new ArrayAdapter<Object>(mContext,
                                R.layout.telvivel_simple_list_item_speed, list_bottom.toArray());
                        lv_chat_fastreply.setAdapter(arrayAdapter);
                        if (arrayAdapter.getCount() < 1) {
                            ll_chat_fastreply_contents
                                    .setVisibility(View.GONE);
                            ll_chat_fastreply.setVisibility(View.GONE);
                        }
                    } else {
                        arrayAdapter.notifyDataSetChanged();
                    }
                    lv_chat_fastreply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int position, long arg3) {
                            // The list has a footer added in initViews, so position
                            // list_bottom.size() is the footer and opens the custom-reply screen;
                            // any other position copies that reply into the input.
                            if (position == list_bottom.size()) {
                                jumpToCustomReply();
                            } else {
                                et_keywored.setVisibility(View.VISIBLE);
                                btn_chat_list_voice_btn_word
                                        .setVisibility(View.GONE);
                                et_keywored.setText(list_bottom.get(position));
                                et_keywored
                                        .setSelection(et_keywored.getText().length());
                            }
                        }
                    });

                    break;

                case C_ADD_MESSAGE_TO_BOTTOM:
                    // Extra rows collected from the Commands by getChatShowInBottom are appended
                    // after the loaded history.
                    ArrayList<TelviVel> chats = (ArrayList<TelviVel>) msg.obj;
                    if (chats != null) {
                        list.addAll(chats);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case C_WINDOW_ALREADY:
                    // Registered only here, after SwitchTask has requested the first page; onPause
                    // removes it.
                    observer = new MyObs();
                    ChatManager.getInstance().getChatMsgManager()
                            .addObserver(observer);
                    break;

                case ADDVIEW_GONE:

                    header_add_lin.setVisibility(View.GONE);
                    break;
                case ONLINE_STATE:
                    // The peer's state is in msgContent: "1" shows nothing, "0" or "-1" shows
                    // "(离线)", any other value hides the label.
                    TelviVel chat1 = (TelviVel) msg.obj;
                    if ("1".equals(chat1.msgContent)) {
                        tv_online.setText("");
                    } else if ("0".equals(chat1.msgContent) || "-1".equals(chat1.msgContent)) {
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
     * Last known online state, "0" until getonlinestateStart stores the reply; passed to the
     * settings screen and to the blacklist call.
     */
    public String onLine = "0";

    @Override
    protected void onNewIntent(Intent intent) {
        // The observer is dropped and re-created by the C_WINDOW_ALREADY that onResume's
        // SwitchTask posts.
        observer = null;
        FilePostDown.currentChatActivity = ChatActivity.this;
        if (ChatManager.getInstance().getChatConfigs().getChatIntentAction()
                .equals(intent.getAction())) {
            isFromNotifc = true;
            chat = (TelviVel) intent.getSerializableExtra("message");
        }

        getChatFromIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Runs after onCreate and after every onNewIntent, so everything here must be safe to repeat:
     * SwitchTask reloads the page, the grid and popups are rebuilt and the observers replaced.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FilePostDown.currentChatActivity = ChatActivity.this;
        ll_header_right.setVisibility(View.VISIBLE);
        restoreBottom(true);
        new SwitchTask(ChatActivity.this).execute();
        initMessageTypeMore();
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        showChatpop();
        // For a group, when no dissolve, kick or exit dialog applies, the group is looked up
        // locally and a missing record means the user has left it.
        if (!TelviVelStringUtils.isNullOrEmpty(group_id) && !dealQunDiaog(chat)) {
            ImDbManager manager = new ImDbManager(ChatActivity.this);
            ImChatGroup group = manager.getChatGroupByID(group_id);
            if (group == null) {
                showDialog("你已退出该群");
            }
        }
        // deleteObservers removes every observer on the send-callback manager, so only this
        // activity's observer receives the next results.
        ChatManager.getInstance().getChatSendCallBackManager().deleteObservers();
        ChatManager.getInstance().getChatSendCallBackManager().addObserver(sendCallBackObserver);
        ChatManager.getInstance().setChatActivity(ChatActivity.this);
    }

    boolean isNextPage = false;// 是否显示下拉更多
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private ChangeUserInfoBroadCast changeUserInfoBroadCast;
    private PhoneReceiver phoneReceiver;
    private boolean fromSearchLocal;

    /**
     * Pull-to-refresh loads an older page only when the last page was full; otherwise it just
     * stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (isNextPage) {
            chatTask();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled;
        // Press-and-hold recording: holding 600 ms starts the encoder, sliding up cancels, and
        // releasing sends the clip, shows the too-short image or discards it.
        if (R.id.btn_chat_list_voice_btn_word == v.getId()) {
            trackEvent("语音-按住说话");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMsgSend = false;
                    btn_chat_list_voice_btn_word.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.telvivel_chat_send_voice_s));
                    btn_chat_list_voice_btn_word.setText("松开发送");
                    longTouch = true;
                    Y1 = event.getY();
                    tdown = System.currentTimeMillis();

                    // The delayed callback runs on the main thread; if the finger is already up
                    // longTouch is false and nothing is recorded.
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (longTouch) {

                                closeThreadTouch = true;
                                mPopWindow.showAtLocation(getWindow()
                                        .getDecorView(), Gravity.CENTER, 0, 0);
                                state = 1;
                                // Replacing the field makes any older countdown thread fail its
                                // `updateTimeThreadTouch == this` check and exit.
                                updateTimeThreadTouch = new UpdateTimeThreadTouch();
                                threadTouch = new Thread();
                                threadTouch = new Thread(updateTimeThreadTouch);
                                threadTouch.start();
                                String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
                                // Every recording gets a new file in the voice cache directory,
                                // whose full path is later sent as dataname.
                                cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
                                voiceEncoder = new VoiceEncoder(cVoiceFilePath);
                                voiceEncoder.startRecord();

                            }
                            return true;
                        }
                    }).sendEmptyMessageDelayed(0, 600);


                    break;
                case MotionEvent.ACTION_MOVE:

                    Y2 = event.getY();
                    // With a 48 px button the finger must be more than 120 px above the press
                    // point to cancel.
                    if (Y1 - Y2 > v.getHeight() * 2.5) {// 上滑超过按钮高度2.5倍，取消录音
                        mPopWindow.changeImg2();
                        state = 2;
                    }
                    else
                    {

                        // Returning below the threshold clears a pending cancel and restores the
                        // recording image.
                        if (state == 2) {
                            mPopWindow.changeImg1();
                        }
                        state = 1;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    btn_chat_list_voice_btn_word.setText("按住说话");
                    closeThreadTouch = false;
                    threadTouch = null;
                    // The encoder is stopped before the file is inspected, so its length is final.
                    if (voiceEncoder != null) {
                        voiceEncoder.stopRecord();
                    }
                    Y2 = event.getY();
                    tup = System.currentTimeMillis();
                    // A release within 900 ms counts as too short; the popup shows the too-short
                    // image and is opened here if the 600 ms callback had not yet shown it.
                    if (tup - tdown < 900) {
                        longTouch = false;
                        mPopWindow.changeImg();
                        state = 0;
                        if (!mPopWindow.isShowing()) {
                            mPopWindow.showAtLocation(getWindow()
                                            .getDecorView(), Gravity.CENTER, 0,
                                    0);
                        }

                    }
                    if (state == 0) {
                        // The too-short image stays for 800 ms before the popup closes and the
                        // state resets.
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                mPopWindow.dismiss();
                                mPopWindow.changeImg1();
                                state = 1;
                                return true;
                            }
                        }).sendEmptyMessageDelayed(0, 800);
                    } else
                    {
                        if (state == 1)// 录音状态
                        {
                            // Whole seconds, truncated and capped at 60: a 4700 ms press gives 4.
                            int voiceTime = (int) ((tup - tdown) / 1000);
                            if (voiceTime > 60) {
                                voiceTime = 60;
                            }
                            if (!isMsgSend)// 判断是否发送过语音产生的语音消息
                            {

                                File f = new File(cVoiceFilePath);
                                viiceSize = (int) (f.length() / 1024);
                                StringBuilder sbuffer = new StringBuilder();
                                // 语音文件大小;语音时间;lan;lng
                                sbuffer.append(viiceSize);
                                sbuffer.append(";");
                                // Same "sizeKB;seconds;X1;Y1" layout as the countdown path, with
                                // the measured seconds instead of 60.
                                sbuffer.append(voiceTime);
                                sbuffer.append(";");
                                String lan = ChatManager.getInstance()
                                        .getChatConfigs().getHttpHeaders()
                                        .get("X1");
                                String lng = ChatManager.getInstance()
                                        .getChatConfigs().getHttpHeaders()
                                        .get("Y1");
                                sbuffer.append(lan);
                                sbuffer.append(";");
                                sbuffer.append(lng);
                                if (!f.exists()) {
                                    handler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_PERMISSION);
                                } else if (f.length() == 0) {
                                    handler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_SYSTEM);
                                } else {
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    hashMap.put("command", "voice");
                                    hashMap.put("dataname", cVoiceFilePath);
                                    hashMap.put("message", sbuffer.toString());
                                    sendMessage(chat, hashMap);
                                }
                            }
                        }

                        if (mPopWindow_5s != null) {
                            mPopWindow_5s.dismiss();
                            // Resets the countdown text for the next recording.
                            mPopWindow_5s.tv_last_time.setText("剩余说话时间5s");
                        }
                        mPopWindow.dismiss();
                        mPopWindow.changeImg1();
                        state = 1;
                    }
                    btn_chat_list_voice_btn_word
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.telvivel_chat_send_voice_n));
                    break;

            }
            handled = true;
        } else if (R.id.lv == v.getId()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    restoreBottom(true);
                    break;

                default:
                    lv.performClick();
                    break;
            }
            handled = mGesture.onTouchEvent(event);// 触摸事件转为手势
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Shows a single-button dialog; an empty title becomes "提示".
     */
    public void showDialog_1btn(String title, String message) {
        SolvivoDialog.Builder builder = new SolvivoDialog.Builder(ChatActivity.this);

        Dialog dialog = builder.setTitle(TelviVelStringUtils.isNullOrEmpty(title) ? "提示" : title).setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    private String mostMsg;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The remind picker returns the member id, kept in remindName for the outgoing @ list, and
        // the nickname, appended to the input with a trailing space.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_REMIND) {
            String remindresult = data.getStringExtra("remindresult");
            String remindresult_nickname = data
                    .getStringExtra("remindresult_nickname");
            remindName.add(remindresult);
            et_keywored.append(remindresult_nickname);
            et_keywored.append(" ");
        }
        // A camera result with no grid entry selected is handled by the Command registered for
        // "img".
        if (currentSelectedGridCommandEntity == null && resultCode == Activity.RESULT_OK && requestCode == CAPTURE) {
            TelviVel telviVel = new TelviVel();
            telviVel.command = "img";
            currentSelectedGridCommandEntity = CommandControl
                    .getCommandEntityByCommand(telviVel);
        }
        // Only successful results with a non-zero request code reach the Command; the selection is
        // cleared in every case so a later result cannot reach it.
        if (currentSelectedGridCommandEntity != null && resultCode == Activity.RESULT_OK && requestCode != 0) {

            currentSelectedGridCommandEntity
                    .afterChatActivityGridViewOnActivityResult(mContext, chat,
                            requestCode, data);

        }
        currentSelectedGridCommandEntity = null;

    }

    // 触动事件，隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that starts inside the message list hides the soft keyboard before normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = lv;
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the event position with the list's window rectangle; edges are excluded by the
        // strict comparisons, and any view that is not a ListView returns false.
        if (v != null && (v instanceof ListView)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom;
        }
        return false;

    }

    private void hideSoftInput(IBinder token) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A detached view has no window token, and then nothing is hidden.
        if (token != null && im != null) {
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Finds and configures every view, inflates the popup and header layouts and sets up list,
     * refresh and network observers; onCreate calls it before registerListener, which uses these
     * views.
     */
    private void initViews() {
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = getWindowManager().getDefaultDisplay().getWidth();
        rl_message_type_more = (RelativeLayout) findViewById(R.id.rl_message_type_more);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_net = (RelativeLayout) findViewById(R.id.rl_net);
        tv_netstate = (TextView) findViewById(R.id.tv_netstate);
        ll_header_left = findViewById(R.id.ll_header_left);
        ll_header_right = findViewById(R.id.ll_header_right);
        tv_head = (TextView) findViewById(R.id.tv_head);
        rl_bottom = findViewById(R.id.rl_bottom);
        et_keywored = (EditText) findViewById(R.id.et_keywored);
        btn_sub = (ImageButton) findViewById(R.id.btn_sub);
        ib_chat_fastreply = (ImageButton) findViewById(R.id.ib_chat_fastreply);
        lv = (ListView) findViewById(R.id.lv);
        lv.setHorizontalScrollBarEnabled(false);
        lv.setVerticalScrollBarEnabled(false);
        lv.setOnScrollListener(onScrollListener);

        // 滑动popWindow的listview
        pop_top = LayoutInflater.from(this).inflate(
                R.layout.telvivel_chat_pop_top, null);

        pop_top.setPadding(0, 0, 0, 0);
        lv_pop_top = (ListView) pop_top.findViewById(R.id.lv_pop_top);

        ib_chat_emoji = (ImageButton) findViewById(R.id.ib_chat_emoji);
        ll_chat_fastreply = (LinearLayout) findViewById(R.id.ll_chat_fastreply);
        TextView tv_chat_add_fastreply = (TextView) findViewById(R.id.tv_chat_add_fastreply);
        tv_chat_add_fastreply.setOnClickListener(onClicker);

        ll_chat_fastreply_contents = (LinearLayout) findViewById(R.id.ll_chat_fastreply_contents);
        lv_chat_fastreply = (ListView) findViewById(R.id.lv_chat_fastreply);

        // This footer is why fast-reply position list_bottom.size() means custom reply in the
        // C_POP_BOTTOM click handler.
        lv_chat_fastreply
                .addFooterView(LayoutInflater.from(this).inflate(
                        R.layout.telvivel_chat_footer_customreply, null));
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        pop_pic_action = layoutInflater.inflate(R.layout.telvivel_chat_pic_pop, null);
        pop_text_action = layoutInflater.inflate(R.layout.telvivel_chat_text_pop,
                null);
        mOpedTextView = (TextView) pop_text_action
                .findViewById(R.id.telvivel_chat_text_op);
        rl_message_type_more.setVisibility(View.GONE);
        ib_chat_add = (ImageButton) findViewById(R.id.ib_chat_add);
        iv_chat_list_word_voice = (ImageView) this
                .findViewById(R.id.iv_chat_list_word_voice);
        btn_chat_list_voice_btn_word = (TextView) this
                .findViewById(R.id.btn_chat_list_voice_btn_word);
        findViewById(R.id.fl_chat_list_voice_btn).setVisibility(View.VISIBLE);

        mGesture = new GestureDetector(this, new GestureListener());
        iv_header = (ImageView) this.findViewById(R.id.iv_header);
        tv_online = (TextView) findViewById(R.id.tv_online);
        RelativeLayout rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
        LayoutInflater layoutInflater_head = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = layoutInflater_head
                .inflate(R.layout.telvivel_header_add, null);
        header_add_lin = (LinearLayout) view1.findViewById(R.id.header_add_lin);
        tv_addview = (TextView) view1.findViewById(R.id.tv_addview);
        view1.setId(R.id.header_add);
        // The header strip is placed below the rl_head view inside rl_chat.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.rl_head);
        rl_chat.addView(view1, params);
        // 加载ListView
        adapter = new ChatMsgViewAdapter(mContext, list);

        lv.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiplayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        int color1 = Color.parseColor("#ff00ddff");
        int color2 = Color.parseColor("#ff99cc00");
        int color3 = Color.parseColor("#ffffbb33");
        int color4 = Color.parseColor("#ffff4444");
        swipeRefreshLayout.setColorSchemeColors(color1, color2, color3, color4);
        rl_report = (RelativeLayout) findViewById(R.id.rl_report);
        tv_report_content = (TextView) findViewById(R.id.tv_report_content);
        ll_close_report = (LinearLayout) findViewById(R.id.ll_close_report);
        tv_report_content.setOnClickListener(onClicker);
        ll_close_report.setOnClickListener(onClicker);
        // Network state codes arrive on the manager's thread and are passed to refreshNetState
        // through runOnUiThread; onDestroy removes this observer.
        ChatManager.getInstance().getChatNetManager()
                .addObserver(netObserver = new Observer() {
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
    }

    /**
     * 0 shows a loading bar and 2 a failure bar in place of the title; 1 restores the title; other
     * codes change nothing.
     */
    public void refreshNetState(int state) {
        switch (state) {
            case 0:
                rl_title.setVisibility(View.GONE);
                rl_net.setVisibility(View.VISIBLE);
                tv_netstate.setText("正在加载中...");
                break;
            case 1:
                rl_title.setVisibility(View.VISIBLE);
                rl_net.setVisibility(View.GONE);
                break;
            case 2:
                rl_title.setVisibility(View.GONE);
                rl_net.setVisibility(View.VISIBLE);
                tv_netstate.setText("消息获取失败，请确认网络连接");
                break;
            default:
                break;
        }
    }

    /**
     * Wires the input, header, panel buttons, recording button and list to the shared handlers,
     * and adds the layout listener that keeps the last rows visible when the keyboard resizes the
     * list.
     */
    private void registerListener() {
        et_keywored.addTextChangedListener(new TextListener());
        et_keywored.setOnClickListener(onClicker);
        et_keywored.setOnLongClickListener(mOnLongClickListener);
        ll_header_left.setOnClickListener(onClicker);
        btn_sub.setOnClickListener(onClicker);
        iv_header.setOnClickListener(onClicker);
        ib_chat_add.setOnClickListener(onClicker);
        ib_chat_fastreply.setOnClickListener(onClicker);
        ib_chat_emoji.setOnClickListener(onClicker);
        iv_chat_list_word_voice.setOnClickListener(onClicker);
        header_add_lin.setOnClickListener(onClicker);
        btn_chat_list_voice_btn_word.setOnTouchListener(this);
        lv.setOnTouchListener(this);
        et_keywored.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // ll_call is toggled by a height change only when no fling has just set
                        // ll_list_more; either flag being set makes this pass clear both instead.
                        if (!ll_list_more && !ll_start_more) {
                            if (lvheight != 0
                                    && lv.getHeight() < lvheight
                                    && have_num) {

                                ll_call.setVisibility(View.GONE);
                                ll_start_more = true;
                            } else if (lvheight != 0
                                    && lv.getHeight() > lvheight
                                    && have_num) {
                                ll_call.setVisibility(View.VISIBLE);
                                ll_start_more = true;
                            } else {
                                ll_start_more = false;
                                ll_list_more = false;
                            }
                        } else {
                            ll_start_more = false;
                            ll_list_more = false;
                        }
                        // The list became shorter than on the last pass, for example 1200 to 700
                        // px when the keyboard opens; the saved scroll position is restored, or
                        // the last row selected when none was saved.
                        if (lv.getHeight() < lvheight) {
                            int position = list.size() - 1;
                            if (scrollPos != -1 && scrollTop != -1) {
                                lv.setSelectionFromTop(scrollPos, scrollTop);
                            } else {
                                lv.setSelection(position);
                            }
                        }
                        // Stored so the next layout pass can tell whether the list grew or shrank.
                        lvheight = lv.getHeight();
                    }
                });

    }

    public ClipboardManager mTextClipboardManager = null;
    private PopupWindow mPastePopTextAction;

    View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        public boolean onLongClick(View v) {
            showPasteTextActionPop(v);
            return true;
        }
    };

    /**
     * The 200 by 120 px popup is placed 90 px left of the input's left edge (10 - 200/2) and 122
     * px plus the input height above its bottom, so it sits over the field.
     */
    protected void showPasteTextActionPop(View view) {
        mTextClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mOpedTextView.setText("粘贴");

        mPastePopTextAction = new PopupWindow(pop_text_action, 200, 120, true);
        mPastePopTextAction.setBackgroundDrawable(new ColorDrawable(0)); // 去除popwindow的边框
        mPastePopTextAction.setOutsideTouchable(true);
        int textHeight = view.getHeight() + mPastePopTextAction.getHeight() + 2;// 选择框高度加输入框高度
        mPastePopTextAction.showAsDropDown(view, 10 - mPastePopTextAction.getWidth() / 2, -textHeight);
        mPastePopTextAction.update();
        LinearLayout ll_paste_pop = (LinearLayout) pop_text_action
                .findViewById(R.id.telvivel_chat_pop_text_op);

        ll_paste_pop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mPastePopTextAction.dismiss();

                // Only a plain-text clip is accepted; its first item is appended to the current
                // text and the cursor moved to the end.
                if (mTextClipboardManager.hasPrimaryClip()) {
                    ClipData clip;
                    if (mTextClipboardManager.getPrimaryClipDescription()
                            .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        clip = mTextClipboardManager.getPrimaryClip();// 获取剪切板中复制的内容
                    } else {
                        TelviVelUtils.showToast(ChatActivity.this, "抱歉，您粘贴的不是文本信息");
                        return;
                    }
                    ClipData.Item item = clip.getItemAt(0);
                    if (item.getText() == null) {
                        TelviVelUtils.showToast(ChatActivity.this, "剪贴板中无内容");
                        return;
                    }
                    String key = et_keywored.getText().toString()
                            + item.getText();
                    et_keywored.setText(key);
                    et_keywored.setSelection(et_keywored.getText().length());
                } else {
                    TelviVelUtils.showToast(ChatActivity.this, "剪贴板中无数据");
                }
            }
        });
    }

    /**
     * Only runs when the conversation's latest command changed group membership or details, and
     * rebuilds the title from the local group record.
     */
    public void refreshQunNameNum() {
        if ("kick_ret".equals(chat.command) || "modifygroup_ret".equals(chat.command) || "joingroup_ret".equals(chat.command)
                || "exitgroup_ret".equals(chat.command) || "batchInvite_ret".equals(chat.command)) {
            try {
                ImDbManager manager = new ImDbManager(ChatActivity.this);

                ImChatGroup group = manager.getChatGroupByID(group_id);
                if (group != null) {
                    nickName = group.name;
                    // A name over 5 characters with a count becomes its first 5 characters plus
                    // "…(n人)", so "ABCDEFG" with count 8 gives "ABCDE…(8人)"; without a count only
                    // names over 11 are cut to 11 plus "...".
                    if (nickName.length() > 5) {
                        if (!TelviVelStringUtils.isNullOrEmpty(group.count)) {
                            nickName = nickName.substring(0, 5);
                            nickName = nickName + "…(" + group.count
                                    + "人)";
                            tv_head.setText(nickName);
                        } else {
                            if (nickName.length() > 11) {
                                nickName = nickName.substring(0, 11);
                                nickName = nickName + "...";
                            }
                            tv_head.setText(nickName);
                        }
                    } else {

                        if (!TelviVelStringUtils.isNullOrEmpty(group.count)) {
                            nickName = nickName + "(" + group.count + "人)";
                        }

                        tv_head.setText(nickName);
                    }

                }
                // The fallback name is stored in nickName only; the title text is not changed
                // here.
                if (TelviVelStringUtils.isNullOrEmpty(nickName)) {
                    nickName = "群聊";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Appends messages newer than the last shown row, found by its messagetime and _id, and
     * scrolls when the user was at the bottom.
     */
    public void refresh(TelviVel chat) {

        int position = 0;
        if (list != null && list.size() > 0) {
            position = list.size() - 1;
        }
        // The incoming message becomes the conversation descriptor, so later lookups use its
        // user_key and command.
        this.chat = chat;
        ArrayList<TelviVel> result;
        if (list != null && list.size() > 0)
            result = chatDbManager.getNewChatAllList(chat.user_key,
                    list.get(position).messagetime,
                    list.get(position)._id);
        else
            result = chatDbManager.getNewChatAllList(chat.user_key,
                    null, 0);

        if (result != null && result.size() != 0) {

            // Updates the conversation's stored state by user_key, as SwitchTask does after the
            // first load.
            chatDbManager.updateState(chat.user_key);

            refreshQunNameNum();
            list.addAll(result);
            currentIndex += result.size();
            adapter.notifyDataSetChanged();
            if (isAtBottom) {
                final int lastRow = position;
                // The 200 ms delay lets the adapter lay out the new rows before scrolling. lastRow is
                // the previous last row, not the new last one.
                lv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lv.setSelection(lastRow);

                    }
                }, 200);
            }

            // A dissolve, kick or exit message opens the dialog that leaves the screen.
            if (dealQunDiaog(chat)) {
                return;
            }

        }
    }

    public void refresh() {
        adapter.update(list);
    }

    /**
     * Saved by the scroll listener when scrolling stops; -1 means nothing was saved yet and the
     * layout listener selects the last row instead.
     */
    private int scrollPos = -1;
    private int scrollTop = -1;


    /**
     * Chooses the settings screen: contacts in "我的好友" and other one-to-one chats open
     * ChatSettingActivity with different extras, groups open ChatSettingGroupActivity; any playing
     * voice is stopped first.
     */
    public void jumpToChatSetting() {
        Intent intent = new Intent();
        // A one-to-one chat with no known group name looks up which contact group the peer belongs
        // to.
        if (TelviVelStringUtils.isNullOrEmpty(group_id) && TelviVelStringUtils.isNullOrEmpty(group_name)) {
            ImDbManager dbManager = new ImDbManager(ChatActivity.this);
            group_name = dbManager.getGroupName(chat.tousername);
        }
        if ("我的好友".equals(group_name)) {
            intent.setClass(mContext, ChatSettingActivity.class);

            intent.putExtra("agentName", chat.tousername);
            intent.putExtra("form", chat.tousername);
            intent.putExtra("formwhere", chat.form);
            // Falls back to the intent's fromwhere and sendtowhere when the descriptor has no form
            // or sendto.
            if (TelviVelStringUtils.isNullOrEmpty(chat.form)) {
                intent.putExtra("formwhere", fromwhere);
            }

            intent.putExtra("sendtowhere", chat.sendto);
            if (TelviVelStringUtils.isNullOrEmpty(chat.sendto)) {
                intent.putExtra("sendtowhere", sendtowhere);
            }

            intent.putExtra("group_name", group_name);
            intent.putExtra("onLine", onLine);

            ImDbManager dbManager = new ImDbManager(ChatActivity.this);
            String photourl = dbManager.getphotourlforchat(chat);
            intent.putExtra("photourl", photourl);
            if (member != null) {
                intent.putExtra("member", member);
            }

        } else {

            if (!TelviVelStringUtils.isNullOrEmpty(group_id)) {
                intent.setClass(mContext, ChatSettingGroupActivity.class);
                intent.putExtra("groupid", group_id);

            } else {

                intent.setClass(mContext, ChatSettingActivity.class);
                intent.putExtra("formwhere", chat.form);
                intent.putExtra("nickname", fromNickName);
                intent.putExtra("sendtowhere", chat.sendto);

                if (TelviVelStringUtils.isNullOrEmpty(chat.sendto)) {
                    intent.putExtra("sendtowhere", sendtowhere);
                }

                if (member != null) {
                    intent.putExtra("member", member);
                }
            }
        }
        trackEvent("导航头像");
        if (voiceDecoder != null) {
            voiceDecoder.stopPlay();
            voiceDecoder = null;
        }

        startActivity(intent);

    }

    /**
     * Gives the input focus, then hides or shows the keyboard; when showing, the cursor is moved
     * to the end first.
     */
    private void updateKeyboardState(boolean hide) {
        et_keywored.setFocusableInTouchMode(true);
        et_keywored.setFocusable(true);
        et_keywored.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            if (hide) {
                imm.hideSoftInputFromWindow(et_keywored.getWindowToken(), 0);
            } else {
                et_keywored.setSelection(et_keywored.getText().toString()
                        .length());
                imm.showSoftInput(et_keywored, 0);
            }
        }
    }

    /**
     * Returns true only when TelviVelUtils.isNetConn reports a connection; an exception from the
     * check also returns false.
     */
    public boolean isSend() {
        boolean sent = false;
        try {
            if (!TelviVelUtils.isNetConn(mContext)) {
                TelviVelUtils.showToast(mContext, "尚未连接网络，请确认网络连接");
            } else {
                sent = true;
            }
        } catch (Exception e) {
        }

        return sent;
    }

    /**
     * Finds the first dotted run of word characters in the input; the lookbehind accepts "//" or
     * nothing, so any run matches. Returns false only when such a run exists and contains none of
     * the listed domain fragments; text with no dotted run returns true.
     */
    protected boolean isMyDomain() {
        Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
        Matcher m = p.matcher(et_keywored.getText().toString().trim());
        if (m.find()
                && (!m.group().contains(".house.example")
                && !m.group().contains("homesite.example")
                && !m.group().startsWith("house.example")
                && !m.group().contains("homesite-cn.example") && !m.group()
                .contains("house-cn.example"))) {
            return false;

        }
        return true;
    }

    protected void jumpToCustomReply() {
        Intent intent = new Intent(mContext, ChatFastReplyActivity.class);
        startActivity(intent);
    }

    /**
     * Keeps the send and add buttons in step with the input, reacts to four exact maintenance
     * commands and the @ trigger, and caps the text at 1000 characters.
     */
    private class TextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Any non-blank text shows the send button in place of the add button.
            if (!"".equals(et_keywored.getText().toString().trim())) {
                ib_chat_add.setVisibility(View.GONE);
                btn_sub.setVisibility(View.VISIBLE);
            } else {
                ib_chat_add.setVisibility(View.VISIBLE);
                btn_sub.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String msg = s.toString().trim();
            // Only an exact match of the trimmed text runs a command, so longer text containing
            // these strings is treated as ordinary input.
            if (TextUtils.equals(msg, "\\/log")) {
                JsonLogUtils.encryptLogUpload(ChatActivity.this);
            } else if (TextUtils.equals(msg, "\\/database")) {
                JsonLogUtils.encryptDbUpload(ChatActivity.this);
            } else if (TextUtils.equals(msg, "\\/clean")) {
                JsonLogUtils.clearLocaLogAndDbFile(ChatActivity.this);
            } else if (TextUtils.equals(msg, "\\/config")) {
                JsonLogUtils.encryptConfigDataUpload(ChatActivity.this);
            } else {
                // In a group chat, when Tools.getNumChar returns false for the full text, the
                // member picker opens and its result comes back as SELECT_REMIND.
                if (!Tools.getNumChar(s.toString())) {
                    if (!TelviVelStringUtils.isNullOrEmpty(group_id)) {
                        Intent intent = new Intent(ChatActivity.this,
                                ChatSelectRemindList.class);
                        intent.putExtra("serverid", group_id);
                        startActivityForResult(intent, SELECT_REMIND);
                    }
                }
                // Text of exactly 1000 characters is remembered; longer text is replaced by that
                // copy, or by its first 999 characters when none was saved, and a toast shows the
                // limit. Pasting 1200 characters into an empty field keeps 999.
                if (msg.length() == 1000) {
                    mostMsg = msg;
                } else if (msg.length() > 1000) {
                    if (mostMsg != null) {
                        et_keywored.setText(mostMsg);
                    } else {
                        mostMsg = msg.substring(0, 999);
                        et_keywored.setText(mostMsg);
                    }
                    et_keywored.setSelection(mostMsg.length());
                    TelviVelUtils.showToast(mContext, "你最多可输入1000字");
                }

            }
        }
    }

    /**
     * Only applies in a group: "voice" becomes "group_voice", a command already containing
     * "group_" is left alone, houseid is set to the group and sendto cleared.
     */
    public void forGroupChat(TelviVel ch) {
        if (!TelviVelStringUtils.isNullOrEmpty(group_id)) {
            if (!ch.command.contains("group_")) {
                ch.command = "group_" + ch.command;
            }
            ch.houseid = group_id;
            ch.sendto = "";
        }
    }

    /**
     * Builds the outgoing row with the Command chosen from the map, stores it, shows it at the
     * bottom and either fetches a link preview or sends it at once.
     */
    public void sendMessage(TelviVel chat, HashMap<String, String> map) {
        Command command = CommandControl.getCommandEntityByCommand(TelviVelStringUtils.getChatForMap(map));
        final TelviVel c = command.getChatFromSend(chat, map, group_id);
        et_keywored.setText("");
        // The row is stored before the socket send so the 22-second check in sendMessage(TelviVel,
        // int) finds it by messagekey.
        chatDbManager.insertToIM(c, command.isInsertChatListTable(chat), true);
        list.add(c);
        // Keeps the paging offset in step with the extra row, so the next older page does not
        // repeat a row.
        currentIndex++;
        final int position = list.size() - 1;
        if (adapter == null) {
            adapter = new ChatMsgViewAdapter(mContext, list);
        }
        adapter.notifyDataSetChanged();
        // Scrolls once now and again after 200 ms, once the adapter has laid out the new row.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(list.size() - 1);
                lv.smoothScrollToPosition(list.size() - 1);
            }
        }, 200);
        lv.setSelection(position);
        lv.smoothScrollToPosition(list.size() - 1);

        // A message that is only a URL gets a link preview. The preview task calls
        // sendMessage(TelviVel, int) once the preview is fetched or has failed, so the socket send
        // happens exactly once in both paths.
        if (Tools.isOnlyUrl(c.message) && !TelviVelStringUtils.isNullOrEmpty(c.message) && ("chat".equals(c.command) || "group_chat".equals(c.command))) {
            String httpUrl;
            if (c.message.startsWith("www.") && (c.message.endsWith(".com") || c.message.contains(".com/"))) {
                httpUrl = "http://" + c.message;
            } else {
                httpUrl = c.message;
            }
            GetParsedURLInfoTast getParsedURLInfoTast = new GetParsedURLInfoTast(this, c, position);
            getParsedURLInfoTast.execute(httpUrl);
        } else {
            // Commands whose isSendByView is true are not sent here.
            if (!command.isSendByView()) {
                sendMessage(c, position);
            }
        }
    }

    /**
     * size is the row index of c in list. The watchdog finds the row again by messagekey on the
     * main thread, so the list may be reloaded within 22 seconds.
     */
    public void sendMessage(final TelviVel c, final int size) {
        // Builds the socket map, sends it, registers the messagekey for the "chatsend" event, and
        // starts a thread that marks the row failed if the database still reports it failed after
        // 22 seconds.
        HashMap<String, String> map;
        forGroupChat(c);
        if (Tools.isGroupChat(c)) {
            map = c.getGroupMapFromChat();
            // The @ list is sent as JSON in msgContent with a comma after each id: ids "u1" and
            // "u2" give {"atlist":"u1,u2,"}.
            if (remindName.size() > 0) {
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < remindName.size(); i++) {
                    str.append(remindName.get(i)).append(",");
                }
                map.put("msgContent", "{\"atlist\":\"" + str + "\"" + "}");
            } else {
                if (!TelviVelStringUtils.isNullOrEmpty(c.msgContent)) {
                    map.put("msgContent", c.msgContent);
                }
            }
        } else {
            //单聊中如果含有业务id发送完消息之后清空，businessid 只使用一次
            String businessid = chatDbManager.getBusinessid(c.user_key);
            // A stored business id is attached to one message and then deleted, so only the next
            // one-to-one message carries it.
            if (!TelviVelStringUtils.isNullOrEmpty(businessid)) {
                c.business_id = businessid;
                chatDbManager.deleteBusinessid(c.user_key);
            }
            map = c.getMapFromChat();
        }
        try {
            ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map), c.command);
            ChatManager.getInstance().geteBus().register(this, "chatsend", c.messagekey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(22 * 1000);

                    if (chatDbManager.isFail(c.messagekey)) {

                        // c may already be out of the list after a reload, so the shown row is
                        // found again by messagekey on the main thread before it is marked.
                        c.falg = "2";
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TelviVel row = getListChatWithMessageKey(c.messagekey);
                                if (row != null) {
                                    row.falg = "2";
                                }
                                handler.sendEmptyMessage(C_SEND_FAIL);
                            }
                        });
                        // A receipt log line is written in both outcomes, "未收到回执" for a failed row
                        // and "收到回执" otherwise.
                        JsonLogUtils.writeMessageReceiptJson(c.messagekey, "未收到回执", ChatActivity.this);
                    } else {
                        JsonLogUtils.writeMessageReceiptJson(c.messagekey, "收到回执", ChatActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The event string carries a "messagekey=" prefix: "messagekey=abc" gives "abc"; the matching
     * row is marked "1" and the list redrawn.
     */
    public void chatsendStart(String s) {
        String messagekey = s.replaceAll("messagekey=", "");
        TelviVel lchat = getListChatWithMessageKey(messagekey);
        if (lchat != null) {
            lchat.falg = "1";
            handler.sendEmptyMessage(C_SEND_SUCCESS);
        }

    }

    /**
     * Here the string is the key itself; the matching row is marked "2" and the failure toast
     * shown.
     */
    public void chatsendEnd(String s) {
        TelviVel chat = getListChatWithMessageKey(s);
        if (chat != null) {
            chat.falg = "2";
            handler.sendEmptyMessage(C_SEND_FAIL);
        }

    }

    /**
     * Linear scan returning the first row with this messagekey, or null when none matches.
     */
    public TelviVel getListChatWithMessageKey(String messagekey) {
        if (list != null) {
            for (TelviVel chat : list) {
                if (messagekey.equals(chat.messagekey)) {
                    return chat;
                }
            }
        }

        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Undoes what onResume and playback set up: pending page loads, popups, the message observer,
     * the sensor, the playback timer and decoder, online-state event keys and the manager's link
     * to this activity.
     */
    @Override
    protected void onPause() {
        // Drops a page result not yet delivered; SwitchTask reloads on the next resume.
        handler.removeMessages(C_CHAT_REQ);
        if (mPopPicAction != null && mPopPicAction.isShowing()) {
            mPopPicAction.dismiss();
            mPopPicAction = null;
        }
        if (mCopyPopTextAction != null && mCopyPopTextAction.isShowing()) {
            mCopyPopTextAction.dismiss();
            mCopyPopTextAction = null;
        }
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
        if (observer != null) {
            ChatManager.getInstance().getChatMsgManager()
                    .deleteObserver(observer);
        }
        mSensorManager.unregisterListener(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        isStartVoice = false;
        if (voiceDecoder != null) {
            voiceDecoder.stopPlay();
        }
        voiceDecoder = null;
        ChatManager.getInstance().geteBus().unRegister(messagekeyList);
        ChatManager.getInstance().setChatActivity(null);
        messagekeyList.clear();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with onCreate: receivers, the network observer, the call-state listener and any
        // decoder are released.
        super.onDestroy();
        FilePostDown.currentChatActivity = null;
        unRegisterBroadcast();
        ChatManager.getInstance().getChatNetManager().deleteObserver(netObserver);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (voiceDecoder != null) {
            voiceDecoder.stopPlay();
            voiceDecoder = null;
        }
    }

    /**
     * Closes this screen when the finish broadcast registered in registerBroadcast arrives.
     */
    public class ChangeUserInfoBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    public class PhoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any PHONE_STATE broadcast other than an outgoing call starts listening for
            // call-state changes.
            if (intent.getAction() != null && !intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }

    /**
     * When the phone rings, voice playback, its timer and the proximity sensor are stopped, so the
     * clip does not keep playing.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    mSensorManager.unregisterListener(ChatActivity.this);
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                    isStartVoice = false;
                    if (voiceDecoder != null) {
                        voiceDecoder.stopPlay();
                    }
                    voiceDecoder = null;

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both receivers are created and registered here and unregistered in unRegisterBroadcast from
     * onDestroy, so onCreate and onDestroy must stay paired.
     */
    private void registerBroadcast() {
        changeUserInfoBroadCast = new ChangeUserInfoBroadCast();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.solvivo.agent.activity.chatactivity.finiah");
        registerReceiver(changeUserInfoBroadCast, intentFilter2);
        phoneReceiver = new PhoneReceiver();
        // 注册广播
        IntentFilter phoneIntentFilter = new IntentFilter();
        phoneIntentFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneReceiver, phoneIntentFilter);

    }

    private void unRegisterBroadcast() {
        unregisterReceiver(changeUserInfoBroadCast);
        unregisterReceiver(phoneReceiver);
    }

    /**
     * Returns the bottom bar to plain text input: panels and emoji closed, icons reset, add button
     * shown and send button hidden, input focused with the cursor at the end.
     */
    public void restoreBottom(boolean hideKey) {
        updateKeyboardState(hideKey);
        rl_message_type_more.setVisibility(View.GONE);
        ll_chat_fastreply_contents.setVisibility(View.GONE);
        ll_chat_fastreply.setVisibility(View.GONE);
        removeEmoji(hasEmoji());
        ib_chat_add.setBackgroundResource(R.drawable.telvivel_chat_bottom_add);
        ib_chat_fastreply
                .setBackgroundResource(R.drawable.telvivel_chat_bottom_fast);
        ib_chat_emoji
                .setBackgroundResource(R.drawable.telvivel_chat_list_emoji_icon);
        iv_chat_list_word_voice
                .setBackgroundResource(R.drawable.telvivel_chat_list_voice_icon);
        btn_chat_list_voice_btn_word.setVisibility(View.GONE);
        et_keywored.setVisibility(View.VISIBLE);

        ib_chat_add.setVisibility(View.VISIBLE);
        btn_sub.setVisibility(View.GONE);
        et_keywored.setFocusableInTouchMode(true);
        et_keywored.setFocusable(true);
        et_keywored.requestFocus();
        et_keywored.setSelection(et_keywored.getText().toString().length());
    }


    /**
     * what codes for handler; they must stay distinct from the 10000-range recording codes and the
     * two record-failure codes above.
     */
    public static final int C_POP_BOTTOM = 0;
    public static final int C_POP_TOP = 1;
    public static final int C_POP_TOP_FAIL = 2;
    public static final int C_CHAT_REQ = 3;
    public static final int C_CHAT_REQ_FAIL = 4;
    public static final int C_GET_WEISHANG_RESULT = 5;
    public static final int C_GET_NEW_MESSAGE_FAIL = 6;
    public static final int C_SEND_FAIL = 7;
    public static final int C_SEND_SUCCESS = 8;
    public static final int C_ADD_FRIEND_SUCCESS = 9;
    public static final int C_ADD_FRIEND_FAILED = 10;
    public static final int C_ADD_FRIEND_BEYOND = 11;

    //发送的消息不是im用户
    public static final int C_NOT_IM_SEND_FAIL = 12;
    public static final int C_ADD_MESSAGE_TO_BOTTOM = 13;
    public static final int C_WINDOW_ALREADY = 14;

    /**
     * Fling thresholds in pixels and pixels per second used by GestureListener.
     */
    private static final int SWIPE_MIN_DISTANCE_Y = 25; // 滑动的最小距离
    private static final int SWIPE_THRESHOLD_VELOCITY = 90; // 滑动的最小速度
    private String sendtowhere;
    ImageView lastImageView;
    /**
     * 0 for a sent clip and 1 for a received one; selects the right- or left-hand resting image
     * when playback switches away.
     */
    Integer lastIsComMsg;

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * 滑动
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // An upward fling of more than 25 px at over 90 px/s shows ll_call and a downward
                // one hides it, only while have_num is true; ll_list_more stops the next layout
                // pass from undoing it.
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE_Y
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
                        && have_num) {
                    // up
                    ll_list_more = true;
                    ll_call.setVisibility(View.VISIBLE);// 显示
                }

                if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE_Y
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
                        && have_num) {
                    // down
                    ll_list_more = true;
                    ll_call.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns false so the list still handles the gesture itself.
            return false;
        }

        /**
         * 单击
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returns false so taps are not consumed by the detector.
            return false;
        }
    }

    /**
     * Gates every ll_call change in the layout listener and in GestureListener.
     */
    private boolean have_num = false; // 是否有了号码
    private int lvheight = 0; // ListView的高度
    private boolean ll_start_more = false; // ll_call 显示状态的标志
    private boolean ll_list_more = false; // ll_call 显示状态的标志
    private GestureDetector mGesture = null; // ListView手势监听器
    private int curIndex = 0;
    private ImageView iv_chat_list_word_voice, iv_header;


    private UpdateTimeThreadTouch updateTimeThreadTouch;
    private String fromwhere;

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Saves the first visible row and its top offset when scrolling stops; the
                    // layout listener restores them when the keyboard shrinks the list.
                    scrollPos = lv.getFirstVisiblePosition();

                    View v = lv.getChildAt(0);
                    scrollTop = (v == null) ? 0 : v.getTop();
                    // Records whether the last row is visible; refresh scrolls to new messages
                    // only when this is true.
                    isAtBottom = (view.getLastVisiblePosition() == (view.getCount() - 1));
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // While a clip plays, the row's image is found again by its tag, row index plus "i",
            // so a recycled view still gets the animation frames.
            if (isStartVoice) {
                if (view.getChildAt(position - firstVisibleItem) != null) {
                    playImageView = (ImageView) lv.findViewWithTag(position + "i");
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    public boolean sensorChangeState = true;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to the sensor's maximum range means nothing is near: normal mode. Any
        // closer reading routes voice to the earpiece.
        float range = event.values[0];
        if (range == mSensor.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);

        } else {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        // While a clip plays, a sensor change restarts it through switchPicture with
        // sensorChangeState false, so the new audio route applies. The duration comes from the
        // playing clip's msgContent: field 2 once uploaded ("url;size;seconds;lan;lng"), else field 1.
        if (isStartVoice && null != yuyinChat) {
            sensorChangeState = false;
            if (yuyinChat.msgContent != null) {
                String[] fields = yuyinChat.msgContent.split(";");
                if (fields.length > 1) {
                    switchPicture(
                            lastImageView,
                            Integer.valueOf(fields[fields.length == 5 ? 2 : 1]),
                            String.valueOf(yuyinChat._id),
                            yuyinChat.dataname,
                            lastIsComMsg,
                            yuyinChat,
                            position
                    );
                }
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Current animation frame 0, 1 or 2; sent as msg.what on each timer tick and advanced by
     * VoiceAnimHandler.
     */
    private int voiceAnimState = 0;// 语音动画帧状态
    private int voiceCountdown = 0;// 倒计时秒数
    private int voiceIsComMsg = 0;// 是否是接收的消息
    private String touchId = "";//当前播放的语音记录id
    private ImageView playImageView;
    boolean isStartVoice = false;// 是否开始播放语音
    /**
     * Static, so the playing clip is shared by every instance of this activity.
     */
    public static TelviVel yuyinChat;
    private int position;
    private Observer observer;
    private Observer netObserver;
    private ViewPager.OnPageChangeListener dotPageListener;

    /**
     * Starts a clip, stops it when tapped again, or switches to a different clip. The timer counts
     * time + 2 ticks one second apart; a 3-second clip ticks 4, 3, 2, 1, 0 and stops about 4
     * seconds after it starts.
     */
    public void switchPicture(ImageView mImageView, int time, String touchid,
                              String data, int iscom, TelviVel chat, int p) {
        yuyinChat = chat;
        position = p;
        // A decoder is created only when none exists; the switch branch below stops it and nulls
        // it before recursing, so the new clip gets its own decoder.
        if (voiceDecoder == null) {
            voiceDecoder = new VoiceDecoder(data);
            voiceDecoder.startPlay();
        }
        // 播放录音开始
        if (!isStartVoice) {
            playImageView = mImageView;
            lastImageView = mImageView;
            lastIsComMsg = iscom;
            touchId = touchid;
            isStartVoice = true;
            sensorChangeState = true;// 动画播放状态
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
                    msg.obj = playImageView;

                    voiceAnimHandler.sendMessage(msg);
                }
            };
            mTimer.schedule(mTimerTask, 0, 1000);

        }
        // 切换播放状态
        else {
            mTimer.cancel();
            mTimer.purge();

            // 切换时停止当前播放界面
            if (touchId.equals(touchid) && sensorChangeState) {
                sensorChangeState = false;
                touchId = "";
                isStartVoice = false;
                if (voiceDecoder != null) {
                    voiceDecoder.stopPlay();
                }
                voiceDecoder = null;

                if (iscom == 1) {
                    mImageView
                            .setImageResource(R.drawable.telvivel_yuyind03);
                } else {
                    mImageView
                            .setImageResource(R.drawable.telvivel_yuyindright_03);
                }

            } else {// 切换播放的动画

                sensorChangeState = true;
                // The previous clip's image is put back to its resting frame before the new one
                // starts.
                if (lastIsComMsg == 0) {
                    if (null != lastImageView) {
                        lastImageView
                                .setImageResource(R.drawable.telvivel_yuyindright_03);
                    }
                } else if (lastIsComMsg == 1) {
                    if (null != lastImageView) {
                        lastImageView
                                .setImageResource(R.drawable.telvivel_yuyind03);
                    }
                }

                isStartVoice = false;
                touchId = touchid;

                if (voiceDecoder != null) {
                    voiceDecoder.stopPlay();
                }
                voiceDecoder = null;

                // The recursive call finds isStartVoice false and takes the start branch.
                switchPicture(mImageView, time, touchid, data, iscom, chat,
                        position);
            }

        }
    }

    // 自动播放下一条未读语音
    private void isUnreadVoice() {
        // Walks forward from the clip that just ended, one row per call, until a row qualifies or
        // the list ends; a received voice row after a received clip is played only when its stored
        // voice state is 1, and is then updated and its "u"-tagged marker hidden.
        if (position < list.size() - 1) {
            TelviVel chatNext = list.get(position + 1);
            if (yuyinChat.isComMsg == 1 && chatNext.isComMsg == 1
                    && ("voice".equals(chatNext.command)
                    || "group_voice".equals(chatNext.command))) {
                int visible = chatDbManager.getVoiceState(chatNext.messagekey);
                if (visible == 1) {
                    chatDbManager.updateVoiceState(chatNext.messagekey);
                    ImageView im = (ImageView) lv.findViewWithTag(position + 1
                            + "i");
                    View v = lv.findViewWithTag(position + 1
                            + "u");
                    if (null != v) {
                        v.setVisibility(View.INVISIBLE);
                    }
                    if (null != im) {
                        playImageView = im;
                    } else
                    // 下一条语音不在可见区域时使用临时ImageView
                    {
                        // An off-screen row has no view, so a detached ImageView takes the
                        // animation frames.
                        playImageView = new ImageView(ChatActivity.this);
                    }
                    position = position + 1;
                    // A received voice's msgContent is "url;size;seconds;lan;lng", so field 2 is the duration.
                    switchPicture(playImageView, Integer.valueOf(chatNext.msgContent
                                    .split(";")[2]), String.valueOf(chatNext.messagekey),
                            chatNext.dataname, 1, chatNext, position);
                }
            } else {
                position = position + 1;
                isUnreadVoice();
            }
        }
    }

    /**
     * Asks every registered Command for extra rows to place under the history on a background
     * thread; posts them only when there is at least one.
     */
    private void getChatShowInBottom() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TelviVel> chats = new ArrayList<TelviVel>();
                List<Command> commandList = ChatManager.getInstance().commandList;
                for (int i = 0; i < commandList.size(); i++) {
                    Command entity = commandList.get(i);
                    List<TelviVel> dataList = entity.showInChatWindowBottom(chat);
                    if (dataList != null && dataList.size() > 0) {
                        chats.addAll(dataList);
                    }
                }
                if (chats.size() > 0) {
                    Message message = handler.obtainMessage(C_ADD_MESSAGE_TO_BOTTOM, chats);
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Draws one playback frame per timer tick: arg1 is the seconds left, arg2 whether the clip was
     * received, obj the image. Each frame moves to the next and, at 0, stops the timer and
     * decoder, shows the resting image and looks for the next unread voice.
     */
    private static class VoiceAnimHandler extends Handler {
        private WeakReference<ChatActivity> reference;

        VoiceAnimHandler(ChatActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatActivity activity = reference.get();
            if (activity != null) {

                activity.voiceCountdown = msg.arg1;
                activity.voiceIsComMsg = msg.arg2;
                ImageView v = (ImageView) msg.obj;
                switch (msg.what) {
                    case 0:
                        activity.voiceAnimState = 1;
                        if (activity.voiceIsComMsg == 0) {
                            v.setImageResource(R.drawable.telvivel_yuyindright_01);
                        } else {
                            v.setImageResource(R.drawable.telvivel_yuyind01);
                        }

                        if (activity.voiceCountdown == 0) {
                            activity.touchId = "";
                            activity.mTimer.cancel();
                            activity.mTimer.purge();
                            activity.mTimer = null;
                            activity.isStartVoice = false;
                            if (activity.voiceDecoder != null) {
                                activity.voiceDecoder.stopPlay();
                            }
                            activity.voiceDecoder = null;
                            if (activity.voiceIsComMsg == 0) {
                                v.setImageResource(R.drawable.telvivel_yuyindright_03);
                            } else {
                                v.setImageResource(R.drawable.telvivel_yuyind03);
                            }
                            activity.isUnreadVoice();

                        }
                        break;
                    case 1:
                        activity.voiceAnimState = 2;
                        if (activity.voiceIsComMsg == 0) {
                            v.setImageResource(R.drawable.telvivel_yuyindright_02);
                        } else {
                            v.setImageResource(R.drawable.telvivel_yuyind02);
                        }

                        if (activity.voiceCountdown == 0) {
                            activity.touchId = "";
                            activity.mTimer.cancel();
                            activity.mTimer.purge();
                            activity.mTimer = null;
                            activity.isStartVoice = false;
                            if (activity.voiceDecoder != null) {
                                activity.voiceDecoder.stopPlay();
                            }
                            activity.voiceDecoder = null;

                            if (activity.voiceIsComMsg == 0) {
                                v.setImageResource(R.drawable.telvivel_yuyindright_03);
                            } else {
                                v.setImageResource(R.drawable.telvivel_yuyind03);
                            }

                            activity.isUnreadVoice();
                        }
                        break;
                    case 2:
                        activity.voiceAnimState = 0;
                        if (activity.voiceIsComMsg == 0) {
                            v.setImageResource(R.drawable.telvivel_yuyindright_03);
                        } else {
                            v.setImageResource(R.drawable.telvivel_yuyind03);
                        }

                        if (activity.voiceCountdown == 0) {
                            activity.touchId = "";
                            activity.mTimer.cancel();
                            activity.mTimer.purge();
                            activity.mTimer = null;
                            activity.isStartVoice = false;
                            if (null != activity.voiceDecoder) {
                                activity.voiceDecoder.stopPlay();
                            }
                            activity.voiceDecoder = null;
                            if (activity.voiceIsComMsg == 0) {
                                v.setImageResource(R.drawable.telvivel_yuyindright_03);
                            } else {
                                v.setImageResource(R.drawable.telvivel_yuyind03);
                            }
                            activity.isUnreadVoice();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Starts true so the first refresh scrolls; the scroll listener updates it each time scrolling
     * stops.
     */
    private boolean isAtBottom = true;

    /**
     * Member ids picked through SELECT_REMIND; read when a group message is sent and cleared after
     * a text send.
     */
    public ArrayList<String> remindName = new ArrayList<String>();

    public void trackEvent(String Label) {

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Creates the adapter over list on first use, so callers never get null.
     */
    public ChatMsgViewAdapter getChatMsgViewAdapter() {
        if (adapter == null) {
            adapter = new ChatMsgViewAdapter(this, list);
        }
        return adapter;
    }

    /**
     * Blocking network call, run only from GetParsedURLInfoTast's background method; any exception
     * or null response returns null, which makes the task send without a preview.
     */
    public ParsedURLInfo getParsedURLInfoByURL(String url) {
        ParsedURLInfo parsedURLInfo = null;
        try {
            String urlToTextString = ChatHttp.doGetParsedURL("parserHtml", url);
            if (urlToTextString != null) {
                parsedURLInfo = new Gson().fromJson(urlToTextString, ParsedURLInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            parsedURLInfo = null;
        }
        return parsedURLInfo;
    }

    /**
     * Fetches a link preview for one sent row and then sends that row; a weak reference keeps the
     * task from holding a closed activity.
     */
    private static class GetParsedURLInfoTast extends AsyncTask<String, Void, ParsedURLInfo> {
        private TelviVel urlChat;
        private int position;
        private WeakReference<ChatActivity> ref;

        GetParsedURLInfoTast(ChatActivity activity, TelviVel urlChat, int position) {
            this.urlChat = urlChat;
            this.position = position;
            ref = new WeakReference<>(activity);
        }

        @Override
        protected ParsedURLInfo doInBackground(String... params) {
            ParsedURLInfo parsedURLInfo = null;
            ChatActivity activity = ref.get();
            if (activity != null) {
                parsedURLInfo = activity.getParsedURLInfoByURL(params[0]);
            }
            return parsedURLInfo;
        }

        @Override
        protected void onPostExecute(ParsedURLInfo result) {
            super.onPostExecute(result);
            ChatActivity activity = ref.get();
            if (activity != null) {
                // A preview is stored only when title, picture or description is present. Title
                // and description are escaped for JSON, as is pic.
                if (result != null && (!TelviVelStringUtils.isNullOrEmpty(result.title) || !TelviVelStringUtils.isNullOrEmpty(result.pic) || !TelviVelStringUtils.isNullOrEmpty(result.desc))) {
                    String dealedTitle = "";
                    String dealedPic = "";
                    String dealedDesc = "";
                    if (!TelviVelStringUtils.isNullOrEmpty(result.title)) {
                        dealedTitle = Tools.dealSpecialCharToJson(result.title);
                    }
                    if (!TelviVelStringUtils.isNullOrEmpty(result.pic)) {
                        dealedPic = Tools.dealSpecialCharToJson(result.pic);
                    }
                    if (!TelviVelStringUtils.isNullOrEmpty(result.desc)) {
                        dealedDesc = Tools.dealSpecialCharToJson(result.desc);
                    }
                    // The stored preview has the form {"title":"…","pic":"…","desc":"…"} with
                    // absent parts left empty, and is written both to the row and the database
                    // before the send.
                    urlChat.msgContent = "{\"title\":\"" + dealedTitle + "\",\"pic\":\"" + dealedPic + "\",\"desc\":\"" + dealedDesc + "\"}";
                    activity.chatDbManager.updateMsgContent(urlChat, "{\"title\":\"" + dealedTitle + "\",\"pic\":\"" + dealedPic + "\",\"desc\":\"" + dealedDesc + "\"}");
                    activity.sendMessage(urlChat, position);
                    if (activity.adapter != null) {
                        activity.adapter.notifyDataSetChanged();
                    }
                } else {
                    // Without usable preview data the row is sent as plain text, so each URL
                    // message is sent in both outcomes.
                    activity.sendMessage(urlChat, position);
                }
            }
        }
    }

    // 查找底部布局中的表情面板
    private EmojiView hasEmoji() {
        // Returns the first EmojiView child of the bottom bar, or null; the bottom bar must be a
        // LinearLayout for these casts.
        EmojiView v = null;
        int count = ((LinearLayout) rl_bottom).getChildCount();
        for (int i = 0; i < count; i++) {
            View content_more = ((LinearLayout) rl_bottom).getChildAt(i);
            if (content_more instanceof EmojiView) {
                v = (EmojiView) content_more;
                break;
            }
        }
        return v;
    }

    private EmojiView emojiview;

    private void addEmoji() {
        // The panel starts from the current text, and its callback replaces the whole input with
        // the panel's text.
        emojiview = new EmojiView(mContext, null, et_keywored.getText().toString());
        emojiview.setonCallBack(new EmojiView.ICoallBack() {

            @Override
            public void onCallBack(String str) {
                et_keywored.setText(str);
                et_keywored.setSelection(str.length());
            }
        });

        ((LinearLayout) rl_bottom).addView(emojiview);
    }

    private void removeEmoji(EmojiView v) {
        if (v != null) {
            ((LinearLayout) rl_bottom).removeView(v);
        }
    }


    /**
     * Toggles the emoji panel: closing it brings back the keyboard, opening it resets the bar
     * first and shows the send button if there is text.
     */
    private void showEmoji() {
        EmojiView v = hasEmoji();
        if (v != null) {
            ib_chat_emoji
                    .setBackgroundResource(R.drawable.telvivel_chat_list_emoji_icon);
            removeEmoji(v);
            updateKeyboardState(false);
        } else {
            restoreBottom(true);
            if (et_keywored.getText().toString().length() > 0) {
                btn_sub.setVisibility(View.VISIBLE);
                ib_chat_add.setVisibility(View.GONE);
            }
            ib_chat_emoji
                    .setBackgroundResource(R.drawable.telvivel_chat_list_word_icon);

            addEmoji();
        }
    }

    private void showVoice() {

        // Toggles between the text field and the hold-to-talk button; leaving voice mode shows the
        // keyboard again.
        if (btn_chat_list_voice_btn_word.getVisibility() == View.VISIBLE) {
            iv_chat_list_word_voice
                    .setBackgroundResource(R.drawable.telvivel_chat_list_voice_icon);
            btn_chat_list_voice_btn_word.setVisibility(View.GONE);
            et_keywored.setVisibility(View.VISIBLE);
            updateKeyboardState(false);
        } else {
            restoreBottom(true);
            iv_chat_list_word_voice
                    .setBackgroundResource(R.drawable.telvivel_chat_list_word_icon);
            btn_chat_list_voice_btn_word.setVisibility(View.VISIBLE);
            et_keywored.setVisibility(View.GONE);

        }
    }

    /**
     * Toggles the grid of extra message types; the add icon doubles as a back-to-keyboard icon
     * while the grid is open.
     */
    public void showMessageTypeMore() {
        if (rl_message_type_more.getVisibility() == View.VISIBLE) {
            rl_message_type_more.setVisibility(View.GONE);
            ib_chat_add.setBackgroundResource(R.drawable.telvivel_chat_bottom_add);
            updateKeyboardState(false);
        } else {
            restoreBottom(true);
            ib_chat_add.setBackgroundResource(R.drawable.telvivel_chat_list_word_icon);
            rl_message_type_more.setVisibility(View.VISIBLE);
        }
    }

    private void showFastReplyText() {
        if (ll_chat_fastreply_contents.getVisibility() == View.VISIBLE) {
            ll_chat_fastreply_contents.setVisibility(View.GONE);
            ll_chat_fastreply.setVisibility(View.GONE);
            ib_chat_fastreply
                    .setBackgroundResource(R.drawable.telvivel_chat_bottom_fast);
            updateKeyboardState(false);
        } else {
            restoreBottom(true);
            ib_chat_fastreply
                    .setBackgroundResource(R.drawable.telvivel_chat_list_word_icon);
            if (et_keywored.getText().toString().length() > 0) {
                btn_sub.setVisibility(View.VISIBLE);
                ib_chat_add.setVisibility(View.GONE);
            }
            // With saved replies the list is shown, otherwise the empty area with its add link.
            if (list_bottom.size() > 0) {
                ll_chat_fastreply.setVisibility(View.GONE);
                ll_chat_fastreply_contents.setVisibility(View.VISIBLE);
            } else {
                ll_chat_fastreply.setVisibility(View.VISIBLE);
                ll_chat_fastreply_contents.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Countdown thread for one recording, one tick per second from 59: 59 to 6 post SHENGYIN, 5 to
     * 1 post DONGHUA text updates, and 0 posts the DONGHUA that stops and sends, then ends the
     * loop.
     */
    private class UpdateTimeThreadTouch implements Runnable {
        @Override
        public void run() {
            iTouch = 60;
            // The loop also ends when closeThreadTouch is cleared on release or when a newer
            // countdown thread replaces this one in updateTimeThreadTouch.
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
     * One page of the extra-types grid, covering global indexes curIndex * pageSize to the end of
     * that page.
     */
    class MessageTypeMoreAdapter extends BaseAdapter {
        private int pagecount = CommandControl.getChatActivityGridViewCount(chat);
        private int pageSize;
        private int curIndex;

        MessageTypeMoreAdapter(int curIndex, int pageSize) {
            this.pageSize = pageSize;
            this.curIndex = curIndex;

        }

        @Override
        public int getCount() {
            // With 11 entries and pages of 8, page 0 shows 8 and page 1 shows 11 - 8 = 3.
            return pagecount > (curIndex + 1) * pageSize ? pageSize : pagecount
                    - curIndex * pageSize;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return curIndex * pageSize + position;
        }

        @Override
        public int getItemViewType(int position) {
            return curIndex * pageSize + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are built once per position by reflection from the Command's grid item class
            // and are not rebound when recycled.
            if (convertView == null) {
                Command entity = CommandControl
                        .getCommandEntityByPositonForChatActivityGrid(curIndex
                                * pageSize + position);
                try {
                    Class<?> cls = entity.getChatActivityGridViewItemWithChat(
                            chat, CommandControl
                                    .getPositonForChatActivityGridByPosition(curIndex
                                            * pageSize + position));
                    Constructor<?> constructor = cls
                            .getConstructor(Context.class);
                    BaseChatGridItemView view = (BaseChatGridItemView) constructor
                            .newInstance(mContext);
                    view.initView();
                    view.initData(chat, curIndex * pageSize + position);
                    convertView = view;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

    /**
     * Both overloads replace progressDialog with a new dialog; cancelProgress closes only the
     * latest one.
     */
    public void showProgress() {
        progressDialog = TelviVelUtils.showProcessDialog(this, "正在加载...");
    }

    public void showProgress(String text) {
        progressDialog = TelviVelUtils.showProcessDialog(this, text);
    }

    public void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Loads the next page on a background thread: local rows first, then when fewer than 20 come
     * back a signed server request for the shortfall, with each new server row stored and put in
     * front; the page or a failure is posted to handler.
     */
    private void chatTask() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                ArrayList<TelviVel> li;
                try {
                    if (fromSearchLocal) {
                        li = chatDbManager.getSearchChatAllList(chat.user_key,
                                chat.messagetime);
                    } else {
                        li = chatDbManager.getChatList(chat.user_key,
                                currentIndex);
                    }
                    if (li.size() < 20) {

                        // A short first page skips the server when the alreadyAll flag is set for
                        // this conversation; later pages always ask.
                        if (currentIndex != 0
                                || !new SharedPreferencesUtils(
                                ChatActivity.this).PreferenceGetBoolean(
                                "alreadyAll" + chat.user_key, false)) {

                            Map<String, String> map = new HashMap<String, String>();

                            StringBuffer str = new StringBuffer();
                            if (TelviVelStringUtils.isNullOrEmpty(group_id)) {
                                map.put("command", "getChatHistoryByPage");
                                str.append("command=getChatHistoryByPage");

                            } else {
                                map.put("command", "getGroupChatHistoryByPage");
                                str.append("command=getGroupChatHistoryByPage");
                            }
                            map.put("fn", "p");
                            str.append("fn=p");

                            if (TelviVelStringUtils.isNullOrEmpty(group_id)) {

                                // Asks only for the missing rows: 13 local rows give a limit of 7.
                                int limit = (20 - li.size());
                                map.put("limit", String.valueOf(limit));
                                str.append("limit=").append(limit);
                                map.put("sendto", chat.form);
                                str.append("sendto=").append(chat.form);
                            } else {
                                map.put("groupid", group_id);
                                str.append("groupid=").append(group_id);
                                int limit = (20 - li.size());
                                map.put("limit", String.valueOf(limit));
                                str.append("limit=").append(limit);
                            }

                            // Server history ends before the oldest local row of this page, or the
                            // oldest shown row; with neither, "NULL" is sent in the map and an
                            // empty value goes into the signed string.
                            String timestamp = "NULL";
                            if (li.size() > 0) {
                                timestamp = TelviVelStringUtils
                                        .messageTimeToTimeStamp(li.get(0).messagetime);
                            } else {
                                if (list.size() > 0) {
                                    timestamp = TelviVelStringUtils
                                            .messageTimeToTimeStamp(list.get(0).messagetime);
                                }
                            }
                            map.put("timestamp", timestamp);
                            // 签名
                            str.append("timestamp=").append("NULL".equals(timestamp) ? "" : timestamp)
                                    .append(ChatInit.publickey).append("SIGN_KEY_PLACEHOLDER");

                            map.put("im_username", ChatInit.getImusername());
                            map.put("sign",
                                    TelviVelStringUtils.getMD5Str(str.toString()));
                            ArrayList<TelviVel> serverdata = ChatHttpApi.getChatHistoryByPage(map);

                            // Any non-null server answer on the first page sets alreadyAll, so the
                            // next open uses the local rows alone.
                            if (currentIndex == 0 && serverdata != null) {
                                new SharedPreferencesUtils(ChatActivity.this)
                                        .PreferenceSetBoolean(
                                                "alreadyAll" + chat.user_key,
                                                true);
                            }
                            if (serverdata != null && serverdata.size() > 0) {
                                for (TelviVel chat2 : serverdata) {
                                    Command command = CommandControl
                                            .getCommandEntityByCommand(chat2);
                                    if (command != null) {
                                        TelviVel c = command.getChatFromService(chat2);
                                        c.falg = "1";
                                        if (TelviVelStringUtils.isNullOrEmpty(group_id)) {
                                            // A row sent by this user belongs to the conversation
                                            // with its sendto; a received row to its form.
                                            // isComMsg and tousername follow the same rule.
                                            if (c.form
                                                    .equals(ChatInit
                                                            .getImusername())) {
                                                c.user_key = ChatInit
                                                        .getImusername()
                                                        + "_"
                                                        + c.sendto
                                                        + "chat_";
                                            } else {
                                                c.user_key = ChatInit
                                                        .getImusername()
                                                        + "_"
                                                        + c.form
                                                        + "chat_";
                                            }
                                        } else {
                                            c.user_key = ChatInit
                                                    .getImusername()
                                                    + "_"
                                                    + group_id
                                                    + "chat_";
                                            c.houseid = group_id;
                                        }

                                        c.isComMsg = ChatInit.getImusername()
                                                .equals(c.form) ? 0 : 1;
                                        c.tousername = ChatInit.getImusername()
                                                .equals(c.form) ? c.sendto
                                                : c.form;

                                        // Rows already shown or already in this page are skipped,
                                        // so overlapping server pages cause no duplicates.
                                        if (!filter(li, c)) {
                                            chatDbManager.insertToIM(c, false,
                                                    command.isInsert());
                                            li.add(0, c);
                                        }
                                    }
                                }
                            }
                        }

                    }
                    msg.what = C_CHAT_REQ;
                    msg.obj = li;

                } catch (Exception e) {
                    msg.what = C_CHAT_REQ_FAIL;
                }

                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Returns true when c matches a shown row or a row of the page by messageid, or, failing that,
     * by messagekey; empty ids are not compared.
     */
    private boolean filter(ArrayList<TelviVel> l, TelviVel c) {
        ArrayList<TelviVel> all = new ArrayList<TelviVel>();

        all.addAll(list);
        all.addAll(l);
        if (!TelviVelStringUtils.isNullOrEmpty(c.messageid)) {
            for (TelviVel zxc : all) {
                if (c.messageid.equals(zxc.messageid)) {
                    return true;
                }
            }
        }
        if (!TelviVelStringUtils.isNullOrEmpty(c.messagekey)) {
            for (TelviVel zxc : all) {
                if (c.messagekey.equals(zxc.messagekey)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so a held back key does not save the draft
        // repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The draft is saved before finishing so the next open of this conversation restores it.
     */
    private void goBack() {
        saveDraft();
        if (isFromNotify) {
            ChatManager.getInstance().getChatInterFaces().jumpChatOrTabActivity(mContext);
        }
        finish();
    }

    /**
     * Returns true and shows the leave dialog when the group was dissolved, this user was kicked
     * (the first comma field of msgContent), this user exited, or the group has no local record;
     * otherwise false.
     */
    private boolean dealQunDiaog(TelviVel chat) {
        if ("deletegroup_ret".equals(chat.command)) {
            showDialog("该群已被解散");

        } else if ("kick_ret".equals(chat.command) && ChatInit.getImusername().equals(chat.msgContent.split(",")[0])) {
            showDialog("你已被移出该群");

        } else if ("exitgroup_ret".equals(chat.command) && ChatInit.getImusername().equals(chat.form)) {
            showDialog("你已退出该群");
        } else if (!Tools.normalChat(chat) && !TelviVelStringUtils.isNullOrEmpty(group_id)
                && new ImDbManager(ChatActivity.this).getChatGroupByID(group_id) == null) {
            showDialog("你已退出该群");
        } else {
            return false;
        }
        return true;
    }

    private AlertDialog qunDialog;

    /**
     * Only one dialog at a time and it cannot be cancelled; OK leaves the screen and, for a group,
     * deletes the local conversation and the group record.
     */
    private void showDialog(String message) {
        if (qunDialog == null || !qunDialog.isShowing()) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.telvivel_dialog_chat_alert, null);
            TextView mssageTV = (TextView) dialogView.findViewById(R.id.dialog_alert_message);
            TextView okTV = (TextView) dialogView.findViewById(R.id.dialog_alert_ok);
            mssageTV.setText(message);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            qunDialog = builder.create();
            qunDialog.setView(dialogView, 0, 0, 0, 0);
            okTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    qunDialog.dismiss();
                    goBack();
                    if (!TelviVelStringUtils.isNullOrEmpty(group_id)) {
                        new ChatDbManager(ChatActivity.this.mContext).deleteUserChat(chat.user_key);
                        new ImDbManager(ChatActivity.this).deleteChatGroupMy(group_id);
                    }
                }
            });
            qunDialog.setCanceledOnTouchOutside(false);
            qunDialog.setCancelable(false);
            qunDialog.show();
        }
    }

    /**
     * Asks the server for the peer's online state; the random messagekey is registered on the
     * event bus so the reply reaches getonlinestateStart, and is kept for onPause to unregister.
     */
    public void getOnLine() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", "getonlinestate");
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "agent");
        map.put("message", chat.tousername);
        map.put("agentname", ChatInit.getNickname());
        // A new UUID per request keeps each reply matched to its own registration.
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        try {
            ChatManager.getInstance().geteBus().register(mContext, "getonlinestate", messagekey);
            messagekeyList.add(messagekey);
            ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map), "getonlinestate");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getonlinestateStart(String string) {
        try {
            TelviVel chat = new TelviVel(string);
            Message message = new Message();
            message.what = ONLINE_STATE;
            message.obj = chat;
            handler.sendMessage(message);
            // The message is posted before "-1" is rewritten to "0"; the handler shows "(离线)" for
            // both, so the label is the same either way.
            if ("-1".equals(chat.msgContent)) {
                chat.msgContent = "0";
            }
            onLine = chat.msgContent;
            // Only "0" and "1" are stored for the peer in the contacts database.
            if ("0".equals(onLine) || "1".equals(onLine)) {
                ImDbManager dbManager = new ImDbManager(this);
                dbManager.updateOnLineState(chat.msgContent, this.chat.tousername);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getonlinestateEnd(String string) {

    }

    /**
     * Rebuilds the extra-types pager on each resume: one grid per page, one dot per page, and
     * click handlers that map the page and position back to a Command.
     */
    private void initMessageTypeMore() {
        int pageSize = ChatManager.getInstance().getChatInterFaces().getchatActivityGridViewItemCount();
        MyMoreTypeViewPager mPager = (MyMoreTypeViewPager) findViewById(R.id.my_mroe_type_view_pager);
        final LinearLayout mLlDot = (LinearLayout) findViewById(R.id.ll_dot);
        int gridViewCount = CommandControl.getChatActivityGridViewCount(chat);
        // Pages round up: 11 entries with 8 per page give 2 pages.
        int pageCount = (int) Math.ceil(gridViewCount * 1.0 / pageSize);
        ChatManager.getInstance().getChatInterFaces().createChatActivityGridViewItem(chat);
        List<View> mPagerList = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            final int pageIndex = i;
            GridView gv_message_type_more;
            gv_message_type_more = (GridView) View.inflate(mContext,
                    R.layout.telvivel_message_type_more_gridview, null);
            MessageTypeMoreAdapter messageTypeMoreAdapter = new MessageTypeMoreAdapter(
                    i, pageSize);
            gv_message_type_more.setAdapter(messageTypeMoreAdapter);
            mPagerList.add(gv_message_type_more);
            gv_message_type_more
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            TelviVelUtils.hideSoftKeyBoard(ChatActivity.this);
                            rl_message_type_more.setVisibility(View.GONE);
                            ib_chat_add
                                    .setBackgroundResource(R.drawable.telvivel_chat_bottom_add);
                            // The global index pageIndex * pageSize + position selects the
                            // Command, which is kept for onActivityResult.
                            currentSelectedGridCommandEntity = CommandControl
                                    .getCommandEntityByPositonForChatActivityGrid(pageIndex
                                            * pageSize + position);
                            currentSelectedGridCommandEntity
                                    .beforeChatActivityGridViewOnActivityResult(
                                            ChatActivity.this,
                                            ChatActivity.this.chat,
                                            CommandControl
                                                    .getPositonForChatActivityGridByPosition(pageIndex
                                                            * pageSize + position));
                        }
                    });
        }
        mPager.setAdapter(new TypeMoreViewPagerAdapter(mPagerList));
        if (pageCount == 1) {
            mLlDot.setVisibility(View.GONE);
        } else {
            mLlDot.setVisibility(View.VISIBLE);
        }
        // Dots are rebuilt on every call, and this runs in every onResume.
        mLlDot.removeAllViews();
        curIndex = 0;
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(View.inflate(mContext, R.layout.telvivel_type_more_dot, null));
        }
        mLlDot.getChildAt(0).findViewById(R.id.v_dot)
                .setBackgroundResource(R.drawable.dot_selected);
        if (dotPageListener != null) {
            mPager.removeOnPageChangeListener(dotPageListener);
        }
        // The old listener is removed first so repeated resumes do not stack listeners on the same
        // pager.
        mPager.addOnPageChangeListener(dotPageListener = new ViewPager.OnPageChangeListener() {
            // 当页面切换完毕，该回调方法将会被调用
            @Override
            public void onPageSelected(int curPageIndex) {
                // curIndex holds the previously selected dot so only that dot is reset.
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_normal);
                mLlDot.getChildAt(curPageIndex).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_selected);
                curIndex = curPageIndex;
            }

            // 当页面正在切换的时候，该方法将会被调用
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // 当页面滚动状态发生改变的时候，该方法将会被调用
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    boolean isdraft = false;

    /**
     * Leaving with text stores a draft row under the same key getChatFromIntent reads; leaving
     * with an empty field after a draft was loaded or saved deletes that draft.
     */
    private void saveDraft() {
        if (!TelviVelStringUtils.isNullOrEmpty(et_keywored.getText().toString()) || isdraft) {
            TelviVel c = new TelviVel();
            if (!TelviVelStringUtils.isNullOrEmpty(chat.houseid)) {
                c.command = "group_chat";
                c.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
            } else {
                c.command = "chat";
                c.user_key = chat.username + "_" + chat.tousername + "chat_";
            }
            if (!TelviVelStringUtils.isNullOrEmpty(et_keywored.getText().toString())) {
                c.nickname = this.chat.nickname;
                c.form = chat.username;
                c.sendto = chat.tousername;
                c.username = c.form;
                c.tousername = c.sendto;
                c.type = "agent";
                // A trailing space is appended to the stored draft text.
                c.message = et_keywored.getText().toString() + " ";
                c.clienttype = "phone";
                c.sendtime = Tools.getDate();
                c.messagetime = c.sendtime;
                c.datetime = Tools.getDateTime(c.sendtime);
                c.state = "0";
                c.newcount = 0;
                c.isComMsg = 0;
                c.City = chat.City;
                c.agentname = ChatInit.getNickname();
                c.agentcity = ChatInit.getUserInfo().cityname;
                c.agentId = chat.agentId;
                c.msgContent = c.message;
                c.housetitle = chat.housetitle;
                c.houseid = chat.houseid;
                c.purpose = chat.purpose;
                c.messagekey = UUID.randomUUID().toString();
                c.falg = "0";
                c.isdraft = 1;
                isdraft = true;
                chatDbManager.insertToIM(c, true, true);
            } else {
                chatDbManager.deleteDraftByKey(c.user_key);
            }
        }
    }


    /**
     * Returns the group id for a group chat and the peer's username otherwise.
     */
    public String getChatToUsername() {
        return TelviVelStringUtils.isNullOrEmpty(group_id) ? chat.tousername : group_id;
    }

    private TextView tv_report_content;
    private RelativeLayout rl_report;

    /**
     * Receives every incoming message from the chat message manager; rows for other conversations
     * are ignored.
     */
    private class MyObs implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            TelviVel tempChat = (TelviVel) data;
            if ("NOT_IM_SEND_ERROR_MSG".equals(tempChat.command)) {
                handler.sendEmptyMessage(C_NOT_IM_SEND_FAIL);
            } else {
                if ("forbidden".equals(tempChat.command)) {
                    // Scans newest to oldest for the blocked message. Its key is the incoming key
                    // with "_forbidden" removed. The refresh runs only when the message is found
                    // in the open conversation.
                    final TelviVel notice = tempChat;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user_key check is skipped here, so a forbidden notice marks the
                            // row only if this conversation shows it.
                            for (int i = list.size(); i > 0; i--) {
                                TelviVel chat = list.get(i - 1);
                                if (chat.messagekey != null
                                        && chat.messagekey.equals(notice.messagekey.replaceAll("_forbidden", ""))) {
                                    chat.falg = "2";
                                    refresh(notice);
                                    break;
                                }
                            }
                        }
                    });
                    return;
                }
                // Only messages whose user_key matches the open conversation are loaded.
                if (TelviVelStringUtils.equals(chat.user_key, tempChat.user_key)) {
                    refresh((TelviVel) data);
                }
            }
        }
    }

    /**
     * Resolves the title in the background, then on the main thread sets the title and header
     * icon, clears the list, starts the first page load and registers for incoming messages
     * through C_WINDOW_ALREADY.
     */
    private static class SwitchTask extends AsyncTask<Void, Void, String> {

        WeakReference<ChatActivity> reference;

        SwitchTask(ChatActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatActivity activity = reference.get();
            if (activity != null) {
                activity.showProgress();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            ChatActivity activity = reference.get();
            if (activity != null) {
                activity.nickName = "";
                try {
                    // A peer with no named contact is stored as a temporary contact, "临时客户", and
                    // synced; a known contact only fills in a missing nickname.
                    if (activity.chat.command != null) {
                        if (!Tools.isGroupChat(activity.chat)
                                || !TelviVelStringUtils.isNullOrEmpty(activity.group_name)) {
                            ImDbManager dbManager = new ImDbManager(
                                    activity);
                            ImContact contact = dbManager.getAllContact(activity.chat.tousername);
                            if (contact == null || TelviVelStringUtils.isNullOrEmpty(contact.name)) {

                                contact = new ImContact(activity.chat.tousername,
                                        "", "0", "1", "临时客户");
                                dbManager.insertContact(contact);
                                HashMap<String, ImContact> m = new HashMap<String, ImContact>();
                                m.put(contact.name, contact);
                                SynchImManager.SynchImInfo(activity.chat.tousername, activity,
                                        m);
                            } else {
                                if (TelviVelStringUtils.isNullOrEmpty(activity.chat.nickname)) {
                                    activity.chat.nickname = contact.nickname;
                                }
                            }
                        } else {
                            activity.group_id = activity.chat.houseid;
                            activity.group_name = activity.chat.housetitle;
                        }

                    }

                    if (!TelviVelStringUtils.isNullOrEmpty(activity.group_id)) {
                        ImDbManager dbManager = new ImDbManager(activity);
                        ImChatGroup imChatGroup = dbManager
                                .getChatGroupByID(activity.group_id);

                        // 2.刷新群聊显示设置
                        if (imChatGroup != null && imChatGroup.name != null) {
                            activity.nickName = imChatGroup.name;
                            if (activity.nickName.length() > 5) {
                                if (!TelviVelStringUtils.isNullOrEmpty(imChatGroup.count)) {
                                    activity.nickName = activity.nickName.substring(0, 5);
                                    activity.nickName = activity.nickName + "…(" + imChatGroup.count
                                            + "人)";
                                    result = activity.nickName;
                                    result = TelviVelStringUtils.deleteMH(result);
                                } else {
                                    if (activity.nickName.length() > 11) {
                                        result = TelviVelStringUtils.deleteMH(activity.nickName.substring(0, 11)) + "...";
                                    } else {
                                        result = TelviVelStringUtils.deleteMH(activity.nickName);
                                    }
                                }

                            } else {
                                if (!TelviVelStringUtils.isNullOrEmpty(imChatGroup.count)) {
                                    activity.nickName = activity.nickName + "(" + imChatGroup.count
                                            + "人)";
                                }
                                result = activity.nickName;
                                result = TelviVelStringUtils.deleteMH(result);
                            }
                        } else if (!TelviVelStringUtils.isNullOrEmpty(activity.chat.housetitle)) {

                            // Without a group record, the member count comes from the semicolon
                            // fields of msgContent, plus one unless the sender is "im:system":
                            // "a;b;c" gives 4, or 3 from the system sender.
                            int count;
                            if ("im:system".equals(activity.chat.form)) {
                                count = activity.chat.msgContent.split(";").length;
                            } else {
                                count = activity.chat.msgContent.split(";").length + 1;
                            }
                            if (activity.chat.housetitle.length() > 5) {
                                activity.nickName = activity.chat.housetitle.substring(0, 5);
                                activity.nickName = activity.nickName + "…(" + count + "人)";
                                result = activity.nickName;
                                result = TelviVelStringUtils.deleteMH(result);
                            } else {
                                activity.nickName = activity.chat.housetitle;
                                result = TelviVelStringUtils.deleteMH(activity.nickName);
                                result = result + "(" + count + "人)";
                            }
                        }

                        if (TelviVelStringUtils.isNullOrEmpty(activity.nickName)) {
                            activity.nickName = "群聊";
                            result = activity.nickName;
                        }
                    } else {

                        // 1.刷新单聊天显示设置
                        if (TelviVelStringUtils.isNullOrEmpty(activity.group_name)) {
                            ImDbManager dbManager = new ImDbManager(
                                    activity);
                            activity.group_name = dbManager.getGroupName(activity.chat.tousername);
                        }

                        // 单聊
                        if (1 == activity.chat.isComMsg) {
                            activity.nickName = Tools.getNickName(activity.chat,
                                    activity.mContext);
                        } else {
                            activity.nickName = Tools.getChatNickName(
                                    activity.chat, activity.mContext);
                        }
                        // For one-to-one chats the online-state request is sent from this
                        // background thread.
                        activity.getOnLine();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TelviVelStringUtils.isNullOrEmpty(activity.group_id)) {

                    if (!TelviVelStringUtils.isNullOrEmpty(activity.fromNickName)) {
                        if (!TelviVelStringUtils.isNullOrEmpty(activity.fromNickName)) {
                            // A passed-in nickname over 8 characters is cut to 8 plus "...";
                            // otherwise the resolved nickname is cleaned by deleteMH and cut to 7
                            // plus "..." when longer.
                            if (activity.fromNickName.length() > 8) {
                                result = activity.fromNickName.substring(0, 8)
                                        + "...";
                            } else {
                                result = activity.fromNickName;
                            }
                        }
                    } else {
                        if (TelviVelStringUtils.deleteMH(activity.nickName).length() > 7) {
                            result = TelviVelStringUtils.deleteMH(activity.nickName).substring(0,
                                    7) + "...";
                        } else {
                            result = TelviVelStringUtils.deleteMH(activity.nickName);
                        }
                    }
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ChatActivity activity = reference.get();
            if (activity != null) {
                activity.cancelProgress();
                activity.tv_head.setText(s);
                if (activity.group_id != null) {
                    activity.tv_online.setVisibility(View.GONE);
                    LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)
                            activity.iv_header.getLayoutParams();
                    activity.iv_header.setLayoutParams(para);
                    activity.iv_header.setImageDrawable(activity
                            .getResources().getDrawable(
                                    R.drawable.telvivel_groupsetting));
                } else {
                    LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) activity.iv_header
                            .getLayoutParams();
                    activity.iv_header.setLayoutParams(para);
                    activity.iv_header.setImageDrawable(activity
                            .getResources().getDrawable(
                                    R.drawable.telvivel_personsetting));
                    activity.tv_online.setVisibility(View.VISIBLE);
                }
                // Clearing the list and setting currentIndex to 0 makes the coming C_CHAT_REQ
                // replace the rows instead of prepending them.
                activity.list.clear();
                activity.adapter = new ChatMsgViewAdapter(activity, activity.list);
                activity.lv.setAdapter(activity.adapter);
                activity.lv.setOnScrollListener(activity.onScrollListener);
                activity.currentIndex = 0;
                activity.chatTask();
                activity.chatDbManager.updateState(activity.chat.user_key);
                activity.handler
                        .sendEmptyMessage(C_WINDOW_ALREADY);
            }
        }

        @Override
        protected void onCancelled() {
            ChatActivity activity = reference.get();
            if (activity != null) {
                super.onCancelled();
                activity.cancelProgress();
            }
        }
    }

    /**
     * Asks the server whether the peer should get the report banner; the signature uses the same
     * scheme as chatTask, and nothing is posted when the check returns null.
     */
    private void getWeiShangReport(String username) {
        final String name = username;
        new Thread() {

            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("command", "judgeADUser");
                param.put("username", name);
                param.put("sign", TelviVelStringUtils.getMD5Str("command=judgeADUserusername=" + name + ChatInit.publickey + "SIGN_KEY_PLACEHOLDER"));
                param.put("im_username", ChatInit.getImusername());

                CheckWeiShangUser checkResult = ChatHttpApi.getCheckWeiShangUser(param);
                if (checkResult != null) {
                    Message message = new Message();
                    message.obj = checkResult.data;
                    message.what = C_GET_WEISHANG_RESULT;
                    handler.sendMessage(message);
                }

            }

        }.start();
    }

    /**
     * im---上报
     */
    public void report() {
        // Confirms before moving the peer to the blacklist; an existing "黑名单" group entry only
        // shows a toast. The progress dialog stays until sendCallBackObserver receives
        // "movetoteam".
        ImDbManager manager = new ImDbManager(this);
        final ImContact info = manager.getContact(chat.tousername);
        final ChatCustomDialog commonDialog =
                new ChatCustomDialog(this,
                        "提示", "加入黑名单后你将不再收到对方的消息,确定把TA加入黑名单?", "取消", "确定");
        commonDialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

            @Override
            public void onRightClick() {
                if ("黑名单".equals(info.contact_group_id)) {
                    TelviVelUtils.showToast(ChatActivity.this, "该用户已在您的黑名单中");
                } else {
                    ChatManager.getInstance().getChatSendCallBackManager().moveToBlackList(chat.tousername, onLine, info);
                    showProgress("正在添加黑名单...");
                }
                commonDialog.dismiss();
            }

            @Override
            public void onLeftClick() {
                commonDialog.dismiss();

            }
        });
        commonDialog.show();
    }

    /**
     * Observers can fire off the main thread, so the dialog and toast are handled in a runnable on
     * the UI thread.
     */
    private void toastAndCancelProgress(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgress();
                TelviVelUtils.showToast(ChatActivity.this, msg);
            }
        });
    }

    /**
     * Registered in onResume after all other observers are removed; a "movetoteam" result closes
     * the blacklist progress dialog and reports success.
     */
    private Observer sendCallBackObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Map<String, String> map = (Map<String, String>) data;
            String command = map.get("command");
            if (command != null) {
                if ("movetoteam".equals(command)) {
                    toastAndCancelProgress("操作成功");
                }
            }
        }
    };
}
