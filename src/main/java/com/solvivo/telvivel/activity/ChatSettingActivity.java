/*
 * Shows a chat-settings screen for one chat partner. It reads the partner's name, avatar URL and
 * group member from the launching Intent, and it picks a username from "agentName" or else
 * "formwhere". It loads the local contact through ImDbManager, then fetches the remote profile in
 * an AsyncTask and fills in the name and avatar on the UI thread. onCreate must keep its order:
 * initDatas reads the extras, fillDatas needs db and username, and registerListener needs the
 * views. Clicks open the partner's detail, add-member or chat-history screens.
 */
package com.solvivo.telvivel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.home.R;
import com.solvivo.telvivel.entity.ImChatGroupMember;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.utils.StringUtils;

public class ChatSettingActivity extends BaseActivity  implements View.OnClickListener{
	private RelativeLayout chatMessageRL;
	private LinearLayout ll_header_left;
	private ImageView iv_headlogo,iv_addlogo;
	
	private String imageUrl;
	private ImDbManager db;
	private TextView tv_name;
	private ImContact imContactInfo;
	/**
	 * Key for the local lookup and the remote fetch; it stays null when neither the agentName nor
	 * the formwhere extra is set, and then no lookup or task runs.
	 */
	private String username;
	private String sendtowhere;
	private String formwhere;
	
