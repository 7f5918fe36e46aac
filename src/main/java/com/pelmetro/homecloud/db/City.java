/*
 * Holds one row of the city table as three public string fields, which CityDao fills and reads
 * directly. toString prints all three.
 */
package com.pelmetro.homecloud.db;

public class City {
    public String cityid;
    public String cityname;
    public String pinyincode;

    public City() {
    }

    public City(String cityid, String cityname, String pinyincode) {
        this.cityid = cityid;
        this.cityname = cityname;
        this.pinyincode = pinyincode;
    }

    @Override
    public String toString() {
        return "City [cityid = "+cityid+", cityname = "+cityname+", pinyinCode = "+pinyincode+"]";
    }
}
