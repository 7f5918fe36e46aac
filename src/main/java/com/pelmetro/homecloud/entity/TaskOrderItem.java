/*
 * Serializable record of one task or issue order whose public String fields are set and read
 * directly, with no accessors; its only behaviour is toString, which prints every field as
 * name=value in declaration order.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class TaskOrderItem implements Serializable {
    /**
     * Fixed, so Java serialization does not derive the UID from the class shape, and streams
     * written earlier stay loadable after field edits that keep types compatible.
     */
    private static final long serialVersionUID = 1L;

    public String ID;

    public String OrderID;

    // 申请人保存分享的ID
    public String AskSolvivoID;

    // 申请人保存分享的名称
    public String AskSolvivoName;

    // 申请人真实姓名
    public String AskTrueName;

    // 类型 当前应用ID 任务单、问题单
    public String AskFunctionID;

    // 类型 当前应用的名称
    public String AskFuntionName;

    // 申请时间
    public String AskTime;

    // 类型 参考CRM中的CaseType表 申请原因BCRM_CaseType
    public String AskType;

    /**
     * Display name paired with the AskType code above.
     */
    public String AskTypeName;

    // 申请备注
    public String AskRemark;

    public String AskAlready;

    // 处理组的ID
    public String ResponeGroupID;

    // 处理组的名称
    public String ResponeGroupName;

    // 处理功能的ID
    public String BusinessType;

    // 处理功能的名称
    public String BusinessTypeName;

    // 关联功能ID
    public String TaskFunctionID;

    // 关联功能的名称
    public String TaskFunctionName;

    // 关联功能的分享ID
    public String TaskSolvivoID;

    // 关联功能分享的名字
    public String TaskSolvivoName;

    // 关联功能处理人的IM名字
    public String TaskTrueName;

    @Override
    public String toString() {
        // Null fields print as the text null instead of failing, because string concatenation
        // converts null references; keep this list in step with the fields when adding one.
        return "TaskOrderItem [ID=" + ID + ", OrderID=" + OrderID + ", AskSolvivoID=" + AskSolvivoID
                + ", AskSolvivoName=" + AskSolvivoName + ", AskTrueName=" + AskTrueName
                + ", AskFunctionID=" + AskFunctionID + ", AskFuntionName=" + AskFuntionName
                + ", AskTime=" + AskTime + ", AskType=" + AskType + ", AskTypeName="
                + AskTypeName + ", AskRemark=" + AskRemark + ", AskAlready=" + AskAlready
                + ", ResponeGroupID=" + ResponeGroupID + ", ResponeGroupName=" + ResponeGroupName
                + ", BusinessType=" + BusinessType + ", BusinessTypeName=" + BusinessTypeName
                + ", TaskFunctionID=" + TaskFunctionID + ", TaskFunctionName="
                + TaskFunctionName + ", TaskSolvivoID=" + TaskSolvivoID + ", TaskSolvivoName="
                + TaskSolvivoName + ", TaskTrueName=" + TaskTrueName + "]";
    }
}
