/*
 * Serializable contact record shaped like LinkPerson_GZBean, with designerid in place of
 * gongzhangid. It also overrides toString to print all seven fields.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 用户:联系人设计师(装修详情)
 * 
 * 
 */
public class LinkPerson_SJBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String logo, rename, tel, designerid, soufunid, soufunname, tel400;

    @Override
    public String toString() {
        return "LinkPerson_SJBean [logo=" + logo + ", rename=" + rename
                + ", tel=" + tel + ", designerid=" + designerid
                + ", soufunid=" + soufunid + ", soufunname=" + soufunname
                + ", tel400=" + tel400 + "]";
    }

}
