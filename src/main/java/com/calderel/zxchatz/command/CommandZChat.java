/*
 * Handles ordinary one-to-one "chat" and group "group_chat" messages, except those whose purpose
 * appears in the configured list of other purposes. Incoming messages pass through
 * getChatFromService, which flags mentions of the current user. Outgoing messages pass through
 * getChatFromSend, which chains the inherited dealChat and forGroupChat. Views, keys and
 * foreground suppression follow the same pattern as the batch-forward handler, but notifications
 * show the actual message text.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;

import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewChatLeft;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewChatRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewChat;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewChat;

import java.util.HashMap;

public class CommandZChat extends Command {

    public CommandZChat() {
        baseChatListItemView = BaseChatListItemViewChat.class;
        baseChatMessageListItemView = BaseChatMessageItemViewChat.class;
        baseChatItemViewLeft = BaseChatItemViewChatLeft.class;
        baseChatItemViewRight = BaseChatItemViewChatRight.class;
        baseChatGridItemViews = null;
    }

    @Override
    public Class getchatMessageListActivityItem() {
        return baseChatMessageListItemView;
    }

    @Override
    public Class getListActivityItem() {
        return baseChatListItemView;
    }

    @Override
    public Class getChatActivityItem(TelviVel chat) {
        // A nonzero isComMsg selects the left view and zero selects the right. A null isComMsg
        // throws.
        return (chat.isComMsg.intValue() != 0)? baseChatItemViewLeft: baseChatItemViewRight;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return null;
    }

    @Override
    public TelviVel getChatFromService(TelviVel chat) {
        // The object is kept in the inherited field c and edited in place, and the same reference
        // is returned.
        c = chat;
        // mark the message as mentioning the current user
        if (c.msgContent != null && (c.msgContent.contains(ChatInit.getImusername() + ",") ||
                c.msgContent.contains("@all")) &&
                c.msgContent.contains("}") &&
                "1".equals(c.state) &&
                !"kick_ret".equals(c.command) &&
                !"batchInviteCreate_ret".equals(c.command) &&
                !"batchInvite_ret".equals(c.command)) {
            // All conditions must hold. msgContent must contain "<imusername>," or "@all", must
            // also contain "}", state must be "1", and the command must not be one of the three
            // listed _ret commands. For example, with imusername "u1", content containing "u1,"
            // and "}", state "1" and command "group_chat", the flag is set. isAtMe is only ever
            // set here, never cleared.
            c.isAtMe = 1;
        }
        return c;
    }

    @Override
    public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> params, String group_id) {
        // forGroupChat is applied to the object dealChat returns, not to the original chat
        // argument, so the two calls must stay in this order.
        TelviVel chatSend = dealChat(chat, params);
        forGroupChat(chatSend, group_id);
        return chatSend;
    }

    @Override
    public void afterChatActivityGridViewOnActivityResult(Context mContext, TelviVel currentChat, int requestCode, Intent data) {
    }

    @Override
    public void beforeChatActivityGridViewOnActivityResult(Context mContext, TelviVel currentChat, int position) {
    }

    @Override
    public void jumpChatListActivityItem(Context mContext, TelviVel currentChat) {
        Intent intent = new Intent(mContext,ChatActivity.class);
        intent.putExtra("chat", currentChat);
        mContext.startActivity(intent);
    }

    @Override
    public void createChat(HashMap<String, String> params) {

    }

    @Override
    public TelviVel getChatTransmit(TelviVel chat, String type) {
        if(type.equals("0")){
            // Type "0" yields a one-to-one "chat" and any other value yields "group_chat". A null
            // type throws.
            chat.command = "chat";
        }else{
            chat.command = "group_chat";
        }
        return super.getChatTransmit(chat,type);
    }

    @Override
    public Command isCommand(TelviVel chat) {
        if ("chat".equals(chat.command) || "group_chat".equals(chat.command)) {
            // 如果不是zxchat聊天，则认为不是
            if (ChatManager.getInstance().getChatConfigs().getChatCommandOther() != null) {
                // A chat whose purpose equals any configured entry is left for another handler by
                // returning null. When the list is null, every chat and group_chat is accepted.
                // Entries must be non-null, because equals is called on each one.
                for (String purpose : ChatManager.getInstance().getChatConfigs().getChatCommandOther()) {
                    if (purpose.equals(chat.purpose)) {
                        return null;
                    }
                }
            }
            return this;
        }
        return null;
    }

    @Override
    public boolean isInsert() {
        return true;
    }

    @Override
    public String getUserkey(TelviVel chat) {
        String userkey = null;
        // For example, imusername "u1" and tousername "u2" give "u1_u2chat_", while a group with
        // houseid "g9" gives "u1_g9chat_". Any other command returns null.
        if("chat".equals(chat.command)){
            userkey = ChatInit.getImusername() + "_" + chat.tousername + "chat_";
        }else if("group_chat".equals(chat.command)){
            userkey = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
        }
        return userkey;
    }

    @Override
    public boolean isSendByView() {
        return false;
    }


    @Override
    public boolean isGroupCommand(String command) {
        // Only "group_chat" counts as a group command here, and a null command gives false.
        return "group_chat".equals(command);
    }

    @Override
    public Intent getNotificationIntent(TelviVel chat) {
        Intent openintent = new Intent();
        openintent.setAction(ChatManager.getInstance().getChatConfigs()
                .getChatIntentAction());
        openintent.putExtra("chat", chat);
        openintent.putExtra("flag", "message");
        openintent.putExtra("fromwhere", "notify");
        return openintent;
    }

    @Override
    public Intent getForegroundNotifyIntent(TelviVel chat) {

        //当有（窗口在最前端，username相同）的窗口存在时，前端不提示
        ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
        if (chatActivity == null || chatActivity.isFinishing() || !Tools.isTopActivity(this.mContext, chatActivity.getComponentName().toString()) || TelviVelStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())) {
            return super.getForegroundNotifyIntent(chat);
        }
        // A peer matching either houseid or form means the conversation is already on screen, so
        // null is returned and no foreground notice is shown.
        if(chatActivity.getChatToUsername().equals(chat.houseid) ||
                chatActivity.getChatToUsername().equals(chat.form)){
            return null;
        }
        return super.getForegroundNotifyIntent(chat);
    }

    @Override
    public String getNotificationContent(TelviVel chat) {
        String msgcontent;
        // The layout matches the batch-forward handler, but the body here is chat.message rather
        // than a fixed tag.
        if(chat.isAtMe==1){
            if(!TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
                msgcontent = "[有人@我]" + chat.agentname + ":" + chat.message;
            }else{
                msgcontent = "[有人@我]" + chat.form + ":" + chat.message;
            }
        }else{
            msgcontent = notificationUtils.getName() + ":" + chat.message;
        }
        return msgcontent;
    }
}
