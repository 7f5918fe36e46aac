/*
 * Generic response wrapper that can carry a ListBean, a map from string keys to lists of T, a
 * MyCustomerInfo, an aid string, a BaseInfo bean and a plain list of T; each slot is set and read
 * on its own and stays null until its setter runs.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XFB_ListBeanResult<T> implements Serializable {
    // 含有返回结果的结构 如果返回字段为D，则可创建本类的对象（带有泛型），调用T.getList(),取得的对象再进行强转
    private static final long serialVersionUID = 1L;

    private ListBean bean;

    /**
     * Declared as HashMap and ArrayList rather than Map and List, so callers must pass those
     * concrete types.
     */
    private HashMap<String, ArrayList<T>> map;

    // 子帐号
    private MyCustomerInfo myCusomter;

    // 置业顾问返回字段
    public String aid;

    // 注册返回的错误信息
    private BaseInfo baseBean = null;// 基础返回错误信息
    private List<T> list = null;// 返回结果集合

    public ListBean getBean() {
        return bean;
    }

    public void setBean(ListBean bean) {
        this.bean = bean;
    }

    public HashMap<String, ArrayList<T>> getMap() {
        return map;
    }

    public void setMap(HashMap<String, ArrayList<T>> map) {
        this.map = map;
    }

    public MyCustomerInfo getMyCusomter() {
        return myCusomter;
    }

    public void setMyCusomter(MyCustomerInfo myCusomter) {
        this.myCusomter = myCusomter;
    }

    public BaseInfo getBaseBean() {
        return baseBean;
    }

    public void setBaseBean(BaseInfo baseBean) {
        this.baseBean = baseBean;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
