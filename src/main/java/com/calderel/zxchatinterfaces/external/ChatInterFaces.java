package com.calderel.zxchatinterfaces.external;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.entity.TelviVelUserInfo;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description 外部使用接口
 */
public interface ChatInterFaces {

    /**
     * The signed-in user (set by the host app).
     */
    TelviVelUserInfo getUserInfo();

    /**
     * The host app's name.
     */
    String getAppName();

    /**
     * @param context
     * @description 点击头部
     */
    default void jumpChatOrTabActivity(Context context) { ChatManager.getInstance().getActivityStyle().jumpChatOrTabActivity(context); }

    /**
     * @param context
     * @description 问题反馈
     */
    default void jumpFeedbackActivity(Context context) { }

    /**
     * @param map
     * @description 推荐群聊的参数map
     */
    default HashMap<String, String> getRecommendGroupsParam(final HashMap<String, String> map) { return map; }

    /**
     * 获取聊天列表项视图的tag
     *
     * @param v
     * @param TelviVel
     */
    default View getChatListItemTag(View v, TelviVel TelviVel) { return ChatManager.getInstance().getChatInterFacesByView().getChatListItemTag(v, TelviVel); }

    /**
     * @param TelviVel
     */
    default void getTelviVelFromService(TelviVel TelviVel) { ChatManager.getInstance().getChatInterFacesBySocketAndHttp().getTelviVelFromService(TelviVel); }

    /**
     * @param massUid 给出群聊相关Uid
     * @description 得到群聊创建人的相关信息
     */
    default ChatUsers getMassUserInfo(String massUid) { return ChatManager.getInstance().getChatInterFacesBySocketAndHttp().getMassUserInfo(massUid); }

    /**
     * Returns the info for a single user id, unlike getMassUserInfo, which takes a group id.
     */
    default ChatUserInfo getUserInfo(String uid) { return ChatManager.getInstance().getChatInterFacesBySocketAndHttp().getUserInfo(uid); }

    /**
     * @param TelviVel 聊天数据对象
     * @description 过滤掉不需要弹出通知，但是列表需要更新（例如解散群删除群等；不过滤新消息黑名单，例如屏蔽）
     */
    default boolean isShouldShowNotification(TelviVel TelviVel) { return ChatManager.getInstance().getChatInterFacesByCommand().isShouldShowNotification(TelviVel); }

    /**
     * @description 封装的自定义socket断开
     */
    default void chatSocketBreak() { ChatManager.getInstance().getChatInterFacesBySocketAndHttp().chatSocketBreak(); }

    /**
     * @param isConnect socket是否连接上
     * @description socket状态判断
     */
    default void sendChatSocketState(boolean isConnect) { ChatManager.getInstance().getChatInterFacesBySocketAndHttp().sendChatSocketState(isConnect); }

    /**
     * @description 返回应用程序上下文
     */
    Context getApplication();

    /**
     * @param str 聊天内容
     * @return 处理后的聊天内容
     * @description 自定义预处理聊天内容
     */
    default String judgeIllegalChatContent(String str) { return null; }

    /**
     * @param ZxChatlistItem 聊天列表显示item
     */
    default void createChatActivityGridViewItem(TelviVel ZxChatlistItem) { ChatManager.getInstance().getChatInterFacesByView().createChatActivityGridViewItem(ZxChatlistItem); }

    /**
     * @return 在聊天GridView中最多显示多少个
     * @description 自定义chatActivity的GridView显示元素个数
     */
    default int getchatActivityGridViewItemCount() { return 8; }

    /**
     * @param imageView      身份图标
     * @param ZxChatlistItem 聊天列表显示item
     * @description 自定义展示身份
     */
    default void showIdentityIcon(ImageView imageView, TelviVel ZxChatlistItem) { }

    /**
     * @return 客服list
     * @description 获取客服 list
     */
    default ArrayList<ImContact> getKefuList() { return null; }

}
