package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 	楼盘联想(suggest)接口返回结果：data.hit 为匹配的楼盘
 *
 */
public class SuggestResultEntity implements Serializable {

    public String code;
    public String message;
    public BData data;

    public class BData implements Serializable {
        public List<BHit> hit;
    }

    public class BHit implements Serializable {
        public String name;
        public String newcode;
        public String city;
    }

}
