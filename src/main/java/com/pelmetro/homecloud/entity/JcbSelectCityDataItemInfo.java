package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class JcbSelectCityDataItemInfo implements Serializable{

    /**
     * Documented as an int but stored as a String.
     */
    public String cityid;//	int	城市id

    public String cityname;//	string	城市名称
}
