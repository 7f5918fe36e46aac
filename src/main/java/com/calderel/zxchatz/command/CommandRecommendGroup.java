/*
 * Backs a generated recommendgroup entry in the chat list. getStructureDataList asks the server
 * for recommended groups and, when the first group is not joined, returns one entry that isCommand
 * claims, keyed by the same user key as getUserkey. It builds no outgoing messages and has no chat
 * window, grid or message-list item. Its null notification intent makes notifyCommand show
 * nothing, and tapping the entry opens ChatRecommendGroupActivity.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;

import com.calderel.telvivel.activity.ChatRecommendGroupActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.RecommendGroups;
import com.calderel.telvivel.entity.SearchGroupInfo;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewRecommendGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandRecommendGroup extends Command {

    public CommandRecommendGroup() {
        // Only the list item view is set; baseChatGridItemViews stays null, so CommandControl's
        // grid methods skip this command.
        baseChatListItemView = BaseChatListItemViewRecommendGroup.class;
    }

    @Override
    public Command isCommand(TelviVel chat) {
        // Matches only the exact command string that getStructureDataList writes into its entry.
        if ("recommendgroup".equals(chat.command)) {
            return this;
        }
        return null;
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
    public TelviVel getChatFromService(TelviVel telviVel) {
        this.c = telviVel;
        return c;
    }

    @Override
    public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> map, String group_id) {
        return null;
    }

    @Override
    public String getUserkey(TelviVel chat) {
        // Same value as the user_key of the generated entry, built from the logged-in IM username.
        return ChatInit.getImusername() + "_recommendgroup";
    }

    @Override
    public Intent getNotificationIntent(TelviVel chat) {
        return null;
    }

    @Override
    public String getNotificationContent(TelviVel chat) {
        return null;
    }

    @Override
    public void jumpChatListActivityItem(final Context context, TelviVel chat) {
        Intent intent = new Intent(context, ChatRecommendGroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void createChat(HashMap<String, String> params) {

    }

    @Override
    public boolean isInsertChatListTable(TelviVel chat) {
        // The generated entry is not inserted into the chat list table.
        return false;
    }

    @Override
    public List<TelviVel> getStructureDataList(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("command", "recommendGroup");
        params.put("city", ChatInit.getUserInfo().cityname);
        params.put("userType", ChatManager.getInstance().getChatConfigs().getImUserType());
        params.put("imusername", ChatInit.getImusername());
        // The params pass through the host's getRecommendGroupsParam, and its result is what
        // ChatHttpApi.recommendGroups receives.
        RecommendGroups recommendGroups = ChatHttpApi.recommendGroups(ChatManager.getInstance().getChatInterFaces().getRecommendGroupsParam(params));
        // Requires a non-null response, ret_code "1" and a non-empty data list; only the first
        // group is examined.
        if (null != recommendGroups && "1".equals(recommendGroups.ret_code) && recommendGroups.data != null && recommendGroups.data.size() > 0) {
            SearchGroupInfo data = recommendGroups.data.get(0);
            // An isjoin of "1" suppresses the entry; null or any other value produces it.
            if (!(data.isjoin != null && "1".equals(data.isjoin))) {
                // Gives preChatNotify and isGroupIgnore a context for this instance.
                this.mContext = context;
                List<TelviVel> list = new ArrayList<TelviVel>();
                TelviVel chat = new TelviVel();
                chat.command = "recommendgroup";
                chat.message = "为您推荐本市优质房聊群";
                chat.issort = -1;
                chat.user_key = ChatInit.getImusername() + "_recommendgroup";
                list.add(chat);
                return list;
            }
        }
        // A failed request or a joined group returns null, the same as the base default.
        return null;
    }

    @Override
    public void afterChatActivityGridViewOnActivityResult(Context context, TelviVel telviVel, int requestCode, Intent data) {
    }

    @Override
    public boolean isSendByView() {
        return false;
    }

    @Override
    public void beforeChatActivityGridViewOnActivityResult(Context context, TelviVel telviVel, int position) {

    }

    @Override
    public boolean isInsert() {
        return true;
    }

    @Override
    public boolean isGroupCommand(String command) {
        return false;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return null;
    }
}
