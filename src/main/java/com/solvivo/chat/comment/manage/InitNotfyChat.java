/*
 * Seeds a per-user notification conversation in the chat database. The constructor opens
 * ChatDbManager for the context and immediately runs InitChat, so just creating an instance may
 * write a row. InitChat asks isZhuangXiuInit with the current IM username and, when that returns
 * false, inserts the notification Chat. The three builders share one pattern: fill a Chat with
 * fixed labels, the user's name and blanks, then insert it.
 */
package com.solvivo.chat.comment.manage;

import android.content.Context;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.manager.ChatDbManager;

import java.util.UUID;

public class InitNotfyChat {

	/**
	 * Opened in the constructor and used by InitChat and each builder.
	 */
	private ChatDbManager chatDbManager=null;

	public InitNotfyChat(Context context) {
		chatDbManager = new ChatDbManager(context);
		InitChat();
	}

	private void InitChat() {
		// The username is read from ChatInit at this moment; a later change does not rerun this
		// check.
		if (!chatDbManager
				.isZhuangXiuInit(
						ChatInit.getImusername())) {
			// 通知
			InitChatTongzhi();

		}

	}

	/**
	 * 系统消息
	 */
	private void InitChatXitong() {
		Chat systemNotifychat = new Chat();
		systemNotifychat.nickname = "系统消息";
		// issort is 3 here, 2 for the notification and 1 for the reminder, giving the three
		// entries distinct values.
		systemNotifychat.issort = 3;
		systemNotifychat.isdraft = 1;
		systemNotifychat.command = "decoration_notice";
		systemNotifychat.purpose = "zxb_secretary";
		// username and sendto both hold the current user, so the entry is addressed to the user
		// themselves.
		systemNotifychat.username = ChatInit.getImusername();
		systemNotifychat.sendto = ChatInit.getImusername();
		// Keys combine user, command and purpose; for user u1 this yields
		// u1_decoration_notice_zxb_secretary, while the reminder yields
		// u1_decoration_notice_zxb_workAlert, so sharing a command still keeps the keys apart.
		systemNotifychat.user_key = ChatInit.getImusername() + "_"
				+ systemNotifychat.command + "_" + systemNotifychat.purpose;
		systemNotifychat.form = "";
		systemNotifychat.message = "";
		systemNotifychat.tousername = "";

		systemNotifychat.messagetype = "";
		systemNotifychat.newcount = 0;
		systemNotifychat.isComMsg = 1;
		systemNotifychat.ip = "";
		systemNotifychat.typeid = "";
		systemNotifychat.port = "";
		systemNotifychat.City = "";
		systemNotifychat.business_id = "";
		systemNotifychat.token = "";
		systemNotifychat.projname = "";
		systemNotifychat.projinfo = "";
		systemNotifychat.housetype = "";
		systemNotifychat.agentcity = "";
		systemNotifychat.agentId = "";
		systemNotifychat.saleorLease = "";
		systemNotifychat.shopType = "";
		systemNotifychat.shopID = "";
		systemNotifychat.msgPageName = "";
		systemNotifychat.mallName = "";
		systemNotifychat.msgContent = "";
		systemNotifychat.housetitle = "";
		systemNotifychat.comarea = "";
		systemNotifychat.houseprice = "";
		systemNotifychat.housecity = "";
		// A fresh random UUID per call, so two inserted rows never share a messagekey.
		systemNotifychat.messagekey = UUID.randomUUID().toString();

		systemNotifychat.falg = "0";
		chatDbManager.insert(systemNotifychat);

	}

	/**
	 * 通知
	 */

	private void InitChatTongzhi() {
		// Built fresh on each call; nothing links it to rows inserted before.
		Chat Notifychat = new Chat();
		Notifychat.nickname = "通知";
		Notifychat.issort = 2;
		Notifychat.isdraft = 1;
		Notifychat.command = "notice";
		Notifychat.purpose = "tongzhi";
		Notifychat.username = ChatInit.getImusername();
		Notifychat.sendto = ChatInit.getImusername();
		// For user u1 this key is u1_notice_tongzhi.
		Notifychat.user_key = ChatInit.getImusername() + "_"
				+ Notifychat.command + "_" + Notifychat.purpose;
		Notifychat.form = "";
		Notifychat.message = "";
		Notifychat.tousername = "";

		Notifychat.messagetype = "";
		Notifychat.newcount = 0;
		Notifychat.isComMsg = 1;
		Notifychat.ip = "";
		Notifychat.typeid = "";
		Notifychat.port = "";
		Notifychat.City = "";
		Notifychat.business_id = "";
		Notifychat.token = "";
		Notifychat.projname = "";
		Notifychat.projinfo = "";
		Notifychat.housetype = "";
		Notifychat.agentcity = "";
		Notifychat.agentId = "";
		Notifychat.saleorLease = "";
		Notifychat.shopType = "";
		Notifychat.shopID = "";
		Notifychat.msgPageName = "";
		Notifychat.mallName = "";
		Notifychat.msgContent = "";
		Notifychat.housetitle = "";
		Notifychat.comarea = "";
		Notifychat.houseprice = "";
		Notifychat.housecity = "";
		Notifychat.messagekey = UUID.randomUUID().toString();

		Notifychat.falg = "0";
		// The insert runs on every call of this method; the isZhuangXiuInit check in InitChat is
		// the only guard against repeats within this class.
		chatDbManager.insert(Notifychat);

	}

	/**
	 * 提醒
	 */
	private void InitChatTixing() {
		Chat remindNotifychat = new Chat();
		remindNotifychat.nickname = "提醒";
		// Lowest issort of the three builders.
		remindNotifychat.issort = 1;
		remindNotifychat.isdraft = 1;
		remindNotifychat.command = "decoration_notice";
		remindNotifychat.purpose = "zxb_workAlert";
		remindNotifychat.tousername = "";// 到达用户
		remindNotifychat.username = ChatInit.getImusername();
		remindNotifychat.sendto = ChatInit.getImusername();
		remindNotifychat.user_key = ChatInit.getImusername() + "_"
				+ remindNotifychat.command + "_" + remindNotifychat.purpose;
		remindNotifychat.form = "";
		remindNotifychat.message = "";// 发送消息
		remindNotifychat.messagetype = "";
		remindNotifychat.newcount = 0;
		remindNotifychat.isComMsg = 1;
		remindNotifychat.ip = "";
		remindNotifychat.typeid = "";
		remindNotifychat.port = "";
		remindNotifychat.City = "";
		remindNotifychat.business_id = "";
		remindNotifychat.token = "";
		remindNotifychat.projname = "";
		remindNotifychat.projinfo = "";
		remindNotifychat.housetype = "";
		remindNotifychat.agentcity = "";
		remindNotifychat.agentId = "";
		remindNotifychat.saleorLease = "";
		remindNotifychat.shopType = "";
		remindNotifychat.shopID = "";
		remindNotifychat.msgPageName = "";
		remindNotifychat.mallName = "";
		remindNotifychat.msgContent = "";
		remindNotifychat.housetitle = "";
		remindNotifychat.comarea = "";
		remindNotifychat.houseprice = "";
		remindNotifychat.housecity = "";
		remindNotifychat.messagekey = UUID.randomUUID().toString();

		remindNotifychat.falg = "0";
		chatDbManager.insert(remindNotifychat);

	}

}
