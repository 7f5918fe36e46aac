/*
 * Composes a notification with a subject and body and mass-sends it either to all recipients or to
 * a chosen set of organizations. Recipients come back from ChatContactsSelectorActivity through
 * onActivityResult, which records the choice in chooseType and accumulates organizations in list
 * and their names in receivers. The header's send button validates input and runs the getData
 * task, which calls ChatInterfacesManager.SendMassMessage off the main thread and hands the
 * outcome to mHandler after a one-second delay. On success the handler also posts a signed
 * sendNotification request to the chat server and closes the screen.
 */
package com.solvivo.chat.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.chat.comment.bean.ChatOrgArchInfo;
import com.solvivo.chat.comment.bean.ChatResult;
import com.solvivo.chat.manager.ChatInterfacesManager;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.calderel.telvivel.comment.ChatInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ChatNotifySendActivity extends BaseActivity {

	private EditText et_add_theme,et_add_content;
	private TextView tv_add_receiver,tv_send_length;
	private ImageView iv_add_receiver;
	private Dialog dialog;
	private View ll_header_right;
	/**
	 * "0" means no recipient chosen yet, "1" means all, "2" means the organizations held in list;
	 * sendNotify refuses to send while it is "0".
	 */
	private String chooseType="0";
	private String solvivoName;
	private List<ChatOrgArchInfo> list;
	/**
	 * Captured from the inputs in sendNotify and read later by the background task and by
	 * requestIm.
	 */
	private String title,content;
	private UserInfo userInfo;
	private final int SEND_SUCCESS=1;
	private final int SEND_FAILD=2;
	private final int BACK_FAILD=3;
	/**
	 * Runs on the main thread and dismisses the loading dialog before reporting any outcome. A
	 * success shows a toast, posts the IM notification and closes the screen; BACK_FAILD shows the
	 * server's ErrMsg.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(dialog!=null){
				dialog.dismiss();
			}
			switch (msg.what) {
			case SEND_SUCCESS:
				ToastUtils2.showToast(ChatNotifySendActivity.this, "发送成功");
				requestIm();
				finish();
				break;
			case SEND_FAILD:
				ToastUtils2.showToast(ChatNotifySendActivity.this, "服务器连接失败，请稍后重试");
				break;
			case BACK_FAILD:
				String errMsg = (String) msg.obj;
				ToastUtils2.showToast(ChatNotifySendActivity.this, errMsg);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
				// Shows the body's current character count, e.g. 12 after typing twelve
				// characters.
				tv_send_length.setText(""+et_add_content.getText().toString().length());
			}
		});
	}
	private void setListener() {
		/**
		 * 添加收件人
		 */
		iv_add_receiver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addReceiver();
			}
		});
		// The header's right-hand area, labelled by setRight1, acts as the send button.
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendNotify();
			}
		});
	}
	private void initView() {
		tv_send_length = (TextView)findViewById(R.id.tv_send_length);
		et_add_theme = (EditText)findViewById(R.id.et_add_theme);
		et_add_content = (EditText)findViewById(R.id.et_add_content);
		tv_add_receiver = (TextView)findViewById(R.id.tv_add_receiver);
		iv_add_receiver = (ImageView)findViewById(R.id.iv_add_receiver);
	}
	private void initData() {
		userInfo = AgentApp.getInstance().getUserInfo2();
		// This account name is passed to the recipient selector and to SendMassMessage.
		solvivoName = userInfo.soufunname;
		list=new ArrayList<ChatOrgArchInfo>();
	}
	/**
	 *	执行发送im操作
	 */
	private void requestIm() {
		// notifyMap repeats the request fields so getSign can build the signature from them; the
		// AjaxParams below carry the same values plus the sign.
		HashMap<String, String> notifyMap=new HashMap<String, String>();
		notifyMap.put("sendto", tv_add_receiver.getText().toString());
		notifyMap.put("title", title);
		notifyMap.put("message", content);
		notifyMap.put("command", "sendNotification");
		notifyMap.put("clientType", "home");
		notifyMap.put("version", LogUtils.version);
		notifyMap.put("im_username", "h:"+userInfo.soufunname);
		// msgContent is a JSON object with the sender's real name and logo URL; its UserTitle key
		// matches what ChatNotifyDetailActivity reads from msgContent.
		notifyMap.put("msgContent", "{\"UserTitle\":\""+userInfo.realname+"\",\"LogoUrl\":\""+userInfo.ebs_logo+"\"}");
		
		AjaxParams params = new AjaxParams();
		params.put("sendto", tv_add_receiver.getText().toString());
		params.put("title", title);
		params.put("message", content);
		params.put("command", "sendNotification");
		params.put("clientType", "home");
		params.put("version", LogUtils.version);
		params.put("im_username", "h:"+userInfo.soufunname);
		params.put("msgContent", "{\"UserTitle\":\""+userInfo.realname+"\",\"LogoUrl\":\""+userInfo.ebs_logo+"\"}");
		String sign = getSign(notifyMap);
		params.put("sign",sign );
		FinalHttp fh = new FinalHttp();
		// The base URL comes from the solvivo.server system property with a fixed fallback; the
		// callback overrides nothing, so the response is not examined.
		fh.post(System.getProperty("solvivo.server", "http://chat.example") + "/ClientInterface", params, new AjaxCallBack<String>() {
		});
	}

	/**
	 * 跳转到选择收件人、部门界面
	 */
	private void addReceiver() {
		Intent intent=new Intent(this, ChatContactsSelectorActivity.class);
		intent.putExtra("username", solvivoName);
		// Request code 0; the reply is handled in onActivityResult, which acts on any returned
		// data regardless of request or result code.
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			String type = data.getStringExtra("type");
			if(type!=null){
				// chooseType changes even if the chosen info turns out null below, so type "2" can
				// pair with an empty list.
				chooseType=type;
				if("1".equals(type)){
					// Choosing all discards any organizations picked earlier, so a later
					// organization pick starts a new list.
					tv_add_receiver.setText("全部");
					receivers=new StringBuilder("");
					list.clear();
				}
				if("2".equals(type)){
					ChatOrgArchInfo chatOAInfo=(ChatOrgArchInfo) data.getSerializableExtra("chooseInfo");
					if(chatOAInfo!=null){
						// Names are joined with commas, and an organization already in list, as
						// judged by ChatOrgArchInfo.equals, is not added again. Example: picking
						// A, then B, then A yields "A,B".
						if(list.size()==0){
							receivers.append(chatOAInfo.OrgName);
							list.add(chatOAInfo);
						}else{
							if(!list.contains(chatOAInfo)){
								receivers.append(","+chatOAInfo.OrgName);
								list.add(chatOAInfo);
							}
						}
						tv_add_receiver.setText(receivers.toString());
						
					}else{
						ToastUtils2.showToast(this, "未获取到数据");
					}
					
				}
			}
			
		}
		
	}
	/**
	 * 发送通知
	 */
	protected void sendNotify() {
		// Checks run in order: recipient, then both fields, then subject, then body, so at most
		// one toast appears per press.
		if("0".equals(chooseType)){
			ToastUtils2.showToast(this, "请选择收件人");
		}else{
			title = et_add_theme.getText().toString();
			content=et_add_content.getText().toString();
			if(TextUtils.isEmpty(title)&&TextUtils.isEmpty(content)){
				ToastUtils2.showToast(this, "请添加主题和内容");
			}else if(TextUtils.isEmpty(title)){
				ToastUtils2.showToast(this, "请添加主题");
			}else if(TextUtils.isEmpty(content)){
				ToastUtils2.showToast(this, "请添加内容");
			}else{
				postNotify();
			}
		}
	}
	private void postNotify() {
		getData getdata=new getData();
		getdata.execute(new Void[0]);
	}
	
	/**
	 * Comma-joined names of the chosen organizations, shown in tv_add_receiver; reset to empty
	 * when all is chosen.
	 */
	StringBuilder receivers=new StringBuilder("");
	class getData extends AsyncTask<Void, Void, ChatResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in a field so mHandler can dismiss it after the result arrives.
			dialog=ToastUtils2.showLoadingDialog(mContext, "正在发送...");
		}

		@Override
		protected ChatResult doInBackground(Void... params) {
			String orgList=null;
			// An empty orgList stands for all recipients; for type "2" it is the list encoded by
			// getOrgList, which is null when no organization was added.
			if("1".equals(chooseType)){
				orgList="";
			}else if("2".equals(chooseType)){
				orgList=getOrgList(list);
			}
			ChatResult chatResult = ChatInterfacesManager.SendMassMessage(solvivoName,title,content,orgList);
			return chatResult;
		}
		@Override
		protected void onPostExecute(ChatResult result) {
			super.onPostExecute(result);
			Message msg=Message.obtain();
			// A null result is treated as a connection failure; a result whose IsSuccess is not
			// "1" carries its ErrMsg to the toast.
			if (result!=null) {
				if("1".equals(result.IsSuccess)){
					msg.what=SEND_SUCCESS;
				}else{
					msg.what = BACK_FAILD;
					msg.obj = result.ErrMsg;
				}
			}else{
				msg.what = SEND_FAILD;
			}
			// Delivered one second later, so the loading dialog stays visible for at least that
			// long after the request ends.
			mHandler.sendMessageDelayed(msg, 1000);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
		}
	}
	
	
	/**
	 * Encodes each organization as OrgId,OrgType and joins them with |, then cuts the trailing |.
	 * Two entries (5,A) and (7,B) give "5,A|7,B"; a null or empty list gives null.
	 */
	private String getOrgList(List<ChatOrgArchInfo> list) {
		String orgList=null;
		if(list != null && list.size()>0){
			StringBuffer sb = new StringBuffer();
			for(ChatOrgArchInfo info:list){
				sb.append(info.OrgId);
				sb.append(",");
				sb.append(info.OrgType);
				sb.append("|");
			}
			orgList=sb.toString().substring(0, sb.length()-1);
		}
		return orgList;
	}
	/**
	 * Concatenates key=value pairs for seven fields in alphabetical key order with no separators,
	 * appends ChatInit.publickey and a fixed suffix, and passes the whole string to
	 * StringUtils.getSignature. A missing map value appears as the text null.
	 */
	private static String getSign(Map<String, String> map){
		String s="clientType="+map.get("clientType");
		String s1="command="+map.get("command");
		String s2="message="+map.get("message");
		String s3="msgContent="+map.get("msgContent");
		String s4="sendto="+map.get("sendto");
		String s5="title="+map.get("title");
		String s6="version="+map.get("version");
		String s7=ChatInit.publickey+"SIGN_KEY_PLACEHOLDER";
		String sign=StringUtils.getSignature(s+s1+s2+s3+s4+s5+s6+s7);
		return sign;
	}
}
