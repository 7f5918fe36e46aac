/*
 * Type selection response: result, timestamp and message text plus a list of category entries.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class JcbSelectTypeEntity implements Serializable{

    public String result;


    public String timestamp;


    public String message;

    public List<JcbSelectTypeDataInfo> data;
}
