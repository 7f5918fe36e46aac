/*
 * Wraps two version-check strings inside a nested Root object, whereas IsNewVersionXml holds the
 * same two fields flat.
 */
package com.pelmetro.homecloud.entity.zxb;

import java.io.Serializable;

/**
 *@description：装修宝-判断安卓版本实体
 */
public class IsNewVersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until assigned; the two strings can only be reached through it.
     */
    public Root Root;

    public class Root implements Serializable {

        private static final long serialVersionUID = 1L;

        public String trainserrmsgandroidios;
        public String trainserrlogout;
    }
}
