/*
 * Holds the same two strings as IsNewVersionInfo.Root directly on the class, with no wrapping
 * object.
 */
package com.pelmetro.homecloud.entity.zxb;

import java.io.Serializable;

/**
 *@description：装修宝-判断安卓版本实体
 */
public class IsNewVersionXml implements Serializable {

    private static final long serialVersionUID = 1L;

    public String trainserrmsgandroidios;
    public String trainserrlogout;
}
