/*
 * Lets the user compose a notification and send it either to everyone or to chosen organisations.
 * Recipients come back from ChatContactsSelectorActivity through onActivityResult, which sets
 * chooseType and adds to list and receivers. sendNotify checks the subject and content, then
 * getData sends them with ChatInterfacesManager.SendMassMessage on a background thread. The result
 * reaches mHandler one second later; the handler dismisses the progress dialog and, on success,
 * calls requestIm to post a signed copy to the chat server before finishing.
 */
package com.telvivel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.ZXBBaseActivity;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.solvivo.home.R;
import com.telvivel.entity.ChatOrgArchInfo;
import com.telvivel.entity.ChatResult;
import com.telvivel.manager.ChatInterfacesManager;
import com.calderel.telvivel.comment.ChatInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 *@Description 类描述：发送通知
 */
public class ChatNotifySendActivity extends ZXBBaseActivity {
	
	private TextView tv_add_receiver;
	private ImageView iv_add_receiver;
	/**
	 * "0" means no recipient chosen yet, "1" means all, and "2" means organisations picked one at
	 * a time; sendNotify refuses to send while it is "0".
	 */
	private String chooseType = "0";
	private String solvivoName;

	private EditText et_add_theme;
	private EditText et_add_content;
	private TextView tv_send_length;
	private Userinfo userInfo;
	

	/**
	 * Chosen organisations, kept in step with the names in receivers; choosing "all" empties it.
	 */
	private List<ChatOrgArchInfo> list;

	/**
	 * Captured in sendNotify and read later by getData and requestIm.
	 */
	private String title;
	private String content;