	String name ;
	String onLine;
	String form;
	/**
	 * Stays empty until a profile with an agentname is shown; onClick forwards it only when it is
	 * non-empty.
	 */
	private String nickname="";
	String group_name;
	private ImChatGroupMember member;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.telvivel_activity_chat_setting);
		setLeft("返回");
		setTitle("聊天设置");
		setRight1("");
		getIntents();
		initViews();
		initDatas();
		fillDatas();
		registerListener();
	}
	
	private void getIntents() {
		imageUrl = getIntent().getStringExtra("photourl");
		name = getIntent().getStringExtra("agentName");
		onLine = getIntent().getStringExtra("onLine");
		form = getIntent().getStringExtra("form");
		formwhere=getIntent().getStringExtra("formwhere");
		sendtowhere=getIntent().getStringExtra("sendtowhere");
		group_name=getIntent().getStringExtra("group_name");
		member=(ImChatGroupMember) getIntent().getSerializableExtra("member");
    }

	private void initViews() {
		chatMessageRL=(RelativeLayout) findViewById(R.id.chat_group_chat_message_rl);
		ll_header_left=(LinearLayout) findViewById(R.id.ll_header_left);
		iv_headlogo=(ImageView) findViewById(R.id.iv_headlogo);
		iv_addlogo=(ImageView) findViewById(R.id.iv_addlogo);
		tv_name=(TextView) findViewById(R.id.tv_name);
	}
	/**
	 * agentName takes priority over formwhere, while db is created in every case.
	 */
	private void initDatas() {
		if (!StringUtils.isNullOrEmpty(name)) {
		  	username=name;
		}else if(!StringUtils.isNullOrEmpty(formwhere)){
			username=formwhere;
		}
		db=new ImDbManager(this);
	}

	private void fillDatas() {
		if (!StringUtils.isNullOrEmpty(username)) {
			// The local contact is read on the UI thread before the task starts, so the background
			// fetch can copy its imusername and username, and onPostExecute can check its name.
			imContactInfo = db.getContact(username);
			GetData getdata=new GetData();
			getdata.execute();
		}
		
	
		
	}
	class GetData extends AsyncTask<Void, Void, ImContact>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ImContact doInBackground(Void... params) {
			// Runs off the UI thread; the cleaned username goes to the remote lookup, which
			// returns null on any failure.
			return getInfoFromHtmlByUsername(StringUtils.deleteMH(username));
		}
		@Override
		protected void onPostExecute(ImContact result) {
			super.onPostExecute(result);
			// Nothing is shown when the fetch failed and the local contact has no name either.
			if (result==null&&StringUtils.isNullOrEmpty(imContactInfo.name)) {
				
			}else{
				// A remote result replaces the local contact only when it carries a SolvivoName;
				// otherwise the local contact is shown unchanged.
				if (result!=null&&(result==null||!StringUtils.isNullOrEmpty(result.SolvivoName))) {
					imContactInfo=result;
					if(imContactInfo != null && !StringUtils.isNullOrEmpty(imContactInfo.agentname)){
						// A stored remark name wins over the remote agentname in this branch only;
						// the local-contact branch below shows the agentname without checking
						// remarks.
						String remarksName=db.getRemarkname(username);
						if (!StringUtils.isNullOrEmpty(remarksName)) {
							tv_name.setText(remarksName);
						}else{
							tv_name.setText(getNickname(imContactInfo.agentname));
						}
						nickname=imContactInfo.agentname;
					}else{
						tv_name.setText(getNickname(username));
					}
					// Avatar source order is the Intent's photourl, then the contact's LogoUrl,
					// then the group member's LogoUrl; with none of these, the layout's own image
					// stays.
					if (!StringUtils.isNullOrEmpty(imageUrl)) {
						ImageUtils.setImage(imageUrl, R.drawable.telvivel_user_avater_default, iv_headlogo);
					}else if(imContactInfo != null && !StringUtils.isNullOrEmpty(imContactInfo.LogoUrl)){
						ImageUtils.setImage(imContactInfo.LogoUrl, R.drawable.telvivel_user_avater_default, iv_headlogo);
					}else if (member != null && !StringUtils.isNullOrEmpty(member.LogoUrl)) {
						ImageUtils.setImage(member.LogoUrl, R.drawable.telvivel_user_avater_default, iv_headlogo);
					}
				}else{
					if(imContactInfo != null && !StringUtils.isNullOrEmpty(imContactInfo.agentname)){
						tv_name.setText(getNickname(imContactInfo.agentname));
						nickname=imContactInfo.agentname;
					}else{
						tv_name.setText(getNickname(username));
					}
					if (!StringUtils.isNullOrEmpty(imageUrl)) {
						ImageUtils.setImage(imageUrl, R.drawable.telvivel_user_avater_default, iv_headlogo);
					}else if (imContactInfo!=null&&!StringUtils.isNullOrEmpty(imContactInfo.LogoUrl)) {
						ImageUtils.setImage(imContactInfo.LogoUrl, R.drawable.telvivel_user_avater_default, iv_headlogo);
					}else if (member != null &&!StringUtils.isNullOrEmpty(member.LogoUrl)) {
						ImageUtils.setImage(member.LogoUrl, R.drawable.telvivel_user_avater_default, iv_headlogo);
					}
				}
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	/**
	 * Only the text after the last colon is queried, so "a:b:c" asks for "c". Any exception while
	 * copying fields, such as missing data or no local contact, makes it return null, and
	 * onPostExecute treats that as a failed fetch.
	 */
	private ImContact getInfoFromHtmlByUsername(String agentName) {
		String[] strs = agentName.split(":");
		ChatUserInfo info = ChatInterfaceManager.getUserInfo(strs[strs.length - 1]);
		try {
			ImContact contact = new ImContact();
			contact.agentname=info.getData().TrueName;
			contact.SolvivoId=info.getData().SolvivoId;
			contact.SolvivoName=info.getData().SolvivoName;
			contact.LogoUrl=info.getData().LogoUrl;
			contact.CityName=info.getData().CityName;
			contact.OrgName=info.getData().OrgName;
			contact.Phone=info.getData().Phone;
			String nickname=info.getData().TrueName;
			contact.TrueName=nickname;
			if (StringUtils.isNullOrEmpty(nickname)) {
				contact.nickname=info.getData().SolvivoName;
			}else{
				contact.nickname=nickname;
			}
			contact.Introduction=info.getData().Introduction;
			if (info!=null) {
				contact.imusername=imContactInfo.imusername;
			}
			// When the local contact has no imusername, the full agentName argument is used, not
			// just its last segment.
			if (StringUtils.isNullOrEmpty(contact.imusername)) {
				contact.imusername=agentName;
			}
			contact.username=imContactInfo.username;
			return contact;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	private void registerListener() {
		chatMessageRL.setOnClickListener(this);
		ll_header_left.setOnClickListener(this);
		iv_addlogo.setOnClickListener(this);
		iv_headlogo.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_left:
			this.finish();
			break;
		// Both the "name" and "username" extras carry the resolved username; "agentName" prefers
		// the original agentName extra.
		case R.id.iv_headlogo:
			Intent intent2 = new Intent();
			intent2.setClass(this, ChatUserDetailAgentActivity.class);
			if (member!=null) {
				intent2.putExtra("member", member);
			}
			if(!"".equals(nickname)){
				intent2.putExtra("nickname", nickname);
			}
			intent2.putExtra("name", username);
			intent2.putExtra("username", username);
			if(StringUtils.isNullOrEmpty(name)){
				intent2.putExtra("agentName", username);
			}else{
				intent2.putExtra("agentName", name);
			}
			startActivity(intent2);
			break;
		case R.id.iv_addlogo:
			Intent intent = new Intent();
			intent.setClass(this, ChatGroupMemberAddActivity.class);
			intent.putExtra("username", username);
			startActivity(intent);
			break;
		case R.id.chat_group_chat_message_rl:
			// Passes the formwhere and sendtowhere extras through unchanged, so either may be
			// null.
			Intent chat_histoty_intent = new Intent(this, ChatMessagesActivity.class);
			chat_histoty_intent.putExtra("from", formwhere);
			chat_histoty_intent.putExtra("sendto", sendtowhere);
			chat_histoty_intent.putExtra("chat_type", "chat_single");
			startActivity(chat_histoty_intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Keeps the text after the first colon, so "x:y:z" gives "y:z". Without a colon, indexOf
	 * returns -1 and substring(0) keeps the whole string. For a null argument, the exception is
	 * swallowed and null is returned.
	 */
	private String getNickname(String name) {
		try {
			int i=name.indexOf(":");
			name=name.substring(i+1, name.length());
		} catch (Exception e) {}
		return name;
	}
}
