/*
 * Models a nested profile. The top level has code, phone, message, name and portrait strings plus
 * a DataInfo. DataInfo holds a suggested call time, a progress string and a FocusInfo. FocusInfo
 * groups eleven categories, each a class wrapping an orderByPV list of value, code and name
 * strings, so that three-string shape repeats once per category. Every level is Serializable.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ZXBUserHXInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String phone;                                //用户手机号
    public String message;
    public String trueName;                             //用户姓名
    public String portraitUrl;                          //用户头像地址
    public DataInfo data;

    /**
     * DataInfo and all types nested in it declare no serialVersionUID, so the runtime derives one
     * from each class's shape. Editing any of their fields breaks reading older serialized copies.
     */
    public static class DataInfo implements Serializable {
        public String proposedCallTime;                 //建议回访时间
        public String homeTrace;                        //装修进度
        public FocusInfo focus;


        public static class FocusInfo implements Serializable {
            /**
             * A category field left unset stays null, so code walking focus has to check each
             * category before reading its orderByPV.
             */
            public DistrictInfo district;               //区域
            public BudgetInfo budget;                   //预算
            public DecorationTypeInfo decorationType;   //装修类型
            public CityInfo city;                       //城市
            public HouseAreaInfo houseArea;             //房屋面积
            public SearchWordInfo searchWord;           //搜索关键词
            public DecorationTimeInfo decorationTime;   //装修时间
            public MaterialBrandInfo materialBrand;     //材料品牌
            public DesignTypeInfo designType;           //设计类型
            public RoomTypeInfo roomType;               //房屋类型
            public HouseTypeInfo houseType;             //房屋类别

            /**
             * Each category declares its own OrderByPVList, so the eleven element types are
             * distinct: a list built for one category cannot be assigned to another category's
             * field, even though the fields match.
             */
            public static class DecorationTypeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                /**
                 * Non-static inner class, unlike CityInfo's element class. An instance can only be
                 * created through an enclosing DecorationTypeInfo, and it carries a reference to
                 * that object when serialized. The other categories' element classes work the same
                 * way.
                 */
                public class OrderByPVList implements Serializable {
                    public String value;                //数值
                    public String code;                 //代码
                    public String name;                 //名称
                }
            }
            public static class HouseAreaInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                public class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
            public static class MaterialBrandInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                public class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
            public static class CityInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                /**
                 * The only static element class among the eleven categories, so it can be created
                 * without a CityInfo instance and serializes without one.
                 */
                public static class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
            public static class HouseTypeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                public class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
            public static class DecorationTimeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                public class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
            public static class RoomTypeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                public class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
            public static class SearchWordInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                public class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
            public static class BudgetInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                public class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
            public static class DistrictInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                public class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
            public static class DesignTypeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;
                public class OrderByPVList implements Serializable {
                    public String value;
                    public String code;
                    public String name;
                }
            }
        }
    }
}
