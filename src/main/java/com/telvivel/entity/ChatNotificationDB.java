/*
 * Holds one chat notification record, which afinal's SQLite mapping stores in the
 * ChatNotificationDB table with id as the key column. Every field is private and is reached
 * through a plain getter and setter. The class is Serializable, so a whole record can be passed
 * between components.
 */
package com.telvivel.entity;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "ChatNotificationDB")
public class ChatNotificationDB implements Serializable {
    /**
     * The int key defaults to 0 until it is set.
     */
    @Id(column = "id")
    private int id;

    private String soufunid;//用户id
    private String sendto;//发送给谁
    private String command;
    private String housetitle;
    private String message;
    private String msgContent;
    /**
     * "tongzhi" is the same purpose value that BaseChatListItemViewZNotice checks before showing
     * the system-reminder icon and title.
     */
    private String purpose;//"tongzhi"为系统提醒（z_notice)
    /**
     * This int flag is 0 on a new record.
     */
    private int isDel;
    /**
     * Kept as a Date, unlike messagetime below, which is held as a raw string.
     */
    private Date createTime;

    private String messagetime;
    private String logourl;
    private String usertitle;
    private String orderId;
    /**
     * Starts at 0 explicitly, the same value Java would give the int by default.
     */
    private int isOpen = 0;
    private String taked;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSoufunid() {
        return soufunid;
    }

    public void setSoufunid(String soufunid) {
        this.soufunid = soufunid;
    }

    public String getSendto() {
        return sendto;
    }

    public void setSendto(String sendto) {
        this.sendto = sendto;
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

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getMessagetime() {
        return messagetime;
    }

    public void setMessagetime(String messagetime) {
        this.messagetime = messagetime;
    }

    public String getLogourl() {
        return logourl;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public String getUsertitle() {
        return usertitle;
    }

    public void setUsertitle(String usertitle) {
        this.usertitle = usertitle;
    }

    public String getTaked() {
        return taked;
    }

    public void setTaked(String taked) {
        this.taked = taked;
    }

    /**
     * Lists all sixteen fields. A new field must be added here by hand to appear in logs.
     */
    @Override
    public String toString() {
        return "ChatNotificationDB [id=" + id + ", soufunid=" + soufunid + ", sendto=" + sendto + ", command=" + command
                + ", housetitle=" + housetitle + ", message=" + message + ", msgContent=" + msgContent
                + ", purpose=" + purpose + ", isDel=" + isDel + ", createTime=" + createTime + ", messagetime="
                + messagetime + ", logourl=" + logourl + ", usertitle=" + usertitle + ", orderId=" + orderId
                + ", isOpen=" + isOpen + ", taked=" + taked + "]";
    }
}
