/*
 * Base for each chat message type: a subclass claims a message in isCommand and supplies its list,
 * chat and grid item views, its outgoing message builder, its user key and its notification intent
 * and text. CommandControl scans ChatManager's commandList and dispatches to a subclass that
 * claims the message, so the order of that list fixes the view type numbers. notifyCommand and
 * notifyForeground share one path through preChatNotify, which may suppress the notification.
 * Static isNotify decides from the foreground activity and the keyguard whether notifying is
 * wanted. initServiceChat fills the context and database fields, and preChatNotify fills mContext
 * lazily when it is still null.
 */
package com.calderel.zxchatz.command;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.NotificationUtils;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.interfaces.ViewCallBack;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.manager.SynchImManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class Command {
    /**
     * Filled by initServiceChat, by a subclass, or by preChatNotify from the host application when
     * it is still null.
     */
    public Context mContext;
    public TelviVel c = new TelviVel();      // 要处理的实体
    public ImDbManager imDbManager;       // imDb类
    public ChatDbManager chatDbManager;   // chatDb类
    protected Class baseChatListItemView;
    protected Class baseChatMessageListItemView;
    protected boolean isCreateChat;

    protected Class baseChatItemViewLeft;
    protected Class baseChatItemViewRight;
    /**
     * CommandControl's grid position lookups read this field directly, while its grid count goes
     * through getBaseChatGridItemViews; a null list means the command adds no grid cells.
     */
    public List<Class> baseChatGridItemViews;
    /**
     * Created once in preChatNotify and then reused, so each notification overwrites its name,
     * message and pending intent.
     */
    protected NotificationUtils notificationUtils;

    /**
     * 是否要使用命令模式
     *
     * @param chat 是否要使用命令模式
     * @return 如果要使用就返回Command的实际类，否则返回null
     */
    public abstract Command isCommand(TelviVel chat);

    /**
     * A non-null class admits the command to CommandControl's message-list view types; null leaves
     * it without a number there.
     */
    public abstract Class getchatMessageListActivityItem();

    /**
     * 控制cutchat等插入表中的数据
     */
    public abstract boolean isInsert();

    /**
     * 获取列表界面的Item
     *
     * @return Item
     */
    public abstract Class getListActivityItem();

    /**
     * 获取对话界面的Item
     *
     * @return Item
     */
    public abstract Class getChatActivityItem(TelviVel chat);

    /**
     * The default null keeps the command out of CommandControl's trans-more view types.
     */
    public  Class getchatTransMoreActivityItem(){
        return null;
    }
    ;

    /**
     * 从历史数据获取对话
     *
     * @param telviVel 对话
     * @return 对话
     */
    public abstract TelviVel getChatFromService(TelviVel telviVel);

    /**
     * 生成发送对话
     *
     * @param chat                 对话
     * @param map                  参数
     */
    public abstract TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> map, String group_id);

    /**
     * 获取user_key
     */
    public abstract String getUserkey(TelviVel chat);

    /**
     * 发送通知
     */
    public final void notifyCommand(TelviVel chat) {
        // Checks run in order: the host's isShouldShowNotification, then a non-null intent, then
        // preChatNotify; a null intent, as CommandRecommendGroup returns, shows nothing.
        try {
            if (ChatManager.getInstance().getChatInterFaces().isShouldShowNotification(chat)) {
                Intent intent = getNotificationIntent(chat);
                if (intent != null) {
                    // true means suppress: either the group is muted or NotificationUtils.notice()
                    // declined.
                    boolean notifytype = preChatNotify(chat, intent);
                    if (notifytype) {
                        return;
                    }
                    String content = getNotificationContent(chat);
                    String cont = TelviVelStringUtils.delHTMLTag(content);
                    // Replaces the raw chat.message that preChatNotify set with the subclass text
                    // stripped of HTML tags.
                    Notification no = notificationUtils.setMessage(cont,
                            chat.messagetime).build();
                    // The id is the same resetAndGetI(chat) value that preChatNotify used as the
                    // PendingIntent request code.
                    NotificationUtils.getNotifiManager().notify(NotificationUtils.resetAndGetI(chat), no);
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, so the caller never sees it.
            e.printStackTrace();
        }
    }

    /**
     * Same steps as notifyCommand, but the intent comes from getForegroundNotifyIntent, which
     * defaults to getNotificationIntent.
     */
    public final void notifyForeground(TelviVel chat) {
        try {
            if (ChatManager.getInstance().getChatInterFaces().isShouldShowNotification(chat)) {
                Intent intent = getForegroundNotifyIntent(chat);
                if (intent != null) {
                    boolean notifytype = preChatNotify(chat, intent);
                    if (notifytype) {
                        return;
                    }
                    String content = getNotificationContent(chat);
                    String cont = TelviVelStringUtils.delHTMLTag(content);
                    Notification no = notificationUtils.setMessage(cont, chat.messagetime)
                            .build();
                    NotificationUtils.getNotifiManager().notify(NotificationUtils.resetAndGetI(chat), no);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract Intent getNotificationIntent(TelviVel chat);

    /**
     * 处理点击通知时的意图
     */
    public Intent getForegroundNotifyIntent(TelviVel chat) {
        return getNotificationIntent(chat);
    }

    public abstract String getNotificationContent(TelviVel chat);

    /**
     * 处理列表条目的点击
     *
     * @param context context
     * @param chat    chat
     */
    public abstract void jumpChatListActivityItem(Context context, TelviVel chat);

    /**
     * 创建对话
     *
     * @param map 参数
     */
    public abstract void createChat(HashMap<String, String> map);

    /**
     * 是否向数据库插入数据
     */
    public boolean isInsertChatListTable(TelviVel chat) {
        return true;
    }

    public abstract boolean isGroupCommand(String command);
    public List<TelviVel> getStructureDataList(Context context) {
        return null;
    }

    /**
     * 对话窗口的Grid的UIList
     *
     * @return list
     */
    public List<Class> getBaseChatGridItemViews(TelviVel chat) {
        // Ignores chat; CommandControl.getChatActivityGridViewCount calls this twice per command,
        // once for the null check and once for the size.
        return baseChatGridItemViews;
    }

    public abstract Class getChatActivityGridViewItem(int position);

    public Class getChatActivityGridViewItemWithChat(TelviVel chat, int position) {
        return getChatActivityGridViewItem(position);
    }

    public abstract void beforeChatActivityGridViewOnActivityResult(Context context, TelviVel telviVel, int position);

    /**
     * 控制gridView的点击
     *
     * @param context     context
     * @param telviVel      telviVel
     * @param requestCode requestCode
     * @param data        data
     */
    public abstract void afterChatActivityGridViewOnActivityResult(Context context, TelviVel telviVel, int requestCode,
                                                                   Intent data);

    /**
     * @return 是否要用注销发送后的回调
     */
    public abstract boolean isSendByView();

    public ArrayList<TelviVel> showInChatWindowBottom(TelviVel telviVel) {
        return null;
    }

    /**
     * 在ChatActivity的OnCreate里调用
     */
    public void initServiceChat(TelviVel telviVel, ImDbManager imDbManager, ChatDbManager chatDbManager, Context mContext) {
        this.mContext = mContext;
        this.imDbManager = imDbManager;
        this.chatDbManager = chatDbManager;
        // Evaluated before the test below, so imDbManager is needed even when nothing gets
        // inserted.
        boolean isfriend = imDbManager.isMyContact(telviVel.form, "我的好友");

        // Does nothing when Tools.isToChatActivity rejects the message, when the sender is the
        // logged-in user, or when the sender is in the contact group tested above; form must be
        // non-null. Any other sender is inserted as a contact and synced.
        if (!Tools.isToChatActivity(telviVel, imDbManager) || telviVel.form.equals(ChatInit.getImusername()) || isfriend) {
        } else {
            ImContact contact = imDbManager.getAllContact(telviVel.form);
            ImContact mContact;
            // The display name falls back from an existing contact's nickname to agentname and
            // then to the raw sender id; e.g. no record and an empty agentname give the sender id.
            if (contact != null && !TelviVelStringUtils.isNullOrEmpty(contact.nickname)) {
                mContact = new ImContact(telviVel.form, contact.nickname, "1", "0", "临时客户");
            } else if (!TelviVelStringUtils.isNullOrEmpty(telviVel.agentname)) {
                mContact = new ImContact(telviVel.form, telviVel.agentname, "1", "0", "临时客户");
            } else {
                mContact = new ImContact(telviVel.form, telviVel.form, "1", "0", "临时客户");
            }
            imDbManager.insertContact(mContact);
            HashMap<String, ImContact> pairs = new HashMap<>();
            // Only the new contact is synced, keyed by the same name that is passed to
            // SynchImInfo.
            pairs.put(mContact.name, mContact);
            SynchImManager.SynchImInfo(mContact.name, mContext.getApplicationContext(), pairs);
        }

    }

    /**
     * Builds an outgoing message in the conversation held by cuttingChat. Map entries are copied
     * first, then the fixed fields below overwrite any map entry of the same name; e.g. a state
     * given in the map is replaced by "0".
     */
    public TelviVel dealChat(TelviVel cuttingChat, HashMap<String, String> map) {

        TelviVel chat = new TelviVel();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // Map keys are matched to TelviVel field names by reflection; unknown keys or
                // non-String fields throw and are skipped on purpose, so extra parameters are
                // harmless.
                Field field = TelviVel.class.getDeclaredField(entry.getKey());
                field.setAccessible(true);
                field.set(chat, entry.getValue());
            } catch (Exception e) {
            }
        }
        // cuttingChat's username becomes the sender and its tousername the receiver, and both go
        // into the form/sendto pair and the username/tousername pair.
        chat.nickname = cuttingChat.nickname;
        chat.form = cuttingChat.username;
        chat.sendto = cuttingChat.tousername;
        chat.username = chat.form;
        chat.tousername = chat.sendto;
        chat.type = ChatManager.getInstance().getChatConfigs().getImUserType();
        chat.clienttype = "phone";
        chat.sendtime = Tools.getDate();
        // messagetime repeats sendtime and datetime is derived from it, so all three give the same
        // moment.
        chat.messagetime = chat.sendtime;
        chat.datetime = Tools.getDateTime(chat.sendtime);
        chat.state = "0";
        chat.user_key = cuttingChat.user_key;
        chat.newcount = 0;
        chat.isComMsg = 0;
        // A new random key on every call, so two builds from one map are distinct messages.
        chat.messagekey = UUID.randomUUID().toString();
        chat.falg = "0";
        chat.agentname = ChatInit.getNickname();
        chat.agentId = ChatInit.getUserInfo().soufunid;
        chat.agentcity = ChatInit.getUserInfo().cityname;
        chat.msgContent = chat.message;
        chat.City = cuttingChat.City;
        chat.housetitle = cuttingChat.housetitle;
        return chat;
    }

    /**
     * 群聊发消息作处理
     */
    public void forGroupChat(TelviVel ch, String group_id) {
        // A null or empty group_id leaves the message as it is; otherwise ch.command must be
        // non-null.
        if (!TelviVelStringUtils.isNullOrEmpty(group_id)) {
            // The test uses contains, not startsWith: a command x becomes group_x, and a second
            // call adds no second prefix.
            if (!ch.command.contains("group_")) {
                ch.command = "group_" + ch.command;
            }
            // The group id goes into houseid, which isGroupIgnore later uses as the mute key, and
            // sendto is emptied.
            ch.houseid = group_id;
            ch.sendto = "";
        }
    }

    final private boolean preChatNotify(TelviVel chat, Intent intent) {
        // When initServiceChat has not run on this instance, the host application is used as the
        // context.
        if (mContext == null) {
            mContext = ChatManager.getInstance().getChatInterFaces().getApplication();
        }
        if(isGroupIgnore(chat)){
            return true;
        }
        // The title falls back from agentname to the sender id and then to the configured app
        // name; e.g. an empty agentname and form u1 give u1.
        String name = chat.agentname;
        if (TelviVelStringUtils.isNullOrEmpty(chat.agentname))
            name = chat.form;
        if (TelviVelStringUtils.isNullOrEmpty(name))
            name = ChatManager.getInstance().getChatConfigs().getAppName();

        if (notificationUtils == null)
            notificationUtils = new NotificationUtils(mContext);
        notificationUtils.setName(name);
        if (notificationUtils.notice()) {
            // The request code is also the notification id; FLAG_UPDATE_CURRENT makes an existing
            // matching PendingIntent take this intent's extras.
            PendingIntent chatPending = PendingIntent.getActivity(mContext,
                    NotificationUtils.resetAndGetI(chat), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationUtils.setMessage(chat.message, chat.messagetime);
            notificationUtils.setChatPending(chatPending);
        } else {
            // notice() declined, so the caller stops without notifying.
            return true;
        }
        return false;

    }

    protected boolean isGroupIgnore(TelviVel chat) {
        String isIgnore = null;
        // Without a houseid or a context, the message is never ignored.
        if (!TelviVelStringUtils.isNullOrEmpty(chat.houseid) && mContext !=null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    ChatInit.getImusername() + "_msgignore", Context.MODE_PRIVATE);
            // Preferences are one file per logged-in IM user, keyed by group id; a missing key
            // reads as "1", and only a stored "0" mutes the group.
            isIgnore = sharedPreferences.getString(chat.houseid, "1");
        }
        if (!TelviVelStringUtils.isNullOrEmpty(isIgnore)) {
            if ("0".equals(isIgnore)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 自定义Im消息转发
     */
    public TelviVel getChatTransmit(TelviVel result, String mMessageList) {
        // Mutates and returns the same object, stamping it as sent now by the logged-in user with
        // a fresh messagekey; the receiver fields stay as the caller set them.
        result.form = ChatInit.getImusername();
        result.username = ChatInit.getImusername();
        result.type = ChatManager.getInstance().getChatConfigs().getImUserType();
        result.clienttype = "phone";
        result.sendtime = Tools.getDate();
        result.messagetime = Tools.getDate();
        result.datetime = Tools.getDateTime(Tools.getDate());
        result.state = "0";
        result.newcount = 0;
        result.isComMsg = 0;
        result.agentname = ChatInit.getNickname();
        result.agentId = ChatInit.getUserInfo().soufunid;
        result.agentcity = ChatInit.getUserInfo().cityname;
        result.messagekey = UUID.randomUUID().toString();
        result.messagetype = "imgMessage";
        result.falg = "";
        result.isdraft = 0;
        return result;
    }

    public void showDialog(final Context mContext, final TelviVel chat, final ViewCallBack viewCallBack) {
        // The first option reports 0 to viewCallBack and the second deletes the list entry, both
        // through deleteItem, and either tap dismisses the dialog.
        String[] items = new String[]{"查看", "删除"};
        final AlertDialog builder = new AlertDialog.Builder(mContext).create();
        builder.setCanceledOnTouchOutside(true); // 点击屏幕外Dialog消失
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // first shown, which would replace a layout set earlier.
        builder.show();
        Window window = builder.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.telvivel_alert_dialog);
        TextView tv_dialog_read = (TextView) window.findViewById(R.id.tv_dialog_read);
        TextView tv_dialog_delete = (TextView) window.findViewById(R.id.tv_dialog_delete);
        tv_dialog_read.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteItem(mContext, chat, 0, viewCallBack);
                builder.dismiss();
            }
        });
        tv_dialog_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteItem(mContext, chat, 1, viewCallBack);
                builder.dismiss();
            }
        });
    }

    public static void deleteItem(Context mContext,TelviVel chat, int which, ViewCallBack viewCallBack) {
        // which 0 only calls back with 0; which 1 deletes the list entry for chat.user_key through
        // a new ChatDbManager and then calls back with 1; other values do nothing. A failed delete
        // is swallowed and skips the callback.
        switch (which) {
            case 0:// 查看
                viewCallBack.viewCallBack(0);
                break;
            case 1:// 删除
                try {
                    ChatDbManager mChatDbManager = new ChatDbManager(mContext);
                    mChatDbManager.deleteListChat(chat.user_key);
                    viewCallBack.viewCallBack(1);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    public static boolean isNotify() {
        // Returns true unless the top activity of the foremost task belongs to the host's
        // configured packages or to the SDK activity package; no foremost activity also gives
        // true.
        boolean flag = true;
        ComponentName cn = getForemostActivity();
        if (cn != null && (pdAppActivityForemost(cn) || pdSdkActivityForemost(cn))) {
            flag = false;
        }
        if (!flag) {
            KeyguardManager mKeyguardManager = (KeyguardManager) ChatManager.getInstance().getChatInterFaces()
                    .getApplication().getSystemService(Context.KEYGUARD_SERVICE);
            // A keyguard in restricted input mode turns the result back to true, even when a chat
            // screen is on top.
            if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean pdSdkActivityForemost(ComponentName cn) {
        String name = cn.getClassName();

        // Both conditions must hold: the app's own package and a class name that contains the SDK
        // activity package.
        if (ChatManager.getInstance().getChatInterFaces().getApplication().getPackageName().equals(cn.getPackageName())
                && name.contains("com.calderel.telvivel.activity")) {
            return true;
        }
        return false;
    }

    public static boolean pdAppActivityForemost(ComponentName cn) {
        String[] packages = ChatManager.getInstance().getChatConfigs().getAppActivityPackage();
        boolean flag = false;
        if (packages != null) {
            for (String pack : packages) {
                // An entry matches either an exact package name or a class-name prefix; a null
                // array matches nothing.
                if (pack.equals(cn.getPackageName()) || cn.getClassName().startsWith(pack)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public static ComponentName getForemostActivity() {
        ActivityManager activityManager = (ActivityManager) ChatManager.getInstance().getChatInterFaces().getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is read; with no task of the app's own the list is empty and null is
        // returned.
        List<ActivityManager.RunningTaskInfo> runningtaskinfo = activityManager.getRunningTasks(2);
        if (runningtaskinfo.isEmpty())
            return null;
        ActivityManager.RunningTaskInfo task = runningtaskinfo.get(0);
        return task.topActivity;
    }

    public String getOneCusUserkey(TelviVel chat,String user_key){
        // The key is rebuilt only for tousername prefixes ml:, wl:, fl: or l:, using the segment
        // after the first colon; e.g. username a and tousername ml:b give a_c:bchat_. Otherwise
        // user_key is returned unchanged.
        if(chat.tousername.startsWith("ml:")|| chat.tousername.startsWith("wl:")||chat.tousername.startsWith("fl:")||chat.tousername.startsWith("l:")){
            String[] strings = chat.tousername.split(":");
            if (strings[1]!=null) {
                String tousername ="c:" + strings[1];
                String newUserkey = chat.username + "_" + tousername + "chat_";
                user_key = newUserkey;
            }
        }
        return user_key;
    }
}
