/*
 * Plain holder for one city: its id, name and pinyin code, all public strings, filled by CityDao
 * and by the city list parsing in CityUpdateUtils.
 */
package com.solvivo.jc.db;

public class City {

    public String cityid;
    public String cityname;
    public String pinyincode;

    /**
     * CityDao's list queries use this constructor and then set the three fields from the cursor.
     */
    public City() {

    }

    public City(String cityid, String cityname, String pinyincode) {
        super();
        this.cityid = cityid;
        this.cityname = cityname;
        this.pinyincode = pinyincode;
    }

    @Override
    public String toString() {
        return "City [cityid = " + cityid
                + ", cityname = " + cityname
                + ", pinyinCode = " + pinyincode + "]";
    }

}
