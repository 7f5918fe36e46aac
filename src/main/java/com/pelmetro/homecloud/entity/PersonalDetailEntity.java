/*
 * Models a personal verification detail response: a status envelope with code, message, error code
 * and total, and a data object holding status, name, ID number, area, accepted identity types and
 * uploaded pictures. The three nested classes are static, so each can be created without an
 * enclosing instance.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 个人认证详情
 *
 */
public class PersonalDetailEntity implements Serializable {
    public String code;        //  系统编码
    public String message;     //  编码信息提示
    public String errorCode;   //  返回的错误编码，不显示
    public String total;       //  返回结果数目。默认为：1
    public DataInfo data;      //  返回的详情信息

    public static class DataInfo implements Serializable {
        public String status;             //    审核状态：0.未提交   1.审核中   2.已通过   3.未通过
        public String realName;
        public String identityNumber;     //    身份证号码
        public String sfyt;               //    是否允许他人使用当前的身份证进行同一类型或不同类型的认证，Y:允许. N:不允许
        public String telephone;          //    authStatus为2时展示此信息
        public String belongArea;         //    所属区域  北京是null，其它城市为展示当前城市
        /**
         * Both lists stay null unless something assigns them, so code that iterates them needs a
         * null check first.
         */
        public List<IdentityEntity> identityTypes;
        public List<PersonalPicture> qualIndivdualPictures;


        /**
         * One accepted identity type, as an id and a display name.
         */
        public static class IdentityEntity implements Serializable {
            public String id;      //     身份证类型的id,如：2
            public String name;    //     身份证名称，如：身份证
        }

        /**
         * One uploaded picture record; every value, including the creation time, is kept as a
         * string.
         */
        public static class PersonalPicture implements Serializable {
            public String url;         //     图片url
            public String customerId;  //     所属客户id
            public String type;        //     1-身份证正面照
            public String deleteStatus;//     删除状态：0-存在，1-删除，默认0
            public String createTime;  //     创建时间  Date 类型（例子：2015-07-09T07:15:41.790Z）
        }
    }
}
