package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductOrderListInfo implements Serializable {

	/**
	 * Fixed serial version; the nested DataInfo and OrderList types are serializable too, so the
	 * whole tree can be serialized.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	    "message": "success",
	    "data": {
	        "total": "5",
	        "list": [
	            {
	                "boothorderid": "2411975",
	                "productname": "展位购买服务-带看及语音",
	                "starttime": "2015-06-24 00:00:00",
	                "endtime": "2015-07-26 23:59:59"
	            }
	        ]
	    },
	    "timestamp": "634719188745048625",
	    "result": "0"
	 */
	
	/**"message": "success",*/
	public String message;
	/**"timestamp": "634719188745048625"*/
	public String timestamp;
	/**"result": "0"*/
	public String result;
	
	/**
	 * "data": {
            "total": "5",
            "list": [

                    "boothorderid": "2411975",
                    "productname": "展位购买服务-带看及语音",
                    "starttime": "2015-06-24 00:00:00",
                    "endtime": "2015-07-26 23:59:59"
            ]
        },
	 */
	public DataInfo data;
	
	/**
	 * Static nested type; total is text and need not equal the size of list.
	 */
	public static class DataInfo implements Serializable{
		
		public String total;
		/**
		 * Declared as ArrayList rather than List, so mapped data must arrive as that concrete
		 * type; it may be null.
		 */
		public ArrayList<OrderList> list;
		
			/**
			 * "boothorderid": "2411975",
              "productname": "展位购买服务-带看及语音",
              "starttime": "2015-06-24 00:00:00",
              "endtime": "2015-07-26 23:59:59"
			 */
			public static class OrderList implements Serializable{
	
			public String boothorderid;
			public String productname;
			/**
			 * Start and end times as "yyyy-MM-dd HH:mm:ss" text, not parsed here.
			 */
			public String starttime;
			public String endtime;
			
		}
		
	}
	
}
