/*
 * List of named custItems, each holding a data block of start, end, def and space strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class VersionJsonEntity implements Serializable {

    public List<CustItemsInfo> custItems;

    /**
     * Inner rather than static, and unlike its outer class not Serializable.
     */
    public class CustItemsInfo {
        public String name;
        public DataInfo data;

        public class DataInfo {
            public String start;
            public String end;
            public String def;
            public String space;
        }


    }
}
