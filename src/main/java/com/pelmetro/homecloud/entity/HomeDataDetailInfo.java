/*
 * One chart point: a date label and a total, both strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class HomeDataDetailInfo implements Serializable {
    public String date;//日期（主要用户折线图横坐标）
    public String totalCount;//总人数（主要用户折线图纵坐标）

}
