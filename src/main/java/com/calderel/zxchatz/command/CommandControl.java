/*
 * Maps messages to adapter view-type numbers by scanning ChatManager.commandList in order, and
 * maps type numbers back to commands. There are separate numberings for the chat list, the chat
 * window, the message list and the trans-more list, plus one flat index across all commands' grid
 * views. Each pair of type and lookup methods agrees only while commandList stays unchanged
 * between the two calls.
 */
package com.calderel.zxchatz.command;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;

import java.util.ArrayList;

/**
 * Command类的帮助类
 */
public class CommandControl {

    /**
     * ChatList
     */
    public static int getChatListActivityTypeCount() {
        return ChatManager.getInstance().commandList.size();
    }

    public static int getChatListActivityTypeInt(TelviVel chat) {
        // The first match wins; a chat that no command claims also gets 0, the same type as the
        // first command.
        int typeint = 0;
        for (int i = 0; i < ChatManager.getInstance().commandList.size(); i++) {
            if (ChatManager.getInstance().commandList.get(i).isCommand(chat) != null) {
                typeint = i;
                break;
            }
        }
        return typeint;
    }

    public static Command getChatListActivityCommandByType(int type) {
        return ChatManager.getInstance().commandList.get(type);
    }

    /**
     * ChatActivity
     */
    public static int getChatActivityTypeCount() {
        // 2*N+1 N为command数
        return ChatManager.getInstance().commandList.size() * 2 + 1;
    }

    public static int getChatActivityTypeInt(TelviVel chat) {
        // A match at index i gives i+1 when isComMsg is 1 and N+i+1 otherwise; e.g. with N=3,
        // index 1 gives 2 or 5. There is no break, so the last match decides; 0 means no command
        // matched.
        int type = 0;
        for (int i = 0; i < ChatManager.getInstance().commandList.size(); i++) {
            if (ChatManager.getInstance().commandList.get(i).isCommand(chat) != null) {
                if (1 == chat.isComMsg) {
                    type = i + 1;
                } else {
                    type = ChatManager.getInstance().commandList.size() + i + 1;
                }
            }
        }
        return type;
    }

    public static Command getChatActivityCommandByType(int type) {
        // With N=3, type 5 goes through the first branch to index 1 and type 2 goes through the
        // second branch to index 1; type N maps to the last command. type must be in 1..2N.
        int size = ChatManager.getInstance().commandList.size();
        if (type - size > 0) {
            return ChatManager.getInstance().commandList.get(type - size - 1);
        }
        return ChatManager.getInstance().commandList.get(type - 1);
    }

    /**
     * chatMessageListActivity
     */
    public static int getChatMessageActivityTypeCount() {
        // 1+N N为command数
        return ChatManager.getInstance().commandList.size() + 1;
    }

    /**
     * 只有返回非0的命令类型才会加入类型数组，而且只有在ChatMessageActivity里才会调到这个方法
     */
    public static int getChatMessageActivityTypeInt(TelviVel chat) {
        // Type is the command's position among commands that have a message-list item, plus 1,
        // matching the filtered lookup below.
        int type = 0;
        int n = 0;
        for (int i = 0; i < ChatManager.getInstance().commandList.size(); i++) {
            Command command = ChatManager.getInstance().commandList.get(i);
            boolean matches = command.isCommand(chat) != null;
            if (command.getchatMessageListActivityItem() != null) {
                n++;
                // Without a break, the last matching command that has an item wins.
                if (matches) {
                    type = n;
                }
            }
        }
        return type;
    }

    public static Command getChatMessageActivityCommandByType(int type) {
        // Uses the same filter as the type method; type must be at least 1, and a type past the
        // filtered count returns null.
        ArrayList<Command> commands = new ArrayList<Command>();// 所有的ChatMessageTabItem的command集合
        for (int i = 0; i < ChatManager.getInstance().commandList.size(); i++) {
            if (ChatManager.getInstance().commandList.get(i).getchatMessageListActivityItem() != null) {
                commands.add(ChatManager.getInstance().commandList.get(i));
            }
        }
        if (commands.size() > type - 1) {
            return commands.get(type - 1);
        }
        return null;
    }

    public static int geChatTransMoreActivityTypeCount() {
        return ChatManager.getInstance().commandList.size() + 1;
    }

    public static int geChatTransMoreActivityTypeInt(TelviVel chat) {
        // Same numbering as the message-list type, but filtered on getchatTransMoreActivityItem,
        // which the base class leaves null.
        int type = 0;
        int n = 0;
        for (int i = 0; i < ChatManager.getInstance().commandList.size(); i++) {
            Command command = ChatManager.getInstance().commandList.get(i);
            boolean matches = command.isCommand(chat) != null;
            if (command.getchatTransMoreActivityItem() != null) {
                n++;
                if (matches) {
                    type = n;
                }
            }
        }
        return type;
    }

    public static Command getChatTransMoreActivityCommandByType(int type) {
        ArrayList<Command> commands = new ArrayList<Command>();// 所有的TransMoreItem的command集合
        for (int i = 0; i < ChatManager.getInstance().commandList.size(); i++) {
            if (ChatManager.getInstance().commandList.get(i).getchatTransMoreActivityItem() != null) {
                commands.add(ChatManager.getInstance().commandList.get(i));
            }
        }
        // type must be from 1 to the filtered count, or get throws IndexOutOfBoundsException.
        return commands.get(type - 1);
    }

    public static int getChatActivityGridViewCount(TelviVel chat) {
        int i = 0;
        for (Command c : ChatManager.getInstance().commandList) {
            if (c.getBaseChatGridItemViews(chat) == null)
                continue;
            i += c.getBaseChatGridItemViews(chat).size();
        }
        return i;
    }

    public static Command getCommandEntityByPositonForChatActivityGrid(int position) {
        // Keeps a running total of the non-null grid list sizes; the first command whose total
        // exceeds position owns it. E.g. with sizes 3 and 4, positions 0-2 go to the first
        // command, 3-6 to the second, and 7 or more give null.
        int total = 0;
        Command targetCmd = null;
        for (Command c : ChatManager.getInstance().commandList) {
            if (c.baseChatGridItemViews == null)
                continue;
            total = total + c.baseChatGridItemViews.size();
            if (position <= (total - 1)) {// 位置小于下标
                targetCmd = c;
                break;
            }
        }
        return targetCmd;
    }

    public static int getPositonForChatActivityGridByPosition(int position) {
        int total = 0;
        int gPosition = -1;
        for (Command c : ChatManager.getInstance().commandList) {
            if (c.baseChatGridItemViews == null)
                continue;
            total = total + c.baseChatGridItemViews.size();
            if (position <= (total - 1)) {// 位置小于下标
                // Index inside the owning command: size - total + position; sizes 3 and 4 with
                // position 5 give 4-7+5 = 2. A position past the end returns -1.
                gPosition = c.baseChatGridItemViews.size() - total + position;
                break;
            }
        }
        return gPosition;
    }

    public static Command getCommandEntityByCommand(TelviVel chat) {
        // The last claiming command wins, unlike getChatListActivityTypeInt, which keeps the
        // first; null if no command claims the chat.
        Command targetCmd = null;
        for (Command c : ChatManager.getInstance().commandList) {
            if (null != c.isCommand(chat)) {
                targetCmd = c;
            }
        }
        return targetCmd;
    }
}
