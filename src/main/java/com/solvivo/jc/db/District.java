/*
 * Plain holder for one district: its id, name, first character and the id of the city it belongs
 * to, all public strings with no checks.
 */
package com.solvivo.jc.db;

public class District {

    public String districtid;
    public String districtname;
    public String firstchar;
    public String cityid;

    public District() {

    }

    /**
     * Takes its arguments in the order id, name, first character, city id; swapping two of them
     * compiles without error because all four are strings.
     */
    public District(String districtid, String districtname, String firstchar,
                    String cityid) {
        super();
        this.districtid = districtid;
        this.districtname = districtname;
        this.firstchar = firstchar;
        this.cityid = cityid;
    }

    @Override
    public String toString() {
        return "District [districtid = " + districtid
                + ", districtname = " + districtname + ", firstchar = "
                + firstchar + ", cityid = " + cityid + "]";
    }
}
