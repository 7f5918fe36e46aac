/*
 * Response listing departments, each with its own list of member records; the success flag is a
 * boolean while code and message are strings. Both nested levels are static and Serializable, and
 * each member repeats its department's name and ID.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class DeparmentMemberInfo implements Serializable {
    public String code;
    public String message;
    public boolean success;
    public List<DataBean> data;


    public static class DataBean implements Serializable {
        public String deptName;
        public String deptPrefix;
        public String deptID;
        public List<UserInfoManagerVOsBean> userInfoManagerVOs;


        public static class UserInfoManagerVOsBean implements Serializable {
            public String deptName;
            public String roleId;
            public String roleName;
            public String userDataID;
            public String realName;
            public String deptID;
            public String position;
            public String mobile;
            public String currentDeptManager;
            public String passportID;
            public String passportName;

        }
    }
}
