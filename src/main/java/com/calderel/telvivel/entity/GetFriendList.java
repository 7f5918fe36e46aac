/*
 * Gson shape of the getFriends reply, with the friends held in data.
 */
package com.calderel.telvivel.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFriendList implements Serializable{
    public String command;
    public String msg;
    public int ret_code;
    public ArrayList<FriendInfo> data;
}
