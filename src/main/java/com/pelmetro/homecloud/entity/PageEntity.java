/*
 * Response wrapper: text status, msg and success, plus obj, a list of PageInfoEntity records that
 * stays null until assigned.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类说明：基地城市
 */

public class PageEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String status;
    public String msg;
    public String success;
    public List<PageInfoEntity> obj;
}
