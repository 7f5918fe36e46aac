/*
 * Handles chat messages whose command is "decoration_notice". isCommand claims them, and
 * getChatFromService writes each one it receives as a ChatNotificationDB row in the cndd store,
 * taking an order id and a taked flag from msgContent. getStructureDataList reads that store back
 * to build two summary list entries, each with an unread count and latest text: one merges three
 * system-reminder purposes and one is for work alerts. The purpose value also picks the screen
 * opened from the list, the notification action and the notification text, while the remaining
 * Command hooks return null or false or do nothing.
 */
package com.telvivel.command;

import android.content.Context;
import android.content.Intent;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.StringUtils;
import com.telvivel.activity.SystemMessageActivity;
import com.telvivel.activity.WorkRemindActivity;
import com.telvivel.command.basechatlistitem.BaseChatListItemViewZTiXing;
import com.telvivel.entity.ChatNotificationDB;
import com.telvivel.manager.ChatNotificationDbData;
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

/**
 * 业务通知接收类
 *
 */
public class CommandZTiXing extends Command {

    /**
     * cndd is created once per instance and shared by getChatFromService, which writes rows, and
     * getStructureDataList, which counts and reads them.
     */
    public CommandZTiXing() {
        baseChatListItemView = BaseChatListItemViewZTiXing.class;
        cndd = new ChatNotificationDbData(SolviVoApplication.getSelf());
    }

    @Override
    public Class getchatMessageListActivityItem() {
        return null;
    }

    @Override
    public Class getListActivityItem() {
        // The only item view class this command supplies; the chat-screen and chat-message item
        // hooks return null.
        return baseChatListItemView;
    }

    @Override
    public Class getChatActivityItem(TelviVel chat) {
        return null;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return null;
    }

