/*
 * Static helpers for a chat client. They build outgoing request maps and turn them into JSON-style
 * strings, filling sender fields from ChatInit and URL-encoding values. They also reformat
 * timestamp strings, sort Chat messages by their command string, pick display names, and save
 * message senders as contacts through ImDbManager. getMapForImContact or getMapForImGroup builds a
 * map that getJsonForMap then serialises. forLinShi relies on isToChatActivity and isAgentOrSfb to
 * choose which contact row to insert. The class has no fields; each database helper either takes a
 * manager or creates its own.
 */
package com.solvivo.telvivel.chatmanager.tools;

import android.content.Context;
import android.os.Environment;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.utils.StringUtils;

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
        // Stays "" when put throws JSONException; the partly filled object is then discarded
        // rather than returned.
        String jsonresult = "";
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // org.json put with a null value removes the key, so entries whose value is null
                // are left out of the result.
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            // JSONObject escapes keys and values itself, unlike the hand-built string in
            // getJsonForMapOld.
            jsonresult = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }

    public static String getJsonForMap(HashMap<String, String> map) {
        // The caller's map is changed in place. Only when "form" is already present is it
        // overwritten with the current user's IM name and a "nickname" key added. "type" is
        // replaced only if the map already had one.
        if (map.containsKey("form")) {
            map.put("form", ChatInit.getImusername());
            map.put("nickname", ChatInit.getNickname());
            if (map.containsKey("type")) {
                map.put("type", ChatInit.getUserType());
            }
        }
        // The string is built twice, once for this log line and once for the return, so the "url"
        // log line in getJsonForMapOld appears twice per call.
        UtilsLog.e("mailwrite", "聊天-发送消息为: " + getJsonForMapOld(map));
        return getJsonForMapOld(map);
    }

    public static String getJsonForMapOld(Map<String, String> map) {
        // Builds the object by hand: keys are written as they are, unescaped, and every value is
        // quoted as a URL-encoded string, e.g. a value of "a b" is written as "a+b".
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
                // If encoding throws, for example NullPointerException on a null value, the raw
                // value is kept. StringBuffer.append writes a null value as the text null.
                value = URLEncoder.encode(value, "utf-8");
            } catch (Exception e) {

            }
            sb.append(value);
            sb.append("\"");
            // A comma follows every pair; the setCharAt below turns the final comma into the
            // closing brace, e.g. {"a":"1", becomes {"a":"1"}.
            sb.append(",");
        }
        sb.setCharAt(sb.length() - 1, '}');
        UtilsLog.e("url", "requestJson=" + sb.toString());
        return sb.toString();
    }

    //获取评论内容
    public static HashMap<String, String> getMapForImContact(String command, String messagekey, String message, ImContact imContact) {
        // Returns an empty map when command or messagekey is null or empty; otherwise every key
        // below is set. message is stored unencoded here, while agentname is stored URL-encoded.
        HashMap<String, String> map = new HashMap<String, String>();
        if (!(StringUtils.isNullOrEmpty(command) || StringUtils.isNullOrEmpty(messagekey))) {
            map.put("command", command);
            map.put("messagekey", messagekey);
            map.put("type", ChatInit.getUserType());
            map.put("clienttype", "phone");
            map.put("message", message);
            map.put("form", ChatInit.getImusername());
            // A "deletebuddy" command carries no agentname key at all.
            if (!command.equals("deletebuddy")) {
                try {
                    map.put("agentname", URLEncoder.encode(ChatInit.getNickname(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // sendto is the contact's nickname, or an empty string when no contact is given, so
            // the key is always present.
            if (imContact != null) {
                map.put("sendto", imContact.nickname);
            } else {
                map.put("sendto", "");
            }
        }
        return map;
    }

    public static HashMap<String, String> getMapForImGroup(String command, String messagekey, String message, String msgContent) {
        // Uses the same guard as getMapForImContact: an empty map comes back unless both command
        // and messagekey are non-empty. Here message is URL-encoded before it is stored.
        HashMap<String, String> map = new HashMap<String, String>();
        if (!(StringUtils.isNullOrEmpty(command) || StringUtils.isNullOrEmpty(messagekey))) {
            map.put("command", command);
            map.put("form", ChatInit.getImusername());
            map.put("sendto", "");
            map.put("messagekey", messagekey);
            map.put("type", ChatInit.getUserType());
            map.put("clienttype", "phone");
            try {
                message = URLEncoder.encode(message, "utf-8");
                map.put("message", message);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // These four group-management commands get no msgContent key; every other command gets
            // msgContent URL-encoded.
            if (!command.equals("exitgroup") && !command.equals("getgroupinfo") && !command.equals("creategroup") && !command.equals("getgrouplist")) {
                try {
                    msgContent = URLEncoder.encode(msgContent, "utf-8");
                    map.put("msgContent", msgContent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return map;
    }

    //获取当前时间
    public static String getDate() {
    	// A new SimpleDateFormat is created on each call, so no formatter instance is shared
    	// between threads.
    	SimpleDateFormat f= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowTime = new Date();
        return f.format(nowTime);
    }

    //将时间转化格式
    public static String getDateTime(String time) {
        // Returns null for null or empty input. Otherwise it parses "yyyy-MM-dd HH:mm" and keeps
        // only the day part.
        String s = null;
        if (!StringUtils.isNullOrEmpty(time)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date d = new Date();
            try {
                // parse reads from the start and may ignore trailing text, so an input that also
                // carries seconds still parses. On failure d keeps its initial current-time value,
                // so today's date is returned instead of an error.
                d = formatter.parse(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            s = f.format(d);
        }
        return s;
    }

    public static String getDate(String time) {
        // Drops the year and any seconds. A null or unparsable input is caught and falls back to
        // the current time, just like getDateTime.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat f= new SimpleDateFormat("MM-dd HH:mm");
        Date d = new Date();
        try {
            d = formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f.format(d);
    }

    //返回聊天中时间
    public static String getChatListTime(String time) {
        // Expects seconds in the input. A "yyyy-MM-dd HH:mm" string fails to parse here and shows
        // the current time instead.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat f= new SimpleDateFormat("MM-dd HH:mm");
        Date d = new Date();
        try {
            d = formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f.format(d);
    }

    /**
     * 验证是不是客户编号
     * 备注 客户+8或9位数字
     *
     * @param ctmno
     * @return
     */
    public static boolean isCustomerAndNumber(String ctmno) {
        boolean matches = false;
        // A null input gives false without running the pattern.
        if (ctmno != null && ctmno != "") {
            // matches() must consume the whole string: the literal prefix followed by exactly 8 or
            // 9 digits. With 7 or 10 digits, or any trailing text, the result is false.
            Pattern pattern = Pattern.compile("^客户[0-9]{8,9}");
            Matcher matcher = pattern.matcher(ctmno);
            matches = matcher.matches();

        }
        return matches;
    }

    /**
     * 验证是不是经纪人 或 sfb
     * 备注 agent | ^sfb.*
     *
     * @param agtsfb
     * @return
     */
    public static boolean isAgentOrSfb(String agtsfb) {
        UtilsLog.e("tt","-------agtsfb------"+agtsfb);
        boolean matches = false;
        if (agtsfb != null && agtsfb != "") {
            System.out.print(agtsfb + " --");
            // With matches() the whole value must fit, so only exactly "agent" or anything
            // starting with "sfb" passes, e.g. "sfb123" is true but "agent2" is false.
            Pattern pattern = Pattern.compile("agent|^sfb.*");
            Matcher matcher = pattern.matcher(agtsfb);
            matches = matcher.matches();

        }
        return matches;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number, e.g.
        // 100 px at density 1.5 gives 66.67 + 0.5 = 67.17, so 67 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        // Same rounding the other way, e.g. 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, so 17
        // px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 联系人不存在或无昵称时保存为临时客户
     */
    public static void formaixinfang(String form, String nickname, ImDbManager imDbManager) {

        ImContact imContact;
        imContact = imDbManager.getAllContact(form);
        // Inserts only when the sender has no contact row or the row has an empty nickname; an
        // existing row with a nickname is left alone. The new row uses the given nickname and "0"
        // where forQK and forLinShi pass "1".
        if (imContact == null || StringUtils.isNullOrEmpty(imContact.nickname)) {
            ImContact imcontact = new ImContact(form, nickname, "", "0", "",
                    "", "", "", "", "", "0", "临时客户", "");
            imDbManager.insertContact(imcontact);
        }

    }

    /**
     * 购房意向
     *
     * @param purpose
     * @return String
     */
    public static String getPurpose(String purpose) {
        // Unknown or empty labels give "". The codes do not follow branch order: the third label
        // maps to "3" and the fourth to "2".
        String p = "";
        if (!StringUtils.isNullOrEmpty(purpose)) {
            if ("住宅".equals(purpose)) {
                p = "0";
            } else if ("别墅".equals(purpose)) {
                p = "1";
            } else if ("写字楼".equals(purpose)) {
                p = "3";
            } else if ("商铺".equals(purpose)) {
                p = "2";
            } else if ("厂房".equals(purpose)) {
                p = "4";
            }
        }
        return p;
    }

    /**
     * 判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    public static boolean hasSdcard() {
        String state = android.os.Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only (MEDIA_MOUNTED_READ_ONLY) gives
        // false.
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否是正常的聊天消息
     *
     * @param chat
     * @return true | false
     */
    public static boolean normalChat(Chat chat) {
        // Accepts 15 command values; a null command gives false because each comparison calls
        // equals on the literal. The set equals isToChatActivity's list plus
        // batchInviteCreate_ret.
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
    public static boolean isToChatActivity(Chat chat, ImDbManager imDbManager) {
        boolean flag = false;
        // Same commands as normalChat except batchInviteCreate_ret. Only for these does it do a
        // database lookup of the sender.
        if ("chat".equals(chat.command) || "img".equals(chat.command) || "video".equals(chat.command) || "voice".equals(chat.command) || "group_chat".equals(chat.command) || "group_img".equals(chat.command) || "group_voice".equals(chat.command)
                || "group_video".equals(chat.command) || "batchInvite_ret".equals(chat.command) || "card".equals(chat.command) || "group_card".equals(chat.command) || "house".equals(chat.command) || "group_house".equals(chat.command)
                || "addbuddy_ret".equals(chat.command)) {
            ImContact imContact = imDbManager.getAllContact(chat.form);
            // True when the sender is unknown or has no contact group; any other command, or a
            // grouped contact, gives false.
            if (imContact == null || StringUtils.isNullOrEmpty(imContact.contact_group_id)) {// 联系人不存在或不在分组中
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 保存临时客户或地盘好友
     *
     * @param chat
     * @param imDbManager
     * @param context
     */
    public static void forLinShi(Chat chat, ImDbManager imDbManager, Context context) {
        // Three outcomes. For an agent/sfb sender, a "qianke" housetype saves a temporary contact;
        // any other housetype scans stored chats first. A non-agent sender saves a temporary
        // contact named as well as possible. When isToChatActivity is false, nothing is saved; it
        // may be evaluated twice, each time with its own lookup.
        if (isToChatActivity(chat, imDbManager) && isAgentOrSfb(chat.type)) {
            if (!"qianke".equals(chat.housetype)) {
            ChatDbManager chatDbManager = new ChatDbManager(context);
            long _id = 1000000;
            // The list comes from getChatList for this chat's user_key with the fixed argument
            // above. An empty list skips the loop and leads to the friend row below.
            ArrayList<Chat> list = chatDbManager.getChatList(chat.user_key, _id);
            UtilsLog.e("tt","-------list-------"+list.size());
            for (int i = 0; i < list.size(); i++) {
                UtilsLog.e("tt","-------Tools-------"+list.get(i).type);
                // The first stored chat whose type is not agent/sfb saves the sender as a
                // temporary contact and returns at once, so the friend row below is never written
                // in that case.
                if (!isAgentOrSfb(list.get(i).type)) {
                    ImContact imcontact;
                    imcontact = new ImContact(chat.form, chat.form, "", "0", "", "", "",
                            "", "", "", "1", "临时客户", "");
                    imDbManager.insertContact(imcontact);
                    return;
                }
            }
                ImContact imcontact = new ImContact();
                imcontact.name = chat.form;
                // The sender's agentname is used only when non-empty and different from the
                // current user's own nickname; otherwise nickname stays unset on the new row.
                if (!StringUtils.isNullOrEmpty(chat.agentname) && !ChatInit.getNickname().equals(chat.agentname)) {
                    imcontact.nickname = chat.agentname;
                }
                // Unlike the temporary rows, this row is put in a named contact group and marked
                // not deleted.
                imcontact.contact_group_id = "我的好友";
                imcontact.online = "0";
                imcontact.agentid = chat.agentId;
                imcontact.isdelete = "0";
                imDbManager.insertContact(imcontact);
            } else {
                ImContact imcontact = new ImContact(chat.form, chat.form, "", "0", "", "", "", "", "", "", "1", "临时客户", "");
                imDbManager.insertContact(imcontact);
            }
        } else if (isToChatActivity(chat, imDbManager)) {
            ImContact imcontact;
            ImContact imContact = imDbManager.getAllContact(chat.form);
            // Picks the nickname in this order: the existing contact's nickname, then the
            // message's agentname, then the raw sender id.
            if (imContact != null && !StringUtils.isNullOrEmpty(imContact.nickname)) {
                imcontact = new ImContact(chat.form, imContact.nickname, "", "0", "", "", "", "", "", "", "1", "临时客户", "");
            } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                imcontact = new ImContact(chat.form, chat.agentname, "", "0", "", "", "", "", "", "", "1", "临时客户", "");
            } else {
                imcontact = new ImContact(chat.form, chat.form, "", "0", "", "", "", "", "", "", "1", "临时客户", "");
            }
            // Senders whose id starts with "x:" get isdelete set to "0" on the new row.
            if (chat.form.startsWith("x:")) {
                imcontact.isdelete = "0";
            }
            imDbManager.insertContact(imcontact);
        }
    }

    public static void forQK(ImDbManager imDbManager, String tempname) {
        ImContact imcontact;
        // Same rule as formaixinfang, but the new row uses tempname as both name and nickname and
        // passes "1" instead of "0".
        imcontact = imDbManager.getAllContact(tempname);
        if (imcontact == null || StringUtils.isNullOrEmpty(imcontact.nickname)) {
            // 新加到联系人中
            ImContact imcontact1 = new ImContact(tempname,
                    tempname, "", "0", "", "", "", "", "",
                    "", "1", "临时客户", "");
            imDbManager.insertContact(imcontact1);
        }
    }

    // 聊天
    public static boolean isChat(Chat chat) {
        boolean ischat = false;
        // Accepts 20 commands: all 15 of normalChat plus the deletegroup, kick, exitgroup,
        // modifygroup and movetoteam result commands.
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

    public static boolean isGroupChat(Chat chat) {
        boolean isGroupChat = false;
        // An empty houseid gives false before the command is checked, so even a "group_chat"
        // without houseid is not treated as group chat.
        if (!StringUtils.isNullOrEmpty(chat.houseid)) {
            // 13 commands qualify; "card" counts here but "house" and "movetoteam_ret" do not.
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

    public static Chat getMessage(Context mContext, String tousername) {
        ChatDbManager manager = new ChatDbManager(mContext);
        // Replaces the text of media, card and house messages with a bracketed placeholder label.
        // Other commands keep their stored text. The change is made on the returned object only;
        // nothing here writes it back.
        Chat chat = manager.getLastMessage(tousername);
        if ("img".equals(chat.command) || "group_img".equals(chat.command)) {
            chat.message = "[图片]";
        } else if ("video".equals(chat.command)
                || "group_video".equals(chat.command)) {
            chat.message = "[视频]";
        } else if ("voice".equals(chat.command)
                || "group_voice".equals(chat.command)) {
            chat.message = "[语音]";
        } else if ("card".equals(chat.command)
                || "group_card".equals(chat.command)) {
            chat.message = "[名片]";
        } else if ("house".equals(chat.command)
                || "group_house".equals(chat.command)) {
            chat.message = "[房源]";
        }
        return chat;
    }

    /**
     * 为了防出错
     *
     * @param object
     */
    public static String getNickName(Object object, Context context) {
        // ImContact names are tried in order: RemarksName, nickname, name, imusername. For a Chat
        // the choice depends on isComMsg. A null or other object type fails both instanceof checks
        // and returns "".
        String nickName = "";
        if (object instanceof ImContact) {
            try {
                ImContact imcontact = (ImContact) object;
                if (imcontact == null) {
                    return "";
                } else if (!StringUtils.isNullOrEmpty(imcontact.RemarksName)) {
                    nickName = imcontact.RemarksName;
                } else if (!StringUtils.isNullOrEmpty(imcontact.nickname)) {
                    nickName = imcontact.nickname;
                } else if (!StringUtils.isNullOrEmpty(imcontact.name)) {
                    nickName = imcontact.name;
                } else if (!StringUtils.isNullOrEmpty(imcontact.imusername)) {
                    nickName = imcontact.imusername;
                }
            } catch (Exception e) {
            }
        } else if (object instanceof Chat) {
            try {
                Chat chat = (Chat) object;
                if (chat == null) {
                    return "";
                } else if (1 == chat.isComMsg) {
                    // addbuddy_ret looks the sender up even when chat.nickname is set. Because
                    // form was checked non-empty above, the chain always ends at chat.form at the
                    // latest.
                    if ("addbuddy_ret".equals(chat.command)) {
                        if (StringUtils.isNullOrEmpty(chat.form)) {
                            return "";
                        }
                        ImDbManager imDbManager = new ImDbManager(context);
                        ImContact imcontact = imDbManager
                                .getAllContact(chat.form);
                        // A missing contact yields "" from getNickName and goes on to the
                        // fallbacks below.
                        if (imcontact != null && !StringUtils.isNullOrEmpty(imcontact.RemarksName)) {
                            nickName = imcontact.RemarksName;
                        } else {
                            nickName = Tools.getNickName(imcontact, context);
                            if (StringUtils.isNullOrEmpty(nickName)) {
                                nickName = imDbManager.getNickNameforchatGroup(chat);
                                if (StringUtils.isNullOrEmpty(nickName)) {
                                    nickName = chat.form;
                                    if (StringUtils.isNullOrEmpty(nickName)) {
                                        nickName = chat.agentname;
                                    }

                                }
                            }
                        }
                    } else {
                        // For other commands, the message's own nickname wins. If the sender has
                        // no contact row, nickName stays "" with no fallback to form or agentname.
                        if (!StringUtils.isNullOrEmpty(chat.nickname)) {
                            nickName = chat.nickname;
                        } else {
                            if (StringUtils.isNullOrEmpty(chat.form)) {
                                return "";
                            }
                            ImDbManager imDbManager = new ImDbManager(context);
                            ImContact imcontact = imDbManager
                                    .getAllContact(chat.form);
                            if (imcontact != null) {
                                nickName = Tools.getNickName(imcontact, context);
                                if (StringUtils.isNullOrEmpty(nickName)) {
                                    nickName = imDbManager
                                            .getNickNameforchatGroup(chat);
                                    if (StringUtils.isNullOrEmpty(nickName)) {
                                        nickName = chat.form;
                                        if (StringUtils.isNullOrEmpty(nickName)) {
                                            nickName = chat.agentname;
                                        }

                                    }
                                }
                            }
                        }
                    }
                } else if (0 == chat.isComMsg) {
                    try {
                        // isComMsg 0 uses the current user's nickname, else the IM username after
                        // StringUtils.deleteMH. If both are empty the result is "".
                        if (!StringUtils.isNullOrEmpty(ChatInit.getNickname())) {
                            //用户名替换
                            nickName = ChatInit.getNickname();
                        } else if (!StringUtils.isNullOrEmpty(ChatInit.getImusername())) {
                            nickName = StringUtils.deleteMH(ChatInit.getImusername());
                        } else {
                            return "";
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Any isComMsg value other than 0 or 1 gives "".
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }
        // Makes sure the result is never null, even if a database fallback returned null.
        if (StringUtils.isNullOrEmpty(nickName)) {
            nickName = "";
        }
        return nickName;
    }

    public static String getChatNickName(Chat chat, Context context) {
        String nickName = "";
        // Unlike getNickName, this ignores isComMsg and command and always looks up the sender's
        // contact row.
        ImDbManager imDbManager = new ImDbManager(context);
        ImContact imcontact = imDbManager.getAllContact(chat.form);
        // With no contact row it uses the message's nickname, else its username. With a row it
        // uses the same RemarksName, nickname, name, imusername order as getNickName and stays ""
        // if all are empty.
        if (imcontact == null) {
            if (!StringUtils.isNullOrEmpty(chat.nickname)) {
                nickName = chat.nickname;
            } else {
                nickName = chat.username;
            }
        } else if (!StringUtils.isNullOrEmpty(imcontact.RemarksName)) {
            nickName = imcontact.RemarksName;
        } else if (!StringUtils.isNullOrEmpty(imcontact.nickname)) {
            nickName = imcontact.nickname;
        } else if (!StringUtils.isNullOrEmpty(imcontact.name)) {
            nickName = imcontact.name;
        } else if (!StringUtils.isNullOrEmpty(imcontact.imusername)) {
            nickName = imcontact.imusername;
        }
        // Every result, including the message fallbacks, is passed through StringUtils.deleteMH
        // before it is returned.
        return StringUtils.deleteMH(nickName);
    }
}
