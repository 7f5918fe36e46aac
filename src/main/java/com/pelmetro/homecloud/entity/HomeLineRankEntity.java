/*
 * Ranking response whose Data holds a city name and a list of company rows, each with an id, name,
 * count, rank and link.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 及时带看排行榜
 */
public class HomeLineRankEntity implements Serializable {

    public String Message;
    public String Status;
    public RankEntity Data;

    /***排行信息**/
    public static class RankEntityList implements Serializable{
        public String CompanyID;
        public String CompanyName;
        /**
         * Count and Rank are strings, so sort them by parsed value: as text, "10" comes before
         * "9".
         */
        public String Count;
        public String Rank;
        public String url;
    }

    public static class RankEntity implements Serializable{
        public String CityName;
        public List<RankEntityList> CompanyCountList;
    }
}
