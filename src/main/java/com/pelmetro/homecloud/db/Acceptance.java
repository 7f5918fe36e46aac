/*
 * Plain data holder that the afinal annotations map to table acceptance, with id as the primary
 * key. It holds a content string, three counters, two int fields that default to 0, an audit id
 * and a second content string. Getters and setters pass values through without checks.
 */
package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "acceptance")
public class Acceptance {
    @Id
    private int id;
    private String soufunid;
    private String orderid;
    private String content;
    /**
     * The three counters are independent ints. Nothing here keeps them consistent with content or
     * with each other.
     */
    private int isYesCount;
    private int isNoCount;
    private int isNotSelectCount;
    /**
     * Starts at 0 in every new object, so a row saved without calling the setter stores 0.
     */
    private int isDateSelect = 0;
    private int quexiang = 0;
    private int constructauditid;
    private String quexiangContent;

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
