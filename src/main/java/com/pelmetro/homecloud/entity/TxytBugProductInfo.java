package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class TxytBugProductInfo implements Serializable {
    public String groupname;                // 集团名称
    /**
     * Only the value "4" selects the fourth contract version, so the comparison must be on this
     * exact string.
     */
    public String contractnametype;            //产品类型，4的时候可以签订第4版合同，否则 第3版合同
    public String subscription;                // 订阅数
    /**
     * "1" means test and "0" means live, so a default of null matches neither.
     */
    public String producttype;                // 测试环境 1  线上环境 0
    public String productcode;                // 产品类别code
    public String cityname;                    // 城市名
    public String servicedatestart;            // 服务周期（开始时间）
    public String servicedateend;            // 服务周期（结束时间）
    public String biz_id;                    // 业务标签id,没有标签业务传空值
    public String sfyt;                        // 【网站标识】
    public String sfut;                        // 当前登陆用户的cookie
    public String title;                // 产品名称
    public String subtitle;                // 产品详情
    public String productextraparam;        // 选 标记(默认可空)
    public String productid;                // 产品ID
    /**
     * "0" is internal and "1" is external.
     */
    public String trade_type;                // 产品类型 内部0 外部1
}
