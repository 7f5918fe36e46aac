/*
 * Carries a result code, a message, a count and a list of MaterialInfo entries, each with a plain
 * getter and setter.
 */
package com.solvivo.app.doufang.entity;

import java.io.Serializable;
import java.util.List;

public class MaterialResponse implements Serializable {
    /**
     * Stored apart from data, so it need not match data.size().
     */
    private int count;
    /**
     * May be null if never set. Callers should check it before iterating.
     */
    private List<MaterialInfo> data;
    private int code;
    private String msg;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setData(List<MaterialInfo> data) {
        this.data = data;
    }

    public List<MaterialInfo> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
