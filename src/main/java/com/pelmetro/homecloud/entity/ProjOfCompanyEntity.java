/*
 * Models a response listing a company's projects: message, code and a list of ProjOfCompany
 * entries, each with customer id, project id, city name, name, status and code. Both levels
 * override toString to print their fields on one line.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ProjOfCompanyEntity implements Serializable {

    /**
     * message : success
     * code : 200
     * data : [{"cityId":"11","cityName":"北京","newcode":"4037","customerId":"1664","projectId":"17994","projectName":"测试楼盘"},
     * {"cityId":"11","cityName":"北京","newcode":"4037","customerId":"1664","projectId":"17994","projectName":"测试楼盘"}]
     */

    public String message;
    public String code;
    public List<ProjOfCompany> data;

    /**
     * An inner class rather than a static one, so each instance holds a reference to an enclosing
     * ProjOfCompanyEntity.
     */
    public class ProjOfCompany implements Serializable {
        /**
         * customerId : 1664
         * projectId : 17994
         * cityname : 北京
         * projectName : 测试楼盘
         * country:
         * projectLabel:
         * newcode: 4037
         */

        public String customerId;
        public String projectId;
        public String cityname;
        public String name;
        public String status;
        public String newcode;


        /**
         * The printed labels differ from the field names: cityName shows cityname and projectName
         * shows name, and status is not printed.
         */
        @Override
        public String toString() {
            return "ProjOfCompany{" +
                    "cityName='" + cityname + '\'' +
                    ", newcode='" + newcode + '\'' +
                    ", customerId='" + customerId + '\'' +
                    ", projectId='" + projectId + '\'' +
                    ", projectName='" + name + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // data prints through List.toString, which calls each entry's toString, so one entry gives
        // data=[ProjOfCompany{...}] and a null list prints as null.
        return "ProjOfCompanyEntity{" +
                "message='" + message + '\'' +
                ", code='" + code + '\'' +
                ", data=" + data +
                '}';
    }
}
