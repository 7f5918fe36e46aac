/*
 * A page of fangcoin transfer records: page count and total as strings, plus a FangcoinToOthers
 * list that is null if unset.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class FangcoinToOthersInfo implements Serializable{
    // 范币分页信息
    public String totalPage;
    // 范币总个数
    public String totalCount;
    public List<FangcoinToOthers> fangcoinToOthers;

}
