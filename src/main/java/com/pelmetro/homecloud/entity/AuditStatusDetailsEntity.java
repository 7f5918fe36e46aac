/*
 * Holds an audit outcome: an explanation, a success flag, a state code and name, and item rows,
 * reached through getters and setters.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class AuditStatusDetailsEntity implements Serializable{
    private String explain;
    /**
     * A primitive boolean, so it reads false until set; its accessors are isSeccess and
     * setSeccess.
     */
    private boolean seccess;
    private String stateName;
    private String state;
    private List<AuditStatusItemEntity> rows;
    public String getExplain() {
        return explain;
    }
    public void setExplain(String explain) {
        this.explain = explain;
    }
    public boolean isSeccess() {
        return seccess;
    }
    public void setSeccess(boolean seccess) {
        this.seccess = seccess;
    }
    public String getStateName() {
        return stateName;
    }
    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public List<AuditStatusItemEntity> getRows() {
        return rows;
    }
    public void setRows(List<AuditStatusItemEntity> rows) {
        this.rows = rows;
    }
    /**
     * Builds a one-line debug text; string fields are quoted, the flag is not, and rows prints
     * through the list's own toString, with null shown when any field is unset.
     */
    @Override
    public String toString() {
        return "AuditStatusDetailsEntity{" +
                "explain='" + explain + '\'' +
                ", seccess=" + seccess +
                ", stateName='" + stateName + '\'' +
                ", state='" + state + '\'' +
                ", rows=" + rows +
                '}';
    }
}
