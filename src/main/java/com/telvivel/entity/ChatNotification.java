package com.telvivel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the chat interface's notice list (command getNotification): result code, message and the
 * notices sent (field "data").
 */
public class ChatNotification implements Serializable {
    private static final long serialVersionUID = 1L;
    public String command;
    public int ret_code;
    public String msg;
    private List<AlreadySendDetailInfo> data;

    public List<AlreadySendDetailInfo> getData() {
        return data;
    }

    /** One notice sent. */
    public static class AlreadySendDetailInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String message;
        private String msgContent;
        private String sendto;
        private String title;
        private String messagetime;
        private String state;

        public String getMessage() {
            return message;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public String getSendto() {
            return sendto;
        }

        public String getTitle() {
            return title;
        }

        public String getMessagetime() {
            return messagetime;
        }

        public String getState() {
            return state;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public void setSendto(String sendto) {
            this.sendto = sendto;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessagetime(String messagetime) {
            this.messagetime = messagetime;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
