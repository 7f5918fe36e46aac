/*
 * Row type stored in the "currenttime" table through afinal, holding an id, a numeric soufunid and
 * a time kept as a string, with no logic.
 */
package com.solvivo.jc.db;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "currenttime")
public class CurrentTime {
    private int id;
    private long soufunid;
    /**
     * Stored as text; this class neither parses nor checks its format.
     */
    private String currenttime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSoufunid() {
        return soufunid;
    }

    public void setSoufunid(long soufunid) {
        this.soufunid = soufunid;
    }

    public String getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(String currenttime) {
        this.currenttime = currenttime;
    }
}
