/*
 * Renames a chat group over the chat socket and reports the new name back to the calling activity.
 * initData takes the ImChatGroup from the intent and prefills the field; if the group or its name
 * is missing, it shows a retryable no-data screen. Saving checks the name, returns at once if it
 * is unchanged, and otherwise sends a "modifygroup" command tagged with a random messagekey after
 * registering for that key on the chat event bus. modifygroupStart parses the server's reply text
 * and posts a success or failure message to the handler. On success, the handler saves the name to
 * the local database and finishes with CHANGE_GROUPNAME_SUCCES; cancelling finishes with
 * CHANGE_GROUPNAME_FAILED.
 */
package com.solvivo.telvivel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 修改群名称
 */
public class ChatGroupChangeNameActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	private ImChatGroup groupinfo;// 群信息
	/**
	 * These result codes are passed to setResult in place of RESULT_OK, so callers must compare
	 * against them.
	 */
	public static final int CHANGE_GROUPNAME_SUCCES = 300;
	public static final int CHANGE_GROUPNAME_FAILED = 301;
	public static final int CODE_CHAT_GROUP_CHANGENAME_ACTIVITY = 400;
	/**
	 * The handler's message codes for the success and failure replies that modifygroupStart posts.
	 */
	private static final int HANDLER_CHANGENAMESUCCESSED = 4165;
	/**
	 * Sent as the "command" field and used as the event-bus registration key; the reply is
	 * expected with command "modifygroup_ret".
	 */
	private static final String COMMAND_CHANGENAME = "modifygroup";
	private static final int HANDLER_CHANGENAMEFAILED = 654;
	private LinearLayout ll_main; // 显示的主要内容，nodata时，gone
	private String oldName;// 旧群名
	private String newName;// 新群名
	private TextView tv_back, tv_save, tv_head;
	private EditText et_changename; // 新群名
	private Dialog mProcessDialog;
	public static final String INTENTNAME_GROUPNAME = "groupname";// 群名称
	public static final String INTENTNAME_GROUPINFO = "groupinfo";// 群的详细信息
	private int editStart;
	private int editEnd;
	private Activity context; // 上下文
	private RelativeLayout rl_nodata;
	private ImageView iv_nodata; // nodata 提示图标
	/**
	 * The latest text reported by onTextChanged, which afterTextChanged measures for the length
	 * limit.
	 */
	private CharSequence temp;
	private Button btn_qd, btn_qx;
	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.telvivel_chat_group_change_name);
		setLeft("取消");
		setTitle("群聊名称");
		setRight1("保存");
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelDialog();
	}

	private void initView() {
		context = this;
		tv_back = (TextView) findViewById(R.id.tv_header_left);
		tv_save = (TextView) findViewById(R.id.tv_header_right);
		et_changename = (EditText) findViewById(R.id.chat_group_change_name_et_changename);
		ll_main = (LinearLayout) findViewById(R.id.chat_group_change_name_main);
		iv_nodata = (ImageView) findViewById(R.id.chat_group_change_name_nodata);
		rl_nodata = (RelativeLayout) findViewById(R.id.chat_group_change_name_ll_nodata);
		tv_head = (TextView) findViewById(R.id.tv_head);
		btn_qd = (Button) findViewById(R.id.btn_qd);
		btn_qx = (Button) findViewById(R.id.btn_qx);
	}

	// 显示没有数据
	private void showNoData() {
		ll_main.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		cancelDialog();
	}

	private void initData() {
		// groupinfo is read from the intent only while it is still null, so a retry from the
		// no-data icon reuses it once it has been loaded.
		if (groupinfo == null) {
			groupinfo = (ImChatGroup) getIntent().getSerializableExtra(INTENTNAME_GROUPINFO);
		}
		if (groupinfo == null) {
			// 没有数据，显示错误界面
			showNoData();
		} else {
			if (!StringUtils.isNullOrEmpty(groupinfo.name)) {
				// The field is prefilled with at most 10 characters, and the cursor is placed at
				// the end of the shown text.
				if (groupinfo.name.length() > 10) {
					et_changename.setText(groupinfo.name.substring(0, 10));
				} else {
					et_changename.setText(groupinfo.name);
				}
				et_changename.setSelection(et_changename.getText().length());
			}
			oldName = groupinfo.name;
			// An empty original name sends the screen to no data, even though the group itself
			// exists.
			if (StringUtils.isNullOrEmpty(oldName)) {
				showNoData();
			} else {
				setData();
			}
		}
	}

	// 设置版面
	private void setData() {
		et_changename.setFocusable(true);
		// Save and input listeners are registered only on this valid-data path; the no-data path
		// wires only the back button and the retry icon.
		registerListner();
	}

	// 注册事件监听
	private void registerListner() {
		tv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		btn_qd.setOnClickListener(this);
		btn_qx.setOnClickListener(this);
		et_changename.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_header_left:
			// 返回该页面
			goBack(CHANGE_GROUPNAME_FAILED);
			break;
		case R.id.tv_header_right:
			// 保存群名称
			toSave();
			break;
		case R.id.chat_group_change_name_nodata:
			// 重新加载数据
			initData();
			break;
		case R.id.btn_qx:
			// 返回该页面
			goBack(CHANGE_GROUPNAME_FAILED);
			break;
		case R.id.btn_qd:
			// 保存群名称
			toSave();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回该页面
	 */
	private void goBack(int result) {
		setResult(result);
		finish();
	}

	/**
	 * 保存，判断输入的名称是否合法
	 */
	private void toSave() {
		newName = et_changename.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(newName)) {
			toast("群名称不能为空");
		} else if (contains(newName, ",") || contains(newName, "\\t")) {
			toast("群名称不合法");
		} else {
			changeName();
		}
	}

	/**
	 * 修改群名称，是否与原名称相同
	 */
	private void changeName() {
		// Repeats the checks in toSave, and adds the unchanged-name case and the network check.
		if (StringUtils.isNullOrEmpty(newName)) {
			toast("群名称不能为空");
		} else if (newName.equals(oldName)) {
			groupinfo.name = newName;
			Intent intent = new Intent();
			intent.putExtra(INTENTNAME_GROUPNAME, newName);
			setResult(CHANGE_GROUPNAME_SUCCES, intent);
			finish();
		} else if (contains(newName, ",") || contains(newName, "\\t")) {
			toast("群名称不合法");
		} else {
			if (!Utils.isNetConn(context)) {
				toast("无网络连接");
			} else {
				// 修改群名称
				showDialog("正在修改...");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("command", COMMAND_CHANGENAME);
				map.put("form", ChatInit.getImusername());
				map.put("sendto", "");
				map.put("clienttype", "phone");
				map.put("type", "agent");
				// The "message" field carries the group's serverid, which the reply's first
				// comma-separated part must match.
				map.put("message", groupinfo.serverid);
				map.put("agentname", ChatInit.getNickname());
				map.put("msgContent", newName);
				String messagekey = UUID.randomUUID().toString();
				map.put("messagekey", messagekey);
				// Registering before sending ensures the reply for this messagekey has a receiver
				// even if it arrives at once.
				ChatManager.getInstance().geteBus().register(context, COMMAND_CHANGENAME, messagekey);
				sendSocket(map);
			}
		}
	}

	// 显示dailoog
	private void showDialog(String message) {
		// A new dialog is made only when none is showing, so repeated saves do not stack dialogs.
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			if (StringUtils.isNullOrEmpty(message)) {
				if (!isFinishing()) {
					mProcessDialog = Utils.showProcessDialog(context);
				}
			} else {
				if (!isFinishing()) {
					mProcessDialog = Utils.showProcessDialog(context, message);
				}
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
	 * 发送socket消息
	 */
	private void sendSocket(HashMap<String, String> map) {
		try {
			// On a send failure the progress dialog is closed and the user is told.
			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			cancelDialog();
			changeNameFailed();
		}
	}

	/**
	 * 取消dailog
	 */
	private void cancelDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}

	/**
	 * 群名称修改成功方法
	 */
	private void changeNameSuccessed() {
		// Saves the new name to the local database before returning it to the caller with
		// CHANGE_GROUPNAME_SUCCES.
		groupinfo.name = newName;
		ImDbManager db = new ImDbManager(context);
		db.updateGroupName(groupinfo);
		Intent intent = new Intent();
		intent.putExtra(INTENTNAME_GROUPNAME, newName);
		setResult(CHANGE_GROUPNAME_SUCCES, intent);
		finish();
	}

	/**
	 * 群名称修改失败方法
	 */
	private void changeNameFailed() {
		toast("群名称修改失败");
	}

	private void toast(String content) {
		if (!StringUtils.isNullOrEmpty(content)) {
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		editStart = et_changename.getSelectionStart();
		editEnd = et_changename.getSelectionEnd();
		// When the count from StringUtils.getCharCount on the latest text exceeds 20, one
		// character before the cursor is deleted. For example, with the cursor at 11 the range 10
		// to 11 is removed; then the text and cursor are set again.
		if (StringUtils.getCharCount(temp.toString()) > 20) {
			toast("群名称最多10个字");
			s.delete(editStart - 1, editEnd);
			int tempSelection = editStart;
			et_changename.setText(s);
			et_changename.setSelection(editEnd);
		}
	}

	/***
	 * 获得字符串长度，判断合法性
	 * 
	 * @param strParameter
	 *            中文一个占2位
	 * @param limitLength
	 *            长度
	 */
	public boolean validateStrByLength(String strParameter, int limitLength) {
		// Works on the bytes of the default charset. A non-negative byte adds 1, while a negative
		// byte adds 2 and skips the next byte. For example, "ab" gives 2, and two negative bytes
		// together give 2.
		int temp_int = 0;
		byte[] b = strParameter.getBytes();
		for (int i = 0; i < b.length; i++) {
			if (b[i] >= 0) {
				temp_int = temp_int + 1;
			} else {
				temp_int = temp_int + 2;
				i++;
			}
		}
		return temp_int <= limitLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	// 记录改变后的文本，供长度校验
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		temp = s;
	}

	/**
	 * 修改群名称，socket开始方法
	 */
	public void modifygroupStart(String message) {
		Log.e("aaaa", "start=====" + message);
		try {
			Chat chat = new Chat(message);
			// Replies with any other command are ignored, but the finally block still closes the
			// dialog.
			if (chat != null && chat.command != null && chat.command.equals("modifygroup_ret")) {
				// The reply message is "serverid,status". For example, "g42,1" with serverid "g42"
				// is a success, while "g42,0" or a different serverid is a failure.
				String[] parts = chat.message.split(",");
				UtilsLog.e("tt", "-----------" + chat.message);
				UtilsLog.e("tt", "-----------" + parts[0]);
				if (parts != null && parts.length >= 2 && parts[1].equals("1") && groupinfo.serverid.equals(parts[0])) {
					// The result goes through the handler, so changeNameSuccessed and
					// changeNameFailed run on the main thread, where the UI and the finish call
					// belong.
					Message msg = new Message();
					msg.what = HANDLER_CHANGENAMESUCCESSED;
					handler.sendMessage(msg);
				} else {
					UtilsLog.e("duoduo", "changeNameFailed");
					Message msg = new Message();
					msg.what = HANDLER_CHANGENAMEFAILED;
					handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "--------------" + e);
		}finally{
			// The dialog is closed whatever happens, including on a parse exception.
			cancelDialog();
		}

	}
	public static boolean contains(String str1, String str2) {
        // A null str1 gives false, so a null name never counts as containing a forbidden sequence.
        if (str1 != null && str1.contains(str2)) {
            return true;
        } else {
            return false;
        }
    }
	/**
	 * 修改群名称，socket结束方法
	 */
	public void modifygroupEnd(String message) {
		socketEnd(message);
		cancelDialog();
	}

	private void socketEnd(String message) {
		Log.e("aaaa", "end=====" + message);
	}

	/**
	 * Created with the no-argument constructor while the activity is being built, so it runs
	 * messages on the main thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_CHANGENAMESUCCESSED:
				changeNameSuccessed();
				break;
			case HANDLER_CHANGENAMEFAILED:
				changeNameFailed();
				break;
			}
		}
	};
}
