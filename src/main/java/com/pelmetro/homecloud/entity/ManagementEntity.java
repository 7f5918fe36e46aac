package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ManagementEntity implements Serializable {

    /**
     * Success codes differ by role: 0000 in general, 200 for designers.
     */
    public String code;//	string	返回码 注： 0000 代表成功，其它代表错误!(设计师表示 200成功 失败未知)
    public String message;//	string	返回码描述 (设计师表示 失败未知)
    public List<CompanyEntity> data;//		data

    /**
     * Inner (non-static) classes: parsers that need a no-arg constructor may be unable to create
     * them without an outer ManagementEntity.
     */
    public class CompanyEntity implements Serializable{
        public long passportId;//		通行证Id
        public long customerId;//		C端Id
        public String displayName;//		经纪人名字
        public String roleType;//经纪人类型
        public String sfyt;
        public List<IdentityEntity> identityTypeVos;
        public List<ProjectEntity> projectVos;
        public boolean currentCustomer;//当前是否是此身份
        public String city;//		城市
        public String frameContactCode;//		框架号
        public long customerType;
        /**
         * Status is a long; the value 4 does not appear in the listed states.
         */
        public long status;//		新账号状态 1：审核中 2：审核不通过 3：试用期 5：正式期 6：使用中
    }

    public class IdentityEntity implements Serializable{
        // 身份id 1：经纪人2：置业顾问 3：开发商营销组 4：米么 5：租房 6：文件员 7：编辑 8：设计师
        public long id ;
        public String name;// 身份名称
    }

    public class ProjectEntity implements Serializable{
        public String companyName;//		公司名称
        public String projectName;//		项目名称
        public long projectId;//		Projid
        public long status;//		项目状态
        public String newcode;//		楼盘id
        public String cityname;//		所在城市名称
    }

}
