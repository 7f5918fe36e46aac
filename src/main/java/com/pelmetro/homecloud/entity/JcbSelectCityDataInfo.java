/*
 * Wraps the city list inside a city selection response.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class JcbSelectCityDataInfo implements Serializable {

    public List<JcbSelectCityDataItemInfo> citylist;//	城市列表
}
