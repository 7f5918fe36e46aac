/*
 * Row type stored in the "auth" table through afinal's annotation-based database layer. All fields
 * are stored as columns except messageCount, which lives only in memory. The class is otherwise
 * plain getters and setters plus a toString that prints every field.
 */
package com.solvivo.jc.db;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 用户权限
 */
@Table(name = "auth")
public class AuthDBInfo {
    private int id;
    private String soufunid;
    private String name;
    private String status;
    private String level;
    private String description;
    /**
     * Stored as a plain int; this class does not check it against any set of windows.
     */
    private int windowID;
    private int menuLogo;
    private int isRedDone;
    /**
     * Transient keeps this field out of the table. A row read back from the database has 0 here
     * until a caller sets it again.
     */
    @Transient
    private int messageCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWindowID() {
        return windowID;
    }

    public void setWindowID(int windowID) {
        this.windowID = windowID;
    }

    public int getMenuLogo() {
        return menuLogo;
    }

    public void setMenuLogo(int menuLogo) {
        this.menuLogo = menuLogo;
    }

    public int getIsRedDone() {
        return isRedDone;
    }

    public void setIsRedDone(int isRedDone) {
        this.isRedDone = isRedDone;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getSoufunid() {
        return soufunid;
    }

    public void setSoufunid(String soufunid) {
        this.soufunid = soufunid;
    }

    @Override
    public String toString() {
        // Prints every field, including the transient messageCount, so the output can show a value
        // that is not in the table.
        return "AuthDBInfo{" +
                "id=" + id +
                ", soufunid='" + soufunid + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", level='" + level + '\'' +
                ", description='" + description + '\'' +
                ", windowID=" + windowID +
                ", menuLogo=" + menuLogo +
                ", isRedDone=" + isRedDone +
                ", messageCount=" + messageCount +
                '}';
    }
}
