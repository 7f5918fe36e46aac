/*
 * Gson shape for group-update and name-card replies; data stays one unparsed string.
 */
package com.calderel.telvivel.entity;

import java.io.Serializable;

public class ChatGroupUpdateInfo implements Serializable{
    public String command;
    public String msg;
    public int ret_code;
    public String data;// 无数据时返回空 | 有数据时返回String[][] 字符串型
}
