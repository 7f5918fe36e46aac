/*
 * Serializable holder for a new-version notice: message, id, address, state and upgrade flag, all
 * strings behind getter/setter pairs whose parameter names match the fields exactly, which is why
 * each setter needs the this. qualifier.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class Upgrade implements Serializable {
    /**
     * Fixed UID keeps serialized instances compatible across field edits that don't change types.
     */
    private static final long serialVersionUID = 1L;
    private String NewVersionMessage;

    private String NewVersionID;

    private String NewVersionAddress;

    private String NewVersionState;

    /**
     * Flag kept as text, so callers compare strings instead of reading a boolean.
     */
    private String IsUpgrade;

    public String getNewVersionMessage() {
        return NewVersionMessage;
    }

    public void setNewVersionMessage(String NewVersionMessage) {
        this.NewVersionMessage = NewVersionMessage;
    }

    public String getNewVersionID() {
        return NewVersionID;
    }

    public void setNewVersionID(String NewVersionID) {
        this.NewVersionID = NewVersionID;
    }

    public String getNewVersionAddress() {
        return NewVersionAddress;
    }

    public void setNewVersionAddress(String NewVersionAddress) {
        this.NewVersionAddress = NewVersionAddress;
    }

    public String getNewVersionState() {
        return NewVersionState;
    }

    public void setNewVersionState(String NewVersionState) {
        this.NewVersionState = NewVersionState;
    }

    public String getIsUpgrade() {
        return IsUpgrade;
    }

    public void setIsUpgrade(String IsUpgrade) {
        this.IsUpgrade = IsUpgrade;
    }
}
