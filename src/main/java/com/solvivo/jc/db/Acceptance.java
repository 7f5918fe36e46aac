/*
 * Row type stored in the "acceptance" table through afinal's annotation-based database layer. It
 * holds plain fields with getters and setters and has no logic of its own.
 */
package com.solvivo.jc.db;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 验收项Bean
 */
@Table(name = "acceptance")
public class Acceptance {
    /**
     * Marks this field as the table's primary key for the afinal mapping.
     */
    @Id
    private int id;
    /**
     * Held as a String here, while CurrentTime keeps a field of the same name as a long.
     */
    private String soufunid;
    /**
     * The three counts are independent ints; nothing in this class keeps them consistent with each
     * other.
     */
    private int isYesCount;
    private int isNoCount;
    private int isNotSelectCount;
    private String content;
    /**
     * Starts at 0 for a new object; the int type places no limit on which values may be stored.
     */
    private int isDateSelect = 0;
    private String orderid;
    /**
     * 是否缺项
     */
    private int quexiang = 0;
    /**
     * 缺项内容
     */
    private String quexiangContent;
    /**
     * Stored as an int column; no relation to other tables is enforced here.
     */
    private int constructauditid;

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

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsYesCount() {
        return isYesCount;
    }

    public void setIsYesCount(int isYesCount) {
        this.isYesCount = isYesCount;
    }

    public int getIsNoCount() {
        return isNoCount;
    }

    public void setIsNoCount(int isNoCount) {
        this.isNoCount = isNoCount;
    }

    public int getIsNotSelectCount() {
        return isNotSelectCount;
    }

    public void setIsNotSelectCount(int isNotSelectCount) {
        this.isNotSelectCount = isNotSelectCount;
    }

    public int getIsDateSelect() {
        return isDateSelect;
    }

    public void setIsDateSelect(int isDateSelect) {
        this.isDateSelect = isDateSelect;
    }

    public int getQuexiang() {
        return quexiang;
    }

    public void setQuexiang(int quexiang) {
        this.quexiang = quexiang;
    }

    public String getQuexiangContent() {
        return quexiangContent;
    }

    public void setQuexiangContent(String quexiangContent) {
        this.quexiangContent = quexiangContent;
    }

    public int getConstructauditid() {
        return constructauditid;
    }

    public void setConstructauditid(int constructauditid) {
        this.constructauditid = constructauditid;
    }
}
