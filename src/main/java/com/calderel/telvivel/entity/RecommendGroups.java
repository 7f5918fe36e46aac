/*
 * Gson shape of the recommendGroups reply; ret_code is a String here, not an int.
 */
package com.calderel.telvivel.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendGroups implements Serializable {
    private static final long serialVersionUID = 1L;
    public String command;
    public String msg;
    public String ret_code;
    public ArrayList<SearchGroupInfo> data;

}
