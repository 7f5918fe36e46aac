/*
 * Handles forwarded batches of chat records: "batchchat" for one-to-one and "group_batchchat" for
 * groups. For each it picks the list, message-list and chat-screen views, builds a
 * per-conversation key, and formats notifications. Those notifications always show the fixed
 * "[聊天记录]" tag instead of the message text. getChatTransmit sets the command from the transmit
 * type before delegating to Command, so isCommand, getUserkey and isGroupCommand later recognize
 * the forwarded item. getForegroundNotifyIntent suppresses the in-app notice when the visible
 * ChatActivity already shows the same conversation.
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
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewTransMore;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewTransMore;

import java.util.HashMap;

public class CommandTransMore extends Command {

    public CommandTransMore() {
        baseChatListItemView = BaseChatListItemViewTransMore.class;
        baseChatMessageListItemView = BaseChatMessageItemViewTransMore.class;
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
        // Any nonzero isComMsg selects the left view and zero selects the right. isComMsg must be
        // non-null, or intValue throws.
        return (chat.isComMsg.intValue() != 0)? baseChatItemViewLeft: baseChatItemViewRight;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return null;
    }

    @Override
    public TelviVel getChatFromService(TelviVel chat) {
        return null;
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
        // Opens the chat screen for the tapped list entry and hands the conversation over under
        // the extra key "chat".
        Intent intent = new Intent(mContext,ChatActivity.class);
        intent.putExtra("chat", currentChat);
        mContext.startActivity(intent);
    }

    @Override
    public void createChat(HashMap<String, String> params) {

    }

    @Override
    public Command isCommand(TelviVel chat) {
        // Both the one-to-one and the group variant are claimed by this single handler. Any other
        // command returns null so another Command can be tried.
        return ("batchchat".equals(chat.command) || "group_batchchat".equals(chat.command)) ? this : null;
    }

    @Override
    public boolean isInsert() {
        return true;
    }

    @Override
    public String getUserkey(TelviVel chat) {
        String userkey = null;
        // The key has the same shape as CommandZChat's, e.g. imusername "u1" and tousername "u2"
        // give "u1_u2chat_", so forwarded records share a conversation key with ordinary chat.
        // Groups use houseid instead, e.g. "u1_g9chat_". Any other command yields null.
        if("batchchat".equals(chat.command)){
            userkey = ChatInit.getImusername() + "_" + chat.tousername + "chat_";
        }else if("group_batchchat".equals(chat.command)){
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
        return "group_batchchat".equals(command);
    }

    @Override
    public Intent getNotificationIntent(TelviVel chat) {
        // The action comes from the chat configs. The "flag" and "fromwhere" extras mark the
        // intent as a message opened from a notification.
        Intent openintent = new Intent();
        openintent.setAction(ChatManager.getInstance().getChatConfigs()
                .getChatIntentAction());
        openintent.putExtra("chat", chat);
        openintent.putExtra("flag", "message");
        openintent.putExtra("fromwhere", "notify");
        return openintent;
    }

    @Override
    public String getNotificationContent(TelviVel chat) {
        String msgcontent;
        // Only isAtMe equal to 1 gets the mention prefix. The sender shown is agentname when
        // present and otherwise falls back to chat.form. Without a mention, the inherited
        // notificationUtils supplies the name.
        if(chat.isAtMe==1){
            if(!TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
                msgcontent = "[有人@我]" + chat.agentname + ":[聊天记录]";
            }else{
                msgcontent = "[有人@我]" + chat.form + ":[聊天记录]";
            }
        }else{
            msgcontent = notificationUtils.getName() + ":" + "[聊天记录]";
        }
        return msgcontent;
    }

    @Override
    public Intent getForegroundNotifyIntent(TelviVel chat) {

        //当有（窗口在最前端，username相同）的窗口存在时，前端不提示
        ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
        // These checks are ordered so that the null and finishing checks run before methods are
        // called on chatActivity. If no open, top-most chat screen has a peer, the default
        // foreground intent is used.
        if (chatActivity == null || chatActivity.isFinishing() || !Tools.isTopActivity(this.mContext, chatActivity.getComponentName().toString()) || TelviVelStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())) {
            return super.getForegroundNotifyIntent(chat);
        }
        // The open conversation's peer is compared with both houseid, for groups, and form, for
        // the sender. A match returns null, so no foreground notice is raised for the chat the
        // user is already viewing.
        if(chatActivity.getChatToUsername().equals(chat.houseid) ||
                chatActivity.getChatToUsername().equals(chat.form)){
            return null;
        }
        return super.getForegroundNotifyIntent(chat);
    }

    @Override
    public TelviVel getChatTransmit(TelviVel chat, String type) {
        // Type "0" becomes a one-to-one batch, and every other value becomes a group batch. type
        // must be non-null because equals is called on it.
        if(type.equals("0")){
            chat.command = "batchchat";
        }else{
            chat.command = "group_batchchat";
        }
        return super.getChatTransmit(chat,type);
    }
}
