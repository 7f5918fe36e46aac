package com.calderel.telvivel.chatmanager.tools;

import android.content.Context;
import android.os.Environment;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.TelviVelUtilsLog;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    //map转换为json的object
    public static String getJsonStr(Map<String, String> map) {
        return com.solvivo.telvivel.chatmanager.tools.Tools.getJsonStr(map);
    }

    /**
     * Only when the map already carries a "form" key are the sender fields overwritten with the
     * current login identity; "type" is replaced only if it is already present, so maps without
     * these keys go out unchanged.
     */
    public static String getJsonForMap(HashMap<String, String> map) {
        if (map.containsKey("form")) {
            map.put("form", ChatInit.getImusername());
            map.put("nickname", ChatInit.getNickname());
            if (map.containsKey("type")) {
                map.put("type", ChatInit.getUserType());
            }
        }
        // The JSON is built twice, once for the log and once for the return value; both calls
        // produce the same string because the map is not changed between them.
        TelviVelUtilsLog.e("mailwrite", "聊天-发送消息为: " + getJsonForMapOld(map));
        return getJsonForMapOld(map);
    }

    /**
     * Builds the JSON text by hand rather than with JSONObject: every value is URL-encoded as
     * UTF-8 and always quoted as a string, and keys are written unescaped. A key containing a
     * quote breaks the output.
     */
    public static String getJsonForMapOld(Map<String, String> map) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append("\"");
            sb.append(entry.getKey());
            sb.append("\"");
            sb.append(":");
            sb.append("\"");
            String value = entry.getValue();
            try {
                // URL-encoding keeps quotes and other JSON-special characters out of the value. A
                // space becomes "+", so the receiver must URL-decode each value. If encoding
                // throws (for example on a null value), the raw value is appended instead, and a
                // null is written as the text null inside quotes.
                value = URLEncoder.encode(value, "utf-8");
            } catch (Exception e) {

            }
            sb.append(value);
            sb.append("\"");
            sb.append(",");
        }
        // Overwrites the trailing comma with the closing brace. On an empty map there is no comma,
        // so the opening brace itself is replaced and the result is "}" rather than "{}".
        sb.setCharAt(sb.length() - 1, '}');
        TelviVelUtilsLog.e("url", "requestJson=" + sb.toString());
        return sb.toString();
    }



    //获取当前时间
    public static String getDate() {
        return com.solvivo.telvivel.chatmanager.tools.Tools.getDate();
    }

    //将时间转化格式
    /**
     * Unparseable input formats as the current time.
     */
    public static String getDate(String time) {
        return com.solvivo.telvivel.chatmanager.tools.Tools.getDate(time);
    }

    public static String getDateTime(String time) {
        return com.solvivo.telvivel.chatmanager.tools.Tools.getDateTime(time);
    }









    /**
     * 判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    public static boolean hasSdcard() {
        return com.solvivo.telvivel.chatmanager.tools.Tools.hasSdcard();
    }

    /**
     * 判断是否是正常的聊天消息
     *
     * @param chat
     * @return true | false
     */
    public static boolean normalChat(TelviVel chat) {
        return "chat".equals(chat.command) || "img".equals(chat.command) || "video".equals(chat.command) || "voice".equals(chat.command) || "group_chat".equals(chat.command) || "group_img".equals(chat.command) || "group_voice".equals(chat.command)
                || "group_video".equals(chat.command) || "batchInvite_ret".equals(chat.command) || "card".equals(chat.command) || "group_card".equals(chat.command) || "house".equals(chat.command) || "group_house".equals(chat.command) || "addbuddy_ret".equals(chat.command)
                || "batchInviteCreate_ret".equals(chat.command);
    }

    /**
     * 判断异常消息是否跳转到聊天界面
     *
     * @param chat
     * @param imDbManager
     * @return true | false
     */
    public static boolean isToChatActivity(TelviVel chat, ImDbManager imDbManager) {
        // Returns true only for chat-type commands whose sender is unknown locally or has no
        // contact group.
        boolean flag = false;
        if ("chat".equals(chat.command) || "img".equals(chat.command) || "video".equals(chat.command) || "voice".equals(chat.command) || "group_chat".equals(chat.command) || "group_img".equals(chat.command) || "group_voice".equals(chat.command)
                || "group_video".equals(chat.command) || "batchInvite_ret".equals(chat.command) || "card".equals(chat.command) || "group_card".equals(chat.command) || "house".equals(chat.command) || "group_house".equals(chat.command)
                || "addbuddy_ret".equals(chat.command)) {
            ImContact imContact = imDbManager.getAllContact(chat.form);
            if (imContact == null || TelviVelStringUtils.isNullOrEmpty(imContact.contact_group_id)) {// 联系人不存在或不在分组中
                flag = true;
            }
        }
        return flag;
    }



    // 聊天
    public static boolean isChat(TelviVel chat) {
        boolean ischat = false;
        if ("chat".equals(chat.command) || "img".equals(chat.command) ||
                "video".equals(chat.command) || "voice".equals(chat.command) || "group_chat".equals(chat.command) ||
                "group_img".equals(chat.command) || "group_voice".equals(chat.command) || "group_video".equals(chat.command) ||
                "addbuddy_ret".equals(chat.command) || "card".equals(chat.command) || "group_card".equals(chat.command) ||
                "house".equals(chat.command) || "group_house".equals(chat.command) || "deletegroup_ret".equals(chat.command) ||
                "batchInvite_ret".equals(chat.command) || "batchInviteCreate_ret".equals(chat.command) || "kick_ret".equals(chat.command) ||
                "exitgroup_ret".equals(chat.command) || "modifygroup_ret".equals(chat.command) || "movetoteam_ret".equals(chat.command)) {
            ischat = true;
        }
        return ischat;
    }

    /**
     * Requires a non-empty houseid as well as a group command. "card" also counts here, although
     * isChat lists it as a one-to-one command.
     */
    public static boolean isGroupChat(TelviVel chat) {
        boolean isGroupChat = false;
        if (!TelviVelStringUtils.isNullOrEmpty(chat.houseid)) {
            if ("group_chat".equals(chat.command) ||
                    "group_img".equals(chat.command) || "group_voice".equals(chat.command) || "group_video".equals(chat.command) ||
                    "card".equals(chat.command) || "group_card".equals(chat.command) || "group_house".equals(chat.command)
                    || "batchInvite_ret".equals(chat.command) || "batchInviteCreate_ret".equals(chat.command)
                    || "kick_ret".equals(chat.command) || "deletegroup_ret".equals(chat.command)
                    || "exitgroup_ret".equals(chat.command) || "modifygroup_ret".equals(chat.command)) {
                isGroupChat = true;
            }
        }
        return isGroupChat;
    }


    /**
     * 为了防出错
     *
     * @param object
     */
    public static String getNickName(Object object, Context context) {
        String nickName = "";
        if (object instanceof ImContact) {
            try {
                ImContact imcontact = (ImContact) object;
                if (imcontact == null) {
                    return "";
                } else if (!TelviVelStringUtils.isNullOrEmpty(imcontact.RemarksName)) {
                    nickName = imcontact.RemarksName;
                } else if (!TelviVelStringUtils.isNullOrEmpty(imcontact.nickname)) {
                    nickName = imcontact.nickname;
                } else if (!TelviVelStringUtils.isNullOrEmpty(imcontact.name)) {
                    nickName = imcontact.name;
                } else if (!TelviVelStringUtils.isNullOrEmpty(imcontact.imusername)) {
                    nickName = imcontact.imusername;
                }
            } catch (Exception e) {
            }
        } else if (object instanceof TelviVel) {
            try {
                TelviVel chat = (TelviVel) object;
                if (chat == null) {
                    return "";
                } else if (1 == chat.isComMsg) {
                    if ("addbuddy_ret".equals(chat.command)) {
                        if (TelviVelStringUtils.isNullOrEmpty(chat.form)) {
                            return "";
                        }
                        ImDbManager imDbManager = new ImDbManager(context);
                        ImContact imcontact = imDbManager
                                .getAllContact(chat.form);
                        // A missing contact yields "" from getNickName and goes on to the
                        // fallbacks below.
                        if (imcontact != null && !TelviVelStringUtils.isNullOrEmpty(imcontact.RemarksName)) {
                            nickName = imcontact.RemarksName;
                        } else {
                            nickName = Tools.getNickName(imcontact, context);
                            if (TelviVelStringUtils.isNullOrEmpty(nickName)) {
                                nickName = imDbManager.getNickNameforchatGroup(chat);
                                if (TelviVelStringUtils.isNullOrEmpty(nickName)) {
                                    nickName = chat.form;
                                    if (TelviVelStringUtils.isNullOrEmpty(nickName)) {
                                        nickName = chat.agentname;
                                    }

                                }
                            }
                        }
                    } else {
                        if (!TelviVelStringUtils.isNullOrEmpty(chat.nickname)) {
                            nickName = chat.nickname;
                        } else {
                            if (TelviVelStringUtils.isNullOrEmpty(chat.form)) {
                                return "";
                            }
                            ImDbManager imDbManager = new ImDbManager(context);
                            ImContact imcontact = imDbManager
                                    .getAllContact(chat.form);
                            if (imcontact != null) {
                                nickName = Tools.getNickName(imcontact, context);
                                if (TelviVelStringUtils.isNullOrEmpty(nickName)) {
                                    nickName = imDbManager
                                            .getNickNameforchatGroup(chat);
                                    if (TelviVelStringUtils.isNullOrEmpty(nickName)) {
                                        nickName = chat.form;
                                        if (TelviVelStringUtils.isNullOrEmpty(nickName)) {
                                            nickName = chat.agentname;
                                        }

                                    }
                                }
                            }
                        }
                    }
                } else if (0 == chat.isComMsg) {
                    try {
                        if (!TelviVelStringUtils.isNullOrEmpty(ChatInit.getNickname())) {
                            //用户名替换
                            nickName = ChatInit.getNickname();
                        } else if (!TelviVelStringUtils.isNullOrEmpty(ChatInit.getImusername())) {
                            // deleteMH is applied to the username fallback but not to the
                            // nickname.
                            nickName = TelviVelStringUtils.deleteMH(ChatInit.getImusername());
                        } else {
                            return "";
                        }
                    } catch (Exception e) {
                    }
                } else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }
        if (TelviVelStringUtils.isNullOrEmpty(nickName)) {
            nickName = "";
        }
        return nickName;
    }

    /**
     * Same priority as getNickName, but an unknown contact falls back to the message's nickname or
     * username, and the result always passes through deleteMH.
     */
    public static String getChatNickName(TelviVel chat, Context context) {
        String nickName = "";
        ImDbManager imDbManager = new ImDbManager(context);
        ImContact imcontact = imDbManager.getAllContact(chat.form);
        if (imcontact == null) {
            if (!TelviVelStringUtils.isNullOrEmpty(chat.nickname)) {
                nickName = chat.nickname;
            } else {
                nickName = chat.username;
            }
        } else if (!TelviVelStringUtils.isNullOrEmpty(imcontact.RemarksName)) {
            nickName = imcontact.RemarksName;
        } else if (!TelviVelStringUtils.isNullOrEmpty(imcontact.nickname)) {
            nickName = imcontact.nickname;
        } else if (!TelviVelStringUtils.isNullOrEmpty(imcontact.name)) {
            nickName = imcontact.name;
        } else if (!TelviVelStringUtils.isNullOrEmpty(imcontact.imusername)) {
            nickName = imcontact.imusername;
        }
        return TelviVelStringUtils.deleteMH(nickName);
    }

    /**
     * 聊天列表的时间：今天的只显示时分，其他的显示月日
     */
    public static String getChatImListDate(String time) {
        if (TelviVelStringUtils.isNullOrEmpty(time)) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d;
        try {
            d = formatter.parse(time);
        } catch (Exception e) {
            return time;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        if (day.format(d).equals(day.format(new Date()))) {
            return new SimpleDateFormat("HH:mm").format(d);
        }
        return new SimpleDateFormat("MM-dd").format(d);
    }

    /**
     * 自己在群里的群名片
     */
    public static String getGroupCardName(String groupId, Context context) {
        return new ImDbManager(context).getGroupNameCard(groupId);
    }

    /**
     * 跳转到与某人的聊天
     */
    public static TelviVel getJumpChat(String tousername, String nickname) {
        TelviVel chat = new TelviVel();
        chat.command = "chat";
        chat.form = ChatInit.getImusername();
        chat.username = ChatInit.getImusername();
        chat.sendto = tousername;
        chat.tousername = tousername;
        chat.nickname = nickname;
        chat.agentname = nickname;
        chat.user_key = ChatInit.getImusername() + "_" + tousername + "chat_";
        return chat;
    }

    /**
     * 输入是否不以"@"结尾（以"@"结尾时要选择提醒的人）
     */
    public static boolean getNumChar(String str) {
        return str == null || !str.endsWith("@");
    }

    /**
     * 把字符串里会破坏json的字符转义
     */
    public static String dealSpecialCharToJson(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 消息是否只是一个网址
     */
    public static boolean isOnlyUrl(String str) {
        if (TelviVelStringUtils.isNullOrEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^((https?://)|(www\\.))[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+$", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(str.trim()).matches();
    }

    /**
     * 某个界面是否在最前面
     */
    public static boolean isTopActivity(Context context, String activityName) {
        if (context == null || activityName == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName cn = tasks.get(0).topActivity;
                return cn != null && activityName.contains(cn.getClassName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
