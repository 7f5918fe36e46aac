/*
 * Holds a detail response: status, message, a wap string and two lists of title and data text
 * pairs.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ZygwDetailEntity implements  Serializable{

    public String status;
    public String message;
    public String wap;
    public List<ItemTitle> listtitle;
    public List<MoreItemTitle> morelisttitle;

    /**
     * ItemTitle and MoreItemTitle have identical fields but are separate types, so entries cannot
     * move between listtitle and morelisttitle without copying.
     */
    public class ItemTitle implements Serializable{
        public String title;
        public String data;
    }


    public class MoreItemTitle implements Serializable{
        public String title;
        public String data;
    }

}
