/*
 * Holds one chat message as an ORMLite row of table im_message, keyed by messageid. The TelviVel
 * constructor copies nine string fields from a received object and sets read to false.
 * IMMessageDao stores and updates these rows, filters them on sendto and read, and sorts them on
 * messagetime.
 */
package com.pelmetro.homecloud.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.io.Serializable;

@DatabaseTable(tableName = "im_message")
public class IMMessage implements Serializable{
    //是否已读
    @DatabaseField(columnName = "read")
    private boolean read;
    //命令
    @DatabaseField(columnName = "command")
    private String command;
    //房源信息
    @DatabaseField(columnName = "housetitle")
    private String housetitle;
    //消息
    @DatabaseField(columnName = "message")
    private String message;
    //消息Id
    @DatabaseField(id = true, columnName = "messageid")
    private String messageid;
    //消息时间
    @DatabaseField(columnName = "messagetime")
    private String messagetime;
    //消息内容
    @DatabaseField(columnName = "msgContent")
    private String msgContent;
    //用途
    @DatabaseField(columnName = "purpose")
    private String purpose;
    //发送时间
    @DatabaseField(columnName = "sendtime")
    private String sendtime;
    //接受人
    @DatabaseField(columnName = "sendto")
    private String sendto;

    /**
     * ORMLite creates objects from query rows through this no-argument constructor and then fills
     * their fields, so the constructor must stay.
     */
    public IMMessage() {

    }

    /**
     * Reads the TelviVel fields directly, so a null argument throws NullPointerException. Null
     * fields stay null because nothing is defaulted.
     */
    public IMMessage(TelviVel telviVel) {
        this.messageid = telviVel.messageid;
        // New messages always start unread. They appear in IMMessageDao.queryForUnRead until
        // setRead(true) is saved with update.
        this.read = false;
        this.command = telviVel.command;
        this.housetitle = telviVel.housetitle;
        this.message = telviVel.message;
        this.messagetime = telviVel.messagetime;
        this.msgContent = telviVel.msgContent;
        this.purpose = telviVel.purpose;
        this.sendtime = telviVel.sendtime;
        this.sendto = telviVel.sendto;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getHousetitle() {
        return housetitle;
    }

    public void setHousetitle(String housetitle) {
        this.housetitle = housetitle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageid() {
        return messageid;
    }

    /**
     * messageid is the primary key that the DAO's update and delete match on, so changing it on a
     * stored object points them at a different row.
     */
    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    /**
     * messagetime is text, so the DAO's descending sort uses string order. For example, 9 comes
     * before 10 because the character 9 is greater than 1.
     */
    public String getMessagetime() {
        return messagetime;
    }

    public void setMessagetime(String messagetime) {
        this.messagetime = messagetime;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getSendto() {
        return sendto;
    }

    public void setSendto(String sendto) {
        this.sendto = sendto;
    }

    @Override
    public String toString() {
        // Prints all ten columns, with string values in single quotes and read unquoted. A null
        // string field prints as null.
        return "IMMessage{" +
                "read=" + read +
                ", command='" + command + '\'' +
                ", housetitle='" + housetitle + '\'' +
                ", message='" + message + '\'' +
                ", messageid='" + messageid + '\'' +
                ", messagetime='" + messagetime + '\'' +
                ", msgContent='" + msgContent + '\'' +
                ", purpose='" + purpose + '\'' +
                ", sendtime='" + sendtime + '\'' +
                ", sendto='" + sendto + '\'' +
                '}';
    }
}
