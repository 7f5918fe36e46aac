/*
 * Company authentication form data: names, licence details, contacts, legal representative,
 * licence pictures and area. authType is an int, so an unset value reads as 0.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class CompanyAuthEntity implements Serializable {
    public String city; //城市
    public String name; //公司名称
    public String alias;//公司别名
    public String businessLicenceCode;//营业执照
    public int authType;//0:全量认证,2:增量认证.
    public String contactName;//联系人名称
    public String contactTelephone;//联系人电话
    public String enterpriseLegalPersonName; //法定代表人名字
    public List<String> businessLicencePicture;
    public String belongArea;
}
