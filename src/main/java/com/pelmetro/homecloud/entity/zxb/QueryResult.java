/*
 * Holds a generic request result: many status, message and count fields as Strings, an untyped
 * bean and a list of T. Several fields overlap by name, such as Issuccess and issuccess, or msg,
 * message, mesage, errormsg and errormessage. Each of these is separate storage, so a reader must
 * check the field the response actually fills.
 */
package com.pelmetro.homecloud.entity.zxb;

import java.io.Serializable;
import java.util.List;

/**
 *@description：装修宝-请求返回实体
 */
public class QueryResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    public String ErrorCode;
    public String Title;
    public String Issuccess;
    public String TotalCount;
    public String refreshused;
    public String refreshunused;
    public String issuccess;
    public String errormsg;
    public String code;
    public String message;
    public String allcount;
    public String msg;
    public String mesage;
    public String daypointnum;
    public String nodaypointnum;
    public String allpointnum;
    public String allreusltnum;
    public String pagesize;
    public String page;
    public String errormessage;
    public String result;
    public String count;
    /**
     * Typed as Object, so callers cast it to whatever they stored, and a wrong cast fails only at
     * runtime with ClassCastException.
     */
    private Object bean;
    private List<T> list;

    public Object getBean() {
        return bean;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

    /**
     * Returns count, the value stored by setCount.
     */
    public String getCount() {
        return count;
    }

    /**
     * count is also public, so this setter and direct assignment write the same field.
     */
    public void setCount(String count) {
        this.count = count;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through getList.
     */
    public void setList(List<T> list) {
        this.list = list;
    }


    public String getAllcount() {
        return allcount;
    }

    public void setAllcount(String allcount) {
        this.allcount = allcount;
    }
}
