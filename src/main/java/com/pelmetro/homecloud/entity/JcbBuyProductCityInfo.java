/*
 * City list response: a code, a message and a list of entries that each name one city.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class JcbBuyProductCityInfo implements Serializable {

    /**
     * code : 1
     * message : success
     * data : [{"city":"北京"}]
     */

    public String code;
    public String message;
    public List<DataBean> data;

    /**
     * Static nested class, so entries can be created without an enclosing response.
     */
    public static class DataBean implements Serializable {
        /**
         * city : 北京
         */

        public String city;
    }
}
