/*
 * Page of list entries, with code, message, total count and page count all held as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class DoufangListRoot implements Serializable {

    public String code;
    public String message;
    public String totalCount;
    public String totalPage;
    public List<DoufangListDataEntity> data;

}
