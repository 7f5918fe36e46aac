/*
 * Describes one organization unit with id, name, type and sub-unit marker as strings, plus a
 * selection flag.
 */
package com.telvivel.entity;

import java.io.Serializable;

public class ChatOrgArchInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String OrgId;
    public String OrgName;
    public String OrgType;
    public String HasSubOrgs;

    /**
     * Selection state only; it plays no part in equals or hashCode.
     */
    public boolean isSelect = false;

    @Override
    public String toString() {
        return "ChatOrgArchInfo [OrgId=" + OrgId + ", OrgName=" + OrgName + ", OrgType=" + OrgType + ", HasSubOrgs=" + HasSubOrgs
                + ", isSelect=" + isSelect + "]";
    }

    /**
     * The hash mixes only OrgId and OrgType, which keeps it consistent with equals. With both
     * null, the result is 31*(31*1+0)+0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((OrgId == null) ? 0 : OrgId.hashCode());
        result = prime * result + ((OrgType == null) ? 0 : OrgType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Two entries are equal when OrgId and OrgType match, with null matching null. OrgName,
        // HasSubOrgs and isSelect are ignored, so a selected and an unselected copy count as one
        // in a Set.
        ChatOrgArchInfo other = (ChatOrgArchInfo) obj;
        if (OrgId == null) {
            if (other.OrgId != null)
                return false;
        } else if (!OrgId.equals(other.OrgId))
            return false;
        if (OrgType == null) {
            if (other.OrgType != null)
                return false;
        } else if (!OrgType.equals(other.OrgType))
            return false;
        return true;
    }

}
