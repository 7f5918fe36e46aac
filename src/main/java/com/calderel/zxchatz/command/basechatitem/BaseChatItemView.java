/*
 * Base view for one row of a chat message list, hosted inside a ChatActivity. Subclasses inflate
 * their own layout and call initCommenView to bind the shared widgets (avatar, nickname, time,
 * failure icon, progress bar), then initCommenData to fill them for one message. The message's
 * falg value drives the failure and sending indicators, and the failure icon's listener resends
 * through the activity and refreshes its list. Avatar taps open a user-detail screen, and
 * showPopWindow and transmit give subclasses a long-press action menu and a forward action.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.activity.ChatTransmitActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.IMProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BaseChatItemView extends LinearLayout {
	protected Context context;
	protected LayoutInflater inflater;
	protected ImageView iv_left_icon;// 左头像
	protected ImageView iv_fail;// 发送失败提示
	protected TextView tv_nickname;// 昵称
	protected TextView tv_sendtime;// 信息发送时间
	protected IMProgressBar pb_sending;
	protected LinearLayout ll_for_icon;// 头像下方的布局用一个，让头像点击区域大点
	protected View pop_text_action;// 长按文本消息的弹出框
	protected ChatActivity chatActivity;

	/**
	 * Read once per row from the chat configuration when the view is built; avatar taps launch
	 * this activity class.
	 */
	Class<?> chatUserDetailAgentActivity=ChatManager.getInstance().getChatConfigs().getChatUserDetailActivity();
	
	public BaseChatItemView(Context context) {
		super(context);
		this.context = context;
		// The hosting context must be a ChatActivity, or this cast throws ClassCastException; the
		// rows call back into its list, adapter and input box.
		chatActivity = (ChatActivity) context;
		
		inflater = LayoutInflater.from(context);
		
	}

	protected LayoutInflater getLayoutInflater() {
		return inflater;
	}
	public abstract void initView() ;
	public abstract void initData(TelviVel chat, int position, List<TelviVel> mValues);
	
	/**
	 * Must run after the subclass has inflated a layout with these ids and before initCommenData;
	 * pb_sending may be missing, so later code checks it for null.
	 */
	protected void initCommenView(){

		iv_left_icon = (ImageView) findViewById(R.id.iv_left_icon);
		ll_for_icon = (LinearLayout) findViewById(R.id.ll_for_icon);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
		iv_fail = (ImageView) findViewById(R.id.iv_fail);
		pb_sending = (IMProgressBar) findViewById(R.id.pb_sending);
	}

	protected void initCommenData(final TelviVel chat,int position,List<TelviVel>mValues,boolean isLeft){

		leftIconClick(chat);
	
		
		setIconNickname(chat);
		dealMessageTime(position, chat, mValues);
		
		// falg "2" marks a failed send; "1" and "2" both end the sending state, and any other
		// value, including empty, keeps the progress bar visible.
		if ("2".equals(chat.falg)) {
			iv_fail.setVisibility(View.VISIBLE);
			iv_fail.setOnClickListener(new listenerFailed(iv_fail,position, chat));
		} else {
			iv_fail.setVisibility(View.GONE);
		}
		
		if(pb_sending!=null){
			
			if("1".equals(chat.falg) ||"2".equals(chat.falg)){
				pb_sending.setVisibility(View.GONE);
			}else{
				pb_sending.setVisibility(View.VISIBLE);
			}
		}
	
	}
	/**
	 * 信息发出前 失败的重新发
	 * 
	 */
	public class listenerFailed implements View.OnClickListener {
		private ImageView iv_fail;
		private int position;
		private TelviVel c;

		public listenerFailed(ImageView iv_fail, int position, TelviVel c) {
			this.iv_fail = iv_fail;
			this.position = position;
			this.c = c;
		}

		/**
		 * The icon is hidden first and shown again only if there is no network; media retries only
		 * reset falg in the database, while other messages are resent directly through the
		 * activity.
		 */
		@Override
		public void onClick(View v) {
			iv_fail.setVisibility(View.GONE);
			if(isSend()){
				c.falg="0";
				if("img".equals(c.command)){
					TelviVelUtils.showToast(context, "重新发送图片");
					c.falg="";
					ChatManager.getInstance().getChatDbManager().updateColum(c.messagekey, "falg", c.falg,1);
				}else if("video".equals(c.command)){
					TelviVelUtils.showToast(context, "重新发送视频");
					c.falg="";
					ChatManager.getInstance().getChatDbManager().updateColum(c.messagekey, "falg", c.falg,1);
				}else if("voice".equals(c.command)){
					TelviVelUtils.showToast(context, "重新发送语音");
					c.falg="0";
					// A voice retry clears the stored message text along with resetting falg to
					// "0".
					c.message="";
					ChatManager.getInstance().getChatDbManager().updateColum(c.messagekey, "falg", c.falg,1);
					ChatManager.getInstance().getChatDbManager().updateColum(c.messagekey, "message", c.message,1);
				}else{
					TelviVelUtils.showToast(context, "重新发送");
					ChatManager.getInstance().getChatDbManager().upddateSendState(c.messagekey, "0");
					c.agentname=ChatInit.getNickname();
					chatActivity.sendMessage(c, position);
				}
				// Writes the changed message back into the activity's list at the same position so
				// the adapter redraws the row's new state.
				chatActivity.list.set(position, c);
				chatActivity.getChatMsgViewAdapter().update(chatActivity.list);
			}else{
				iv_fail.setVisibility(View.VISIBLE);
			}
		}

		// 判断是否发送
		public boolean isSend() {
			boolean isSend = false;
			try {
				if (TelviVelUtils.isNetConn(context)) {
					isSend = true;
				} else {
					TelviVelUtils.showToast(context, "尚未连接网络，请确认网络连接");
				}
			} catch (Exception e) {
			}
			return isSend;
		}
	}
	/** 设置昵称以及头像 */
	private void setIconNickname(TelviVel c) {

		boolean isComMsg = true;
		// isComMsg 0 selects this device's own photo from ChatInit; any other value looks up the
		// other party's photo through ImDbManager.
		if (c.isComMsg==0) {
			isComMsg = true;
		} else {
			isComMsg = false;
		}
		// 对方头像
		String s_ownerphoto=new ImDbManager(context).getphotourlforchat(c);
		// 收到的消息
		if (!isComMsg) {
			TelviVelUtils.showAvatar(context, s_ownerphoto, R.drawable.telvivel_newicon_avatar_default, iv_left_icon);

		} else {// 手机端发出的消息
			TelviVelUtils.showAvatar(context, ChatInit.getPhoto(), R.drawable.telvivel_newicon_avatar_default, iv_left_icon);

		}

		/** 设置昵称 */
		if (Tools.isGroupChat(c)) {
			if (Integer.valueOf(1).equals(c.isComMsg)) {
				// In group chats, messages with isComMsg 1 show the sender name with deleteMH
				// applied; the name can be empty when that sender has left the group.
				String s = Tools.getNickName(c, context);// 仅群聊有可能为空 表示对方退群
				tv_nickname.setText(TelviVelStringUtils.deleteMH(s));
			} else {// 自己发出的消息
					// 设置昵称 取自己的昵称 分三个步骤
					// 1.查看shareperfence 群昵称有吗
				if (!TelviVelStringUtils.isNullOrEmpty(Tools.getGroupCardName(c.houseid, context))) {
					String cardName = Tools.getGroupCardName(c.houseid, context);
					tv_nickname.setText(cardName);
				} else if (!TelviVelStringUtils.isNullOrEmpty(ChatInit.getNickname())) {
					tv_nickname.setText(TelviVelStringUtils.deleteMH(ChatInit.getNickname()));
				} else if (!TelviVelStringUtils.isNullOrEmpty(ChatInit.getImusername())) {
					tv_nickname.setText(TelviVelStringUtils.deleteMH(ChatInit.getImusername()));
				}
			}
		} else {
			// Only group chats show nicknames.
			tv_nickname.setVisibility(View.GONE);
		}
	}
	/** 处理消息时间 **/
	private void dealMessageTime(int position,TelviVel c,List<TelviVel>mValues) {
		tv_sendtime.setText(Tools.getDate(c.messagetime));
		// The first row always shows its time; later rows show it only when more than a minute has
		// passed since the previous row.
		if (position == 0) {
			tv_sendtime.setVisibility(View.VISIBLE);
		} else {
			int index = position - 1;
			// The previous item, including the one at position 0, is compared as the predecessor.
			if (index >= 0 && index < mValues.size()) {
				TelviVel msgc = mValues.get(index);
				if (msgc != null) {
					SimpleDateFormat df = null;
					df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dt = new Date(System.currentTimeMillis());
					String previousTime = msgc.messagetime;
					Date d = new Date(System.currentTimeMillis());
					String currentTime = c.messagetime;
					// If parsing fails, the date that failed keeps its current-time default.
					try {
						dt = df.parse(previousTime);// 上一条
						d = df.parse(currentTime);// 当前
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long t = Math.abs(dt.getTime() - d.getTime());
					// Within one minute of the previous message (60000 ms, e.g. 10:00:00 then
					// 10:00:45) the time label is hidden; otherwise it is shown.
					if (t <= 60000) {
						tv_sendtime.setVisibility(View.GONE);
					} else {
						tv_sendtime.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private void leftIconClick(final TelviVel c) {
		/** 点击头像，跳转到用户详情 */
		iv_left_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Outside a group, isComMsg 1 opens the other party's details and isComMsg 0 opens
				// this user's own; in a group, the later block overrides both with the sender's
				// details.
				if (TelviVelStringUtils.isNullOrEmpty(chatActivity.group_id) && "1".equals(c.isComMsg + "")) {
					intent.setClass(context, chatUserDetailAgentActivity);
					intent.putExtra("agentName", c.form);
					intent.putExtra("onLine", chatActivity.onLine);
					intent.putExtra("form", c.form);
					intent.putExtra("group_name", chatActivity.group_name);
				}
				if (TelviVelStringUtils.isNullOrEmpty(chatActivity.group_id) && "0".equals(c.isComMsg + "")) {
					intent.setClass(context, chatUserDetailAgentActivity);
					intent.putExtra("agentName", ChatInit.getImusername());
				}

				if (!TelviVelStringUtils.isNullOrEmpty(chatActivity.group_id)) {
					// 群聊跳转联系人主页
					
					intent.setClass(context, chatUserDetailAgentActivity);
					intent.putExtra("agentName", c.form);
					intent.putExtra("form", c.form);
					intent.putExtra("group_name", "我的好友");
				}
				// Stops any playing voice message before leaving the chat screen, and clears the
				// decoder so it is not reused.
				if (chatActivity.voiceDecoder != null) {// 释放语音资源
					chatActivity.voiceDecoder.stopPlay();
					chatActivity.voiceDecoder = null;
				}
				context.startActivity(intent);
			}
		});
		/** 群聊长按头像 @对方 */
		if (Tools.isGroupChat(c) && "1".equals(c.isComMsg + "")) {
			iv_left_icon.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!TelviVelStringUtils.isNullOrEmpty(chatActivity.group_id) && !TelviVelStringUtils.isNullOrEmpty(c.tousername)) {
						// @
						if (c.nickname != null) {
							// Appends "@nickname" to the input box and records the user name in
							// remindName so the activity can send it as a mention.
							chatActivity.et_keywored.append("@" + c.nickname);

							// 记录下来

							chatActivity.remindName.add(c.tousername);
							chatActivity.et_keywored.setFocusableInTouchMode(true);
							TelviVelUtils.showKeyBoardLater(context, chatActivity.et_keywored);
						}
					}
					return true;
				}
			});
		}
	}
	
	
	
	/** 消息的点击弹出框的点击事件回调接口 */
	public interface MessagePopupWindowListener {
		void onItemClick(String message);
	}
	
	
	
	/**
	 * Builds one clickable row per string, and a tapped row closes the popup before passing its
	 * text to the listener.
	 */
	public void  showPopWindow(String[] strings,boolean isLeft,MessagePopupWindowListener listener){
		View pop = LayoutInflater.from(context).inflate(R.layout.telvivel_message_popwindow, null);
		LinearLayout ll_pop=(LinearLayout) pop.findViewById(R.id.ll_pop);
		final PopupWindow popupWindow = new PopupWindow(pop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		for(int i=0;i<strings.length;i++){
			View item = LayoutInflater.from(context).inflate(R.layout.telvivel_message_popitem, null);
			TextView tv_content=(TextView) item.findViewById(R.id.tv_content);
			View line=item.findViewById(R.id.line);
			tv_content.setText(strings[i]);
			 tv_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					listener.onItemClick(((TextView)v).getText().toString());
				}
			});
			// Dividers go under every item except the last, so three items get two dividers.
			if(i<strings.length-1){
				line.setVisibility(View.VISIBLE);
			}else{
				line.setVisibility(View.GONE);
			}
			ll_pop.addView(item);
		}
		// A transparent background with outside-touchable set lets touches outside the popup close
		// it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		
		int h=0;
		
		// A visible nickname pushes the bubble down, so the vertical offset becomes 45 - 260 =
		// -215 instead of -260.
		if(tv_nickname!=null&&tv_nickname.getVisibility()==View.VISIBLE){
			h=45;
		}
		if(isLeft){
			popupWindow.showAsDropDown(iv_left_icon, 140, h - 260);
		}else{
			// For right-side messages the menu is measured first so it can sit to the icon's left;
			// a 200-pixel-wide menu gets an x offset of -240.
			ll_pop.measure(0, 0);
			
			popupWindow.showAsDropDown(iv_left_icon, 0-ll_pop.getMeasuredWidth()-40, h-260);
		}
		
		
		popupWindow.update();
	
	}
	
	
	
	
	//转发消息
	public void transmit(TelviVel chat){
		// Passes the whole message as a Serializable extra under "chat" to the forward screen.
		Intent intent=new Intent(context,ChatTransmitActivity.class);
		Bundle extras=new Bundle();
		extras.putSerializable("chat", chat);
		intent.putExtras(extras);
		context.startActivity(intent);
	}
	
}
