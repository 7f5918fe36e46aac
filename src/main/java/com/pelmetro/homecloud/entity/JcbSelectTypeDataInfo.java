package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class JcbSelectTypeDataInfo implements Serializable{

    /**
     * Documented as an int but stored as a String.
     */
    public String productcategoryid;//	int	通服课程分类id  传 products(数组)

    public String productnameString;//	string	通服课程分类名称
}
