/*
 * City selection response: result, timestamp and message text plus the city list payload.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class JcbSelectCityEntity implements Serializable{

    public String result;


    public String timestamp;


    public String message;

    public JcbSelectCityDataInfo data;
}
