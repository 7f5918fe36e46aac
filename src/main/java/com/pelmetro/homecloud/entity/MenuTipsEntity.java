/*
 * Tips response with message and status text and a list of id-text entries.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class MenuTipsEntity implements Serializable{

    public String message;//返回信息
    public String status;//返回码
    public List<DataEntity> Data;

    /**
     * Non-static inner class: an instance needs an enclosing MenuTipsEntity.
     */
    public class DataEntity implements Serializable{
        public String TipId;//名字id，需关联此接口返回的列表
        public String TipText;//名字

    }
}