    @Override
    public TelviVel getChatFromService(TelviVel chat) {
        // One row per received chat, owned by the current user's soufunid, with isDel and isOpen
        // starting at 0; order id and taked are filled below from msgContent.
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
        // A null or empty msgContent leaves order id and taked unset, but the row is still saved.
        if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
            // These three fixed values are matched against msgContent, not purpose; a match is
            // stored as the order id itself with taked "0".
            if (!chat.msgContent.equals("zxb_secretary") && !chat.msgContent.equals("jjy_txqkxuyue")
                    && !chat.msgContent.equals("jiajuyun_faqs")) {
                // Content without the substring "orderid" is taken whole as the order id with
                // taked "1"; content with it is parsed as JSON, e.g. {"orderid":"A1","taked":"0"}
                // gives order id "A1" and taked "0".
                if (!chat.msgContent.toString().contains("orderid")) {
                    String orderid = chat.msgContent.toString();
                    cn.setOrderId(orderid);
                    cn.setTaked("1");
                } else {
                    JSONObject object;
                    try {
                        object = new JSONObject(chat.msgContent);
                        String orderid = StringUtils.getJsonNodeString(object,
                                "orderid");
                        String taked = StringUtils.getJsonNodeString(object,
                                "taked");
                        cn.setOrderId(orderid);
                        cn.setTaked(taked);
                    } catch (JSONException e) {
                        // On a parse failure the trace is printed and the row is saved with order
                        // id and taked unset.
                        e.printStackTrace();
                    }
                }
            } else {
                cn.setOrderId(chat.msgContent);
                cn.setTaked("0");
            }
        }
        // The chat is returned unchanged; storing the row is the only effect.
        cndd.addNotification(cn);
        return chat;
    }

    @Override
    public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> hashMap,
                                  String group_id) {
        return null;
    }

    @Override
    public void afterChatActivityGridViewOnActivityResult(Context context,
                                                          TelviVel chat, int requestCode, Intent data) {
    }

    @Override
    public void beforeChatActivityGridViewOnActivityResult(Context context,
                                                           TelviVel chat, int position) {
    }

    @Override
    public void jumpChatListActivityItem(Context context, TelviVel chat) {
        Intent intent = new Intent();
        // Same purpose grouping as getNotificationIntent and getNotificationContent: the three
        // system purposes open SystemMessageActivity and zxb_workAlert opens WorkRemindActivity.
        if ("zxb_secretary".equals(chat.purpose)
                || "jjy_txqkxuyue".equals(chat.purpose)
                || "jiajuyun_faqs".equals(chat.purpose)) {
            intent.setClass(context, SystemMessageActivity.class);
        } else if ("zxb_workAlert".equals(chat.purpose)) {
            intent.setClass(context, WorkRemindActivity.class);
        }
        context.startActivity(intent);

    }

    @Override
    public void createChat(HashMap<String, String> map) {
    }

    @Override
    public Command isCommand(TelviVel chat) {
        // Returns this instance only for the "decoration_notice" command, null otherwise.
        return "decoration_notice".equals(chat.command) ? this : null;
    }

    @Override
    public boolean isInsert() {
        return false;
    }

    @Override
    public String getUserkey(TelviVel chat) {
        // One key per user and purpose, e.g. purpose zxb_workAlert gives imusername +
        // "_decoration_notice_zxb_workAlert"; getStructureDataList builds the same keys for its
        // summary entries.
        return ChatInit.getImusername()
                + "_decoration_notice_"
                + chat.purpose;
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
        Intent openintent = new Intent();
        // Extras carry the chat and mark it as opened from a notification; the action chosen below
        // stays unset for any other purpose.
        openintent.putExtra("chat", chat);
        openintent.putExtra("flag", "decoration_notice");
        openintent.putExtra("fromwhere", "notify");
        if ("zxb_secretary".equals(chat.purpose)
                || "jjy_txqkxuyue".equals(chat.purpose)
                || "jiajuyun_faqs".equals(chat.purpose)) {
            openintent.setAction("com.solvivo.intent.systemmsg");
        } else if ("zxb_workAlert".equals(chat.purpose)) {
            openintent.setAction("com.solvivo.intent.workremind");
        }
        return openintent;
    }


    @Override
    public String getNotificationContent(TelviVel chat) {
        // Sender name falls back to chat.form when agentname is empty; purposes outside both
        // groups yield an empty string.
        String message = "";
        String name = chat.agentname;
        if (TelviVelStringUtils.isNullOrEmpty(chat.agentname)) {
            name = chat.form;
        }
        if ("zxb_secretary".equals(chat.purpose)
                || "jjy_txqkxuyue".equals(chat.purpose)
                || "jiajuyun_faqs".equals(chat.purpose)) {
            message = name + "发来一条提醒";
        } else if ("zxb_workAlert".equals(chat.purpose)) {
            message = name + "发来一条工作提醒";
        }
        return message;
    }

    @Override
    public List<TelviVel> getStructureDataList(Context context) {
        // Always returns two entries: system reminders with issort 3, then work alerts with issort
        // 1.
        List<TelviVel> list = new ArrayList<TelviVel>();

        new ChatNotificationDB();
        new ChatNotificationDB();
        new ChatNotificationDB();

        TelviVel xtxs = new TelviVel();
        xtxs.sendto = ChatInit.getImusername();
        xtxs.command = "decoration_notice";
        xtxs.purpose = "zxb_secretary";
        xtxs.issort = 3;
        // Spelled out here, but equal to what getUserkey gives for purpose zxb_secretary.
        xtxs.user_key = ChatInit.getImusername() + "_decoration_notice_" + "zxb_secretary";
        // The unread count sums the three system purposes for the current user.
        xtxs.newcount = cndd.count(
                ChatNotificationDbData.NotifyTypeEnum.zxb_secretary,
                ChatInit.getUserInfo().soufunid)
                + cndd.count(
                ChatNotificationDbData.NotifyTypeEnum.jjy_txqkxuyue,
                ChatInit.getUserInfo().soufunid)
                + cndd.count(
                ChatNotificationDbData.NotifyTypeEnum.jiajuyun_faqs,
                ChatInit.getUserInfo().soufunid);
        // Latest row of each system type for the current user; any of them may be null when none
        // is stored.
        ChatNotificationDB z_chatNotificationDB = cndd.getLastNotifyFortime(
                ChatInit.getUserInfo().soufunid,
                ChatNotificationDbData.NotifyTypeEnum.zxb_secretary);
        ChatNotificationDB a_chatNotificationDB = cndd.getLastNotifyFortime(
                ChatInit.getUserInfo().soufunid,
                ChatNotificationDbData.NotifyTypeEnum.jiajuyun_faqs);
        ChatNotificationDB q_chatNotificationDB = cndd.getLastNotifyFortime(
                ChatInit.getUserInfo().soufunid,
                ChatNotificationDbData.NotifyTypeEnum.jjy_txqkxuyue);
        // A later non-null result overwrites an earlier one only when its message is not older,
        // so the newest of the three is shown.
        if (z_chatNotificationDB != null) {
            xtxs.housetitle = z_chatNotificationDB.getMessage();
            xtxs.messagetime = z_chatNotificationDB.getMessagetime();
        }
        // q must not be older than z, and a must be no older than either; e.g. times "5", "7", "6"
        // for z, q, a leave q shown.
        if (q_chatNotificationDB != null && isNotOlder(q_chatNotificationDB, z_chatNotificationDB)) {
            xtxs.housetitle = q_chatNotificationDB.getMessage();
            xtxs.messagetime = q_chatNotificationDB.getMessagetime();
        }
        if (a_chatNotificationDB != null && isNotOlder(a_chatNotificationDB, z_chatNotificationDB)
                && isNotOlder(a_chatNotificationDB, q_chatNotificationDB)) {
            xtxs.housetitle = a_chatNotificationDB.getMessage();
            xtxs.messagetime = a_chatNotificationDB.getMessagetime();
        }
        list.add(xtxs);
        TelviVel gztx = new TelviVel();
        gztx.sendto = ChatInit.getImusername();
        gztx.command = "decoration_notice";
        gztx.purpose = "zxb_workAlert";
        gztx.issort = 1;
        // Built by getUserkey, so it matches the key of incoming zxb_workAlert chats.
        gztx.user_key = getUserkey(gztx);
        // Counts only zxb_workAlert rows.
        gztx.newcount = cndd.count(
                ChatNotificationDbData.NotifyTypeEnum.zxb_workAlert,
                ChatInit.getUserInfo().soufunid);
        // Reuses z_chatNotificationDB for the work-alert type, since the system entry is already
        // built.
        z_chatNotificationDB = cndd.getLastNotifyFortime(
                ChatInit.getUserInfo().soufunid,
                ChatNotificationDbData.NotifyTypeEnum.zxb_workAlert);
        if (z_chatNotificationDB != null) {
            // Takes housetitle here, whereas the system entry takes the row's message.
            gztx.housetitle = z_chatNotificationDB.getHousetitle();
            gztx.messagetime = z_chatNotificationDB.getMessagetime();
        }
        list.add(gztx);
        return list;
    }

    @Override
    public boolean isInsertChatListTable(TelviVel chat) {
        return false;
    }

    @Override
    public void showDialog(Context mContext, TelviVel chat,
                           ViewCallBack viewCallBack) {

    }

    /**
     * Package-private store set in the constructor.
     */
    ChatNotificationDbData cndd;

    /**
     * Compares String.valueOf of both message times lexicographically; a null other or an equal
     * time counts as not older, so on a tie the later check in getStructureDataList wins.
     */
    private static boolean isNotOlder(ChatNotificationDB cn, ChatNotificationDB other) {
        return other == null || String.valueOf(cn.getMessagetime())
                .compareTo(String.valueOf(other.getMessagetime())) >= 0;
    }

    @Override
    public Intent getForegroundNotifyIntent(TelviVel chat) {
        return null;
    }

}
