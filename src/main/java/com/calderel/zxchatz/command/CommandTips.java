/*
 * Turns any chat it is handed into a fixed local "tips" entry. The entry is drawn only with the
 * left tip view, is keyed per IM user and peer, and is never written to the chat-list table.
 * isCommand recognizes the "tips" command, and getChatFromService rewrites the object in place and
 * keeps it in the inherited field c.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewTips;

import java.util.HashMap;

public class CommandTips extends Command {

    public CommandTips() {
        // Only the left view is set, and getChatActivityItem returns it whatever isComMsg holds,
        // so a tip never appears on the right side.
        baseChatItemViewLeft = BaseChatItemViewTips.class;
    }

    @Override
    public Class getchatMessageListActivityItem() {
        return null;
    }

    @Override
    public Class getListActivityItem() {
        return null;
    }

    @Override
    public Class getChatActivityItem(TelviVel chat) {
        return baseChatItemViewLeft;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return null;
    }

    @Override
    public TelviVel getChatFromService(TelviVel chat) {
        // The incoming object is mutated rather than copied, so its previous command, message text
        // and state are lost to every other holder of the same reference.
        chat.command = "tips";
        chat.message = "多发房源多发图，这套不行换一套；\n想要电话就多聊，再聊几句就成交。";
        chat.state = "0";
        c = chat;

        return c;
    }

    @Override
    public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> params, String group_id) {
        return null;
    }

    @Override
    public void afterChatActivityGridViewOnActivityResult(Context mContext, TelviVel currentChat, int requestCode, Intent data) {
    }

    @Override
    public void beforeChatActivityGridViewOnActivityResult(Context mContext, TelviVel currentChat, int position) {
    }

    @Override
    public void jumpChatListActivityItem(Context mContext, TelviVel currentChat) {

    }

    @Override
    public void createChat(HashMap<String, String> params) {

    }

    @Override
    public Command isCommand(TelviVel chat) {
        // Putting the literal first keeps a null chat.command from throwing, but chat itself must
        // not be null.
        return "tips".equals(chat.command) ? this : null;
    }

    @Override
    public boolean isInsert() {
        return true;
    }

    @Override
    public String getUserkey(TelviVel chat) {
        // There is no separator between the parts: with imusername "u1" and tousername "u2" the
        // key is "u1u2tips_", unlike the underscore-joined keys of the chat commands.
        return ChatInit.getImusername() + chat.tousername + "tips_";
    }

    @Override
    public boolean isInsertChatListTable(TelviVel chat) {
        return false;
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
    public Intent getNotificationIntent(TelviVel chat) {
        return null;
    }

    @Override
    public String getNotificationContent(TelviVel chat) {
        return null;
    }
}
