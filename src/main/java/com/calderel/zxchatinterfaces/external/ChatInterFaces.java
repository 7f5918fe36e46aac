package com.calderel.zxchatinterfaces.external;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.bean.ChatUserInfo;
import com.calderel.telvivel.comment.bean.ChatUsers;
import com.calderel.telvivel.entity.ImContact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description 外部使用接口
 */
public interface ChatInterFaces {

    /**
     * @param context
     * @description 点击头部
     */
    void jumpChatOrTabActivity(Context context);

    /**
     * @param context
     * @description 问题反馈
     */
    void jumpFeedbackActivity(Context context);

    /**
     * @param map
     * @description 推荐群聊的参数map
     */
    HashMap<String, String> getRecommendGroupsParam(final HashMap<String, String> map);

    /**
     * 获取聊天列表项视图的tag
     *
     * @param v
     * @param TelviVel
     */
    View getChatListItemTag(View v, TelviVel TelviVel);

    /**
     * @param TelviVel
     */
    void getTelviVelFromService(TelviVel TelviVel);

    /**
     * @param massUid 给出群聊相关Uid
     * @description 得到群聊创建人的相关信息
     */
    ChatUsers getMassUserInfo(String massUid);

    /**
     * Returns the info for a single user id, unlike getMassUserInfo, which takes a group id.
     */
    ChatUserInfo getUserInfo(String uid);

    /**
     * @param TelviVel 聊天数据对象
     * @description 过滤掉不需要弹出通知，但是列表需要更新（例如解散群删除群等；不过滤新消息黑名单，例如屏蔽）
     */
    boolean isShouldShowNotification(TelviVel TelviVel);

    /**
     * @description 封装的自定义socket断开
     */
    void chatSocketBreak();

    /**
     * @param isConnect socket是否连接上
     * @description socket状态判断
     */
    void sendChatSocketState(boolean isConnect);

    /**
     * @description 返回应用程序上下文
     */
    Context getApplication();

    /**
     * @param str 聊天内容
     * @return 处理后的聊天内容
     * @description 自定义预处理聊天内容
     */
    String judgeIllegalChatContent(String str);

    /**
     * @param ZxChatlistItem 聊天列表显示item
     */
    void createChatActivityGridViewItem(TelviVel ZxChatlistItem);

    /**
     * @return 在聊天GridView中最多显示多少个
     * @description 自定义chatActivity的GridView显示元素个数
     */
    int getchatActivityGridViewItemCount();

    /**
     * @param imageView      身份图标
     * @param ZxChatlistItem 聊天列表显示item
     * @description 自定义展示身份
     */
    void showIdentityIcon(ImageView imageView, TelviVel ZxChatlistItem);

    /**
     * @return 客服list
     * @description 获取客服 list
     */
    ArrayList<ImContact> getKefuList();

}
