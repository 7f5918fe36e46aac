/*
 * Handles chat messages whose command is "decoration_notice". isCommand claims them,
 * getChatFromService copies each incoming one into a ChatNotificationDB row held by
 * notificationDbData, and getStructureDataList reads that same store back to build two fixed list
 * entries, one each for purposes "zxb_secretary" and "zxb_workAlert", with unread count and latest
 * content. Notification text, notification intent and list-click navigation all branch on those
 * two purpose values. Sending, grouping, dialog and grid hooks return null or false or do nothing,
 * so this command only receives and lists messages.
 */
package com.solvivo.chat.command;

import android.content.Context;
import android.content.Intent;

import com.solvivo.chat.activity.SystemMessageActivity;
import com.solvivo.chat.activity.WorkRemindActivity;
import com.telvivel.command.basechatlistitem.BaseChatListItemViewZTiXing;
import com.telvivel.entity.ChatNotificationDB;
import com.solvivo.chat.manager.ChatNotificationDbData;
import com.solvivo.chat.manager.ChatNotificationDbData.NotifyTypeEnum;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.utils.StringUtils;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.interfaces.ViewCallBack;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.Command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandZTiXing extends Command {
	/**
	 * Shared by getChatFromService, which adds rows, and getStructureDataList, which counts and
	 * reads them back.
	 */
	ChatNotificationDbData notificationDbData;
	public CommandZTiXing(){
		// getListActivityItem returns this class, so list entries for this command use the ZTiXing
		// list-item view.
		baseChatListItemView=BaseChatListItemViewZTiXing.class;
		notificationDbData = new ChatNotificationDbData(AgentApp.getInstance());
	}
	@Override
	public Class getchatMessageListActivityItem() {
		return null;
	}

	@Override
	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(TelviVel chat) {
		return null;
	}

	@Override
	public Class getChatActivityGridViewItem(int index) {
		return null;
	}

	@Override
	public boolean isSendByView() {
		return false;
	}
	@Override
	public boolean isGroupCommand(String command) {
		return false;
	}
	@Override
	public TelviVel getChatFromService(TelviVel chat) {
		// Every incoming chat becomes a new row for the current user's soufunid, with isDel and
		// isOpen at 0; the chat is returned unchanged.
		ChatNotificationDB cn = new ChatNotificationDB();
		cn.setSoufunid(ChatInit.getUserInfo().soufunid);
		cn.setSendto(chat.sendto);
		cn.setCommand(chat.command);
		cn.setHousetitle(chat.housetitle);
		cn.setMsgContent(chat.msgContent);
		cn.setMessage(chat.message);
		cn.setPurpose(chat.purpose);
		cn.setIsDel(0);
		cn.setMessagetime(chat.messagetime);
		cn.setIsOpen(0);
		// The literal "zxb_secretary" is stored as its own orderId with taked "0". Text containing
		// "orderid" is parsed as JSON, so {"orderid":"A7","taked":"0"} gives orderId "A7" and
		// taked "0". Null or empty msgContent leaves both fields unset.
		if(!StringUtils.isNullOrEmpty(chat.msgContent)){
			if(chat.msgContent.equals("zxb_secretary")){
				cn.setOrderId(chat.msgContent);
				cn.setTaked("0");
			}else{
				// msgContent 为包含 orderid、taked 的 JSON，否则整体作为 orderid
				if(!chat.msgContent.toString().contains("orderid")){
					String orderid = chat.msgContent.toString();
					cn.setOrderId(orderid);
					cn.setTaked("1");
				}else{
					try {
						JSONObject object = new JSONObject(chat.msgContent);
						String orderid = StringUtils.getJsonString(object, "orderid");
						String taked = StringUtils.getJsonString(object, "taked");
						cn.setOrderId(orderid);
						cn.setTaked(taked);
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				}
			}
		}

		notificationDbData.addNotification(cn);
		return chat;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> params, String tempid) {
		return null;
	}

	@Override
	public void jumpChatListActivityItem(Context context, TelviVel endchat) {
		Intent intent = new Intent();
		if ("zxb_secretary".equals(endchat.purpose)) {//系统消息
			intent.setClass(context, SystemMessageActivity.class);
		}else if("zxb_workAlert".equals(endchat.purpose)){//工作提醒
			intent.setClass(context, WorkRemindActivity.class);
		}
		context.startActivity(intent);
	}
    @Override
    public void beforeChatActivityGridViewOnActivityResult(Context mcontext,TelviVel mChat, int requestCode) {
    	
    }
	
    @Override
    public void afterChatActivityGridViewOnActivityResult(Context mContext,TelviVel mChat, int requestCode,Intent data) {
    	
    }
	@Override
	public void createChat(HashMap<String, String> params) {
		
	}
	@Override
	public Command isCommand(TelviVel chat) {
        // Any other command, including null, yields null.
        if("decoration_notice".equals(chat.command)){
        	return this;
        }else 
        	return null;
	}
	@Override
	public boolean isInsert() {
		return false;
	}
	@Override
	public boolean isInsertChatListTable(TelviVel chat) {
		return false;
	}
	@Override
	public String getUserkey(TelviVel mChat) {
		// For imusername "u1" and purpose "zxb_workAlert" this gives
		// "u1_decoration_notice_zxb_workAlert", the same key getStructureDataList assigns to that
		// entry.
		return ChatInit.getImusername()+"_decoration_notice_"+mChat.purpose;
	}
	@Override
	public void showDialog(Context mContext, final TelviVel chat, final ViewCallBack viewCallBack) {
		
	}
	@Override
	public Intent getNotificationIntent(TelviVel chat) {
		// The intent has no component and is routed by an action string, which is set only for the
		// two known purposes. The chat, the "decoration_notice" flag and the "notify" origin go
		// along as extras.
		Intent openintent = new Intent();
		openintent.putExtra("chat", chat);
        openintent.putExtra("flag", "decoration_notice");
        openintent.putExtra("fromwhere", "notify");
		if("zxb_secretary".equals(chat.purpose)){
			 openintent.setAction("com.solvivo.intent.systemmsg");
		}else if("zxb_workAlert".equals(chat.purpose)){
			openintent.setAction("com.solvivo.intent.workremind");
		}
		return openintent;
	}

	@Override
	public String getNotificationContent(TelviVel chat) {
		// The sender shown is agentname, falling back to form when agentname is null or empty; any
		// other purpose produces an empty string.
		String notifyText="";
		String form = chat.agentname;
		if(TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
			form = chat.form;
		}
		if("zxb_secretary".equals(chat.purpose)){
			notifyText=form+"发来一条提醒";
		}else if("zxb_workAlert".equals(chat.purpose)){
			notifyText=form+"发来一条工作提醒";
		}

		return notifyText;
	}

	@Override
	public List<TelviVel> getStructureDataList(Context context) {
		List<TelviVel> list = new ArrayList<TelviVel>();
		ChatNotificationDB chatNotificationDB = new ChatNotificationDB();
		TelviVel xtxs = new TelviVel();
		xtxs.sendto =ChatInit.getImusername();
		xtxs.command = "decoration_notice";
		xtxs.purpose = "zxb_secretary";
		xtxs.issort = 3;
		xtxs.user_key =ChatInit.getImusername()+"_decoration_notice_zxb_secretary";
		xtxs.newcount = notificationDbData.count(NotifyTypeEnum.zxb_secretary, ChatInit.getUserInfo().soufunid);
		chatNotificationDB = notificationDbData.getLastNotifyFortime(ChatInit.getUserInfo().soufunid,NotifyTypeEnum.zxb_secretary);
		// With no stored notification, housetitle and messagetime stay unset. Otherwise this entry
		// previews the stored message, while the work-alert entry below previews the stored
		// housetitle.
		if(chatNotificationDB != null){
			xtxs.housetitle = chatNotificationDB.getMessage();
			xtxs.messagetime = chatNotificationDB.getMessagetime();
		}
		list.add(xtxs);

		TelviVel gztx = new TelviVel();
		gztx.sendto = ChatInit.getImusername();
		gztx.command = "decoration_notice";
		gztx.purpose = "zxb_workAlert";
		gztx.issort = 1;
		// This key matches what getUserkey builds for the same purpose.
		gztx.user_key = ChatInit.getImusername()+"_decoration_notice_zxb_workAlert";
		gztx.newcount = notificationDbData.count(NotifyTypeEnum.zxb_workAlert, ChatInit.getUserInfo().soufunid);
		chatNotificationDB = notificationDbData.getLastNotifyFortime(ChatInit.getUserInfo().soufunid,NotifyTypeEnum.zxb_workAlert);
		if(chatNotificationDB != null){
			gztx.housetitle = chatNotificationDB.getHousetitle();
			gztx.messagetime = chatNotificationDB.getMessagetime();
		}
		list.add(gztx);
		return list;
	}
}
