/*
 * Menu list response with message and status text and a list of menu entries.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的 菜单实体类
 */
public class MineMenuEntity implements Serializable {

    public String message;//返回信息
    public String status;//返回码
    public List<Data> Data;

    /**
     * Returns the same list as the public Data field under another name; both read one reference.
     */
    public List<Data> getList() {
        return Data;
    }

    public static class Data implements Serializable {
        public String MenuIcon;//菜单icon
        public String MenuId;//菜单id
        public String WapUrl;
        public String MenuName;
        public String Icon2;
    }
}
