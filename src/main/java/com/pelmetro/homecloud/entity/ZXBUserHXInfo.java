/*
 * Holds a user portrait response as plain public fields: top-level order, contact and status
 * strings, plus a nested data block with a proposed call time, a list of home trace strings and a
 * focus block. The focus block groups twelve categories, and each one wraps an orderByPV list of
 * value, name and code strings. There are no methods, so whatever fills the object sets the fields
 * directly, and readers get null for any field left unset.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *@description：装修宝-用户画像实体
 */
public class ZXBUserHXInfo implements Serializable {

    /**
     * Fixes the stream version of the outer class only; the nested classes declare none, so the
     * JVM derives theirs from their structure and editing their fields changes it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; readers must check it before reaching data.focus or data.homeTrace.
     */
    public DataInfo data;

    /**
     * Every top-level value is kept as a String, including flags and counts such as IsPay and
     * CanTryCount, so callers parse it themselves and must handle null or non-numeric text.
     */
    public String CanCompletionPhone;
    public String isOutCall;
    public String message;
    public String IsPay;
    public String CanTryCount;
    public String orderType;
    public String sourceName;
    public String trueName;
    public String ServiceTel;
    public String customercityname;
    public String customercityid;
    public String orderID;
    public String portraitUrl;
    public String stateCode;
    public String phone;
    public String stateName;
    public String solvivoName;
    public String FreeTosta;
    public String code;

    public static class DataInfo implements Serializable {

        public String proposedCallTime;
        /**
         * Keeps the order its strings were added in; it may be null, which differs from an empty
         * list, so loop over it only after a null check.
         */
        public ArrayList<String> homeTrace;
        public FocusInfo focus;

        /**
         * Each of the twelve categories below has the same shape, a single orderByPV list of
         * value, name and code strings, but each declares its own OrderByPVList class. An element
         * of one category's list therefore cannot go into another category's list without being
         * copied field by field.
         */
        public static class FocusInfo implements Serializable {

            /**
             * Any category field can be null on its own, independently of the others.
             */
            public CityInfo city;
            public DistrictInfo district;
            public HouseTypeInfo houseType;
            public HouseAreaInfo houseArea;
            public DesignTypeInfo designType;
            public DecorationTypeInfo decorationType;
            public RoomTypeInfo roomType;
            public BudgetInfo budget;
            public ProjectInfo project;
            public DecorationTimeInfo decorationTime;
            public MaterialBrandInfo materialBrand;
            public SearchWordInfo searchWord;

            public static class CityInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public static class OrderByPVList implements Serializable {
                    /**
                     * All three parts are plain strings; value is not parsed here, so any numeric
                     * reading of it is left to the caller.
                     */
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class DistrictInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class HouseTypeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class HouseAreaInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class DesignTypeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class DecorationTypeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class RoomTypeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            /**
             * Budget entries arrive as text like every other entry, so sorting or comparing them
             * by amount needs the caller to parse value first.
             */
            public static class BudgetInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class ProjectInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class DecorationTimeInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class MaterialBrandInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

            public static class SearchWordInfo implements Serializable {
                public ArrayList<OrderByPVList> orderByPV;

                public class OrderByPVList implements Serializable {
                    public String value;
                    public String name;
                    public String code;
                }
            }

        }
    }
}
