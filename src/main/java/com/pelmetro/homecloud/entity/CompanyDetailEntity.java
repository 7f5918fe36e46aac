/*
 * Response holding one company's detail: code, message and a Data block with login city, names,
 * location, licence, legal representative, contacts, an identity type, qualification pictures and
 * a review status. The three record types are non-static inner classes, so each instance belongs
 * to an outer CompanyDetailEntity and cannot be created without one.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class CompanyDetailEntity implements Serializable {
    public String code;
    public String message;
    public Data data;

    public class Data implements Serializable {
        public String sfyt;//当前登录城市
        public String name;//公司名称
        public String city;//所在城市 中文
        public String location;//地理位置
        public String businessLicenceCode;//营业执照号
        public String enterpriseLegalPersonName;//法人名字
        public String contactName;//联系人名字
        public String contactTelephone;//联系人电话
        public IdentityEntity identityType;
        public List<CompanyPicture> qualCompanyPictureList;
        public String status;//alidating：提交中，success：通过，failure：拒绝审核'
        public String belongArea;
    }

    public class CompanyPicture implements Serializable {
        public String customerId;
        public String type;//图片类型 "bl"
        public String createTime;
        public String url;
    }

    public class IdentityEntity implements Serializable  {
        public String id;
        public String name;
    }
}
