/*
 * Amount and status pair; status is compared as text, not as a number.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class YejiInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String yeji_money;

    // 1 表示未达成， 2 表示达成
    public String yeji_status;

}