	private Dialog dialog;
	private View ll_header_right;
	/**
	 * Message codes that getData posts to mHandler.
	 */
	private final int SEND_SUCCESS = 1;
	private final int SEND_FAILD = 2;
	private final int BACK_FAILD = 3;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xff0875e7);
		}

		setView(R.layout.im_notify_send);
		setLeft1("返回");
		setTitle("通知");
		setRight1("发送");
		
		initView();
		initData();
		setListener();
		et_add_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the content's character count after each edit.
				tv_send_length.setText(et_add_content.getText().toString().length()+"");
			}
			
		});

	}


	private void setListener() {
		iv_add_receiver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addReceiver();
			}
		});

		// The header's right button, labelled "发送", triggers sending.
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendNotify();
			}
		});

	}


	private void initView() {
		tv_send_length = (TextView) findViewById(R.id.tv_send_length);
		
		et_add_theme = (EditText) findViewById(R.id.et_add_theme);
		et_add_content = (EditText) findViewById(R.id.et_add_content);
		
		tv_add_receiver = (TextView) findViewById(R.id.tv_add_receiver);
		iv_add_receiver = (ImageView) findViewById(R.id.iv_add_receiver);
	}

	private void initData() {
		userInfo = SolviVoApplication.getSelf().getUserInfo();
		solvivoName = userInfo.PassportUserName;

		list = new ArrayList<ChatOrgArchInfo>();
	}

	/**
	 * 发送成功后，再向聊天服务器发送一条签名的通知消息
	 */
	private void requestIm() {
		// paramMap is used only to compute the sign, while params carries the request; both must
		// hold the same values so the sign covers what is actually sent.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sendto", tv_add_receiver.getText().toString());
		paramMap.put("title", title);
		paramMap.put("message", content);
		paramMap.put("command", "sendNotification");
		paramMap.put("clientType", "home");
		paramMap.put("version", UtilsLog.version);
		paramMap.put("im_username", "h:" + userInfo.PassportUserName);
		// UserTitle here is the field ChatNotifyDetailActivity later shows as the sender.
		paramMap.put("msgContent", "{\"UserTitle\":\"" + userInfo.PassportUserName + "\",\"LogoUrl\":\""
				+ userInfo.PassportAvartar + "\"}");

		AjaxParams  params   = new AjaxParams();
		params.put("sendto", tv_add_receiver.getText().toString());
		params.put("title", title);
		params.put("message", content);
		params.put("command", "sendNotification");
		params.put("clientType", "home");
		params.put("version", UtilsLog.version);
		params.put("im_username", "h:" + userInfo.PassportUserName);
		params.put("msgContent", "{\"UserTitle\":\"" + userInfo.PassportUserName + "\",\"LogoUrl\":\""
				+ userInfo.PassportAvartar + "\"}");

		String sign = getSign(paramMap);
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		// The base address comes from the "solvivo.server" system property, with a fallback; the
		// callback is empty, so the response is ignored.
		fh.post(System.getProperty("solvivo.server", "http://chat-api.example") + "/ClientInterface", params, new AjaxCallBack<String>() {
		});
	}

	/**
	 * 添加收件人
	 */
	private void addReceiver() {
		Intent intent = new Intent(ChatNotifySendActivity.this, ChatContactsSelectorActivity.class);
		intent.putExtra("username", solvivoName);
		
		// onActivityResult does not check the request or result code, only whether data is null.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		String type = data.getStringExtra("type");
		if (type != null) {
			chooseType = type;
			// Choosing "all" drops every organisation picked so far.
			if ("1".equals(type)) {
				tv_add_receiver.setText("全部");
				receivers = new StringBuilder("");
				list.clear();
			}
			if ("2".equals(type)) {
                ChatOrgArchInfo chatOAInfo = (ChatOrgArchInfo) data.getSerializableExtra("chooseInfo");
                if (chatOAInfo != null) {
                    // The first organisation is added without a comma and later ones with one; a
                    // repeat found by list.contains is skipped, so picking A, B and then A shows
                    // "A,B".
                    if (list.size() == 0) {
                    	receivers.append(chatOAInfo.OrgName);
                        list.add(chatOAInfo);
                    } else if (!list.contains(chatOAInfo)) {
                        receivers.append("," + chatOAInfo.OrgName);
                        list.add(chatOAInfo);
                    }
                    tv_add_receiver.setText(receivers.toString());
                }else {
                	Utils.toast(this, "未获取到数据");
                }
			}
		}
		
	}
	
	
	
	protected void sendNotify() {
		if ("0".equals(chooseType)) {
			Utils.toast(this, "请选择收件人");
		} else {
			title = et_add_theme.getText().toString();
			content = et_add_content.getText().toString();
			// Both fields empty gives one combined prompt; otherwise the missing field is named,
			// and only both filled leads to postNotify.
			if (!TextUtils.isEmpty(title)||!TextUtils.isEmpty(content)) {
				if (TextUtils.isEmpty(title)) {
					Utils.toast(this, "请添加主题");
				}else if (TextUtils.isEmpty(content)) {
					Utils.toast(this, "请添加内容");
				}else {
					postNotify();
				}
			}else {
				Utils.toast(this, "请添加主题和内容");
			}
		}
	}


	/**
	 * 上传发送通知
	 */
	class getData extends AsyncTask<Void, Void, ChatResult>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在发送...");
		}
		
		@Override
		protected ChatResult doInBackground(Void... params) {
			// "all" sends an empty list and "2" sends the joined organisations; any other type
			// leaves it null, which sendNotify prevents by refusing "0".
			String orgList = null;
			if ("1".equals(chooseType)) {
				orgList = "";
			}else if ("2".equals(chooseType)) {
				orgList = getOrgList(list);
			}
			
			ChatResult chatResult = ChatInterfacesManager.SendMassMessage(//
					solvivoName, title, content, orgList);
			return chatResult;
		}
		
		@Override
		protected void onPostExecute(ChatResult result) {
			super.onPostExecute(result);
			Message msg = Message.obtain();
			
			if (result!=null) {
				if ("1".equals(result.IsSuccess)) {
					msg.what = SEND_SUCCESS;
				}else {
					msg.what = BACK_FAILD;
					msg.obj = result.ErrMsg;
				}
			}else {
				msg.what = SEND_FAILD;
			}
			// The one-second delay keeps the progress dialog on screen until the handler dismisses
			// it.
			mHandler.sendMessageDelayed(msg,1000);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
	
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every outcome before the message is shown.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case SEND_SUCCESS:
				Utils.toast(ChatNotifySendActivity.this, "发送成功");
				// requestIm only starts its post and does not wait for it, so the activity
				// finishes straight away.
				requestIm();
				ChatNotifySendActivity.this.finish();
				break;

			case SEND_FAILD:
				Utils.toast(ChatNotifySendActivity.this, "服务器连接失败，请稍后重试");
				break;
				
				
			case BACK_FAILD:
				// For BACK_FAILD the server's ErrMsg is shown as the message.
				String obj = (String) msg.obj;
				Utils.toast(ChatNotifySendActivity.this, obj);
				break;

			default:
				break;
			}
		}
	};
	
	
	
	private void postNotify(){
		getData getdata = new getData();
		getdata.execute();
	}

	/**
	 * The sign is the MD5 of key=value pairs in a fixed alphabetical key order, joined without
	 * separators and followed by ChatInit.publickey and a fixed suffix; a missing key adds the
	 * text "null".
	 */
	private static String getSign(Map<String, String> paramsMaps) {
		String string = "clientType=" + paramsMaps.get("clientType");
		String string2 = "command=" + paramsMaps.get("command");
		String string3 = "message=" + paramsMaps.get("message");
		String string4 = "msgContent=" + paramsMaps.get("msgContent");
		String string5 = "sendto=" + paramsMaps.get("sendto");
		String string6 = "title=" + paramsMaps.get("title");
		String string7 = "version=" + paramsMaps.get("version");
		String string8 = ChatInit.publickey + "SIGN_SALT_PLACEHOLDER";
		String sign = StringUtils.getMD5Str(string + string2 + string3 + string4 + string5 + string6 + string7 + string8);
		return sign;
	}
	

	/**
	 * Comma-separated organisation names shown as recipients; onActivityResult appends to it and
	 * resets it when "all" is chosen.
	 */
	StringBuilder receivers = new StringBuilder("");
	
	
	/**
	 * Joins OrgId and OrgType with "," and pairs with "|", then drops the trailing "|"; orgs
	 * (10,1) and (20,2) give "10,1|20,2", and a null or empty list gives null.
	 */
	private String getOrgList(List<ChatOrgArchInfo> list) {
		String orgList = null;
		if (list!=null && list.size()>0) {
			StringBuffer sb = new StringBuffer();
			for (ChatOrgArchInfo info : list) {
				sb.append(info.OrgId);
				sb.append(",");
				sb.append(info.OrgType);
				sb.append("|");
			}
			orgList = sb.toString().substring(0, sb.length()-1);
		}
		return orgList;
	}
}
