package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 楼盘统计实体
 *
 */
public class ProjectStatistics implements Serializable {
    public String message;
    public String status;
    public String ProjectID;
    public String ProjectName;
    /**
     * Dates as YYYYMMDD text.
     */
    public String DtBegin;			 //	YYYYMMDD
    public String DtEnd;			 	//	YYYYMMDD
    /**
     * Lists may be null when the response leaves them out.
     */
    public List<ChartItem>  ChartItemList;
    public List<BottomItem> ItemList;	 //		底部列表（百度，搜狐等）


    public static class ChartItem implements Serializable {
    	/** "ChartItemName" :	项目名        //string      item的名字	事件类型(如:"卡券领取")  */
        public String ChartItemName;

        /** "ChartItemValue":	项目值         //decimal(39,4)   */

        public String ChartItemValue;
    }

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing
     * ProjectStatistics, unlike the static ChartItem.
     */
    public  class  BottomItem  implements Serializable  {
        /**
         * "LeftText" : 击图标左端文字             //char(7),
		 * "RightText" : 点击图标右端文字            //char(5),
		 * "LeftCount": 左端文字对应值           //int32,
		 * "RightCount": 右端文字对应值           //int32,
		 * "ActionCode": 点击之后跳转界面的代码        //char(50),
		 * "MobileIconUrl": 图标地址              //char(100),
		 * "MobileQuickLinkUrl": 点击之后跳转界面的名称  //char(100),
		 * "sort": 排序
		 */
        public String  LeftText;
        public String   RightText;
        /**
         * Counts sent as int32 but held as text.
         */
        public String   LeftCount;
        public  String   RightCount;
        public  String  ActionCode;
        public  String   MobileIconUrl;
        public  String  MobileQuickLinkUrl;
        /**
         * Sort key as text, so sorting on it as a string puts "10" before "2".
         */
        public   String  sort ;
    }

}
