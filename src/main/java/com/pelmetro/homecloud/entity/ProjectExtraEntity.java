package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的楼盘供应信息的提取值
 * 返回值：
 * { "status": "true", "message": "拉取成功", "ProjectID": "测试楼盘ID", "LastCluesList": [ { "CustomerPhone": "加密",
 * "ClueTime": "2015/1/14 16:30:35", "ClueFrom": "敲启" }, { "CustomerPhone": "加密", "ClueTime": "2015/1/14 16:18:42",
 * "ClueFrom": "敲启" } ], "UserPrefer": { "totalPrices": [ { "label": "300-400", "percent": 30 }, { "label": "200-300",
 * "percent": 70 } ], "prices": [ { "label": "300-400", "percent": 60 }, { "label": "200-300", "percent": 40 } ], "houses": [ {
 * "label": "2室", "percent": 60 }, { "label": "3室", "percent": 40 } ] }, "ClueList": [ { "num": "3", "date": "2015/1/14" }, {
 * "num": "5", "date": "2015/1/12" } ], "Tel400List": [ { "num": "3", "date": "2015/1/14" }, { "num": "5", "date": "2015/1/12"
 * } ], "VisitList": [ { "num": "3", "date": "2015/1/14" }, { "num": "5", "date": "2015/1/12" } ], "Cloud_Pay_Buy": "有",
 * "TerminalList": [ { "UVName": "敲启", "UVValue": "2982" }, { "UVName": "知网", "UVValue": "3972" }, { "UVName": "600RMB", "UVValue":
 * "7054" }, { "UVName": "5999", "UVValue": "3454" }, { "UVName": "E家网", "UVValue": "2974" }, { "UVName": "商讯", "UVValue":
 * "2335" }, { "UVName": "有米", "UVValue": "1" }, { "UVName": "有利", "UVValue": "1100" } ],
 */

public class ProjectExtraEntity implements Serializable {

    /**
     * Public fields named exactly as the response keys, capitals included, for field-based
     * mapping.
     */
    public String status;

    public String message;

    public String ProjectID;

    /**
     * Lists may be null when the response leaves them out.
     */
    public List<LastCluesEntity> LastCluesList;

    public UserPreferEntity UserPrefer;

    public List<ListEntity> ClueList;

    public List<ListEntity> Tel400List;

    public List<ListEntity> VisitList;

    public String Cloud_Pay_Buy;

    public List<TerminalEntity> TerminalList;

    public List<JPProjEntity> JPProjList;

    /**
     * Not in the sample response above; it stays null unless the key is sent.
     */
    public String TotalNum;

    /** 最近线索对象 */

    public class LastCluesEntity implements Serializable {

        public String CustomerPhone;

        public String ClueTime;

        public String ClueFrom;
    }

    /** 线索对象 */

    public class ListEntity implements Serializable {

        public String date;

        public String num;
    }

    /** 用户偏好 */

    public class UserPreferEntity implements Serializable {

        public List<PreferEntity> houses;

        public List<PreferEntity> prices;

        public List<PreferEntity> totalPrices;
    }

    /** 偏好 */

    public static class PreferEntity implements Serializable {

        public String label;

        /**
         * Primitive float, so 0 when absent; the percentages within one list in the sample add up
         * to 100, as 30 plus 70.
         */
        public float percent;

        /**
         * Not in the sample response; it stays null unless sent.
         */
        public String value;
    }

    /** TerminalList */

    public class TerminalEntity implements Serializable {

        public String UVName;

        /**
         * Counts are text, such as "2982".
         */
        public String UVValue;
    }

    /** 竞品楼盘 */

    public class JPProjEntity implements Serializable {

        public String ExploreUserCount;

        public String ProjName;

        public String RowNumber;
    }

}
