/*
 * Groups what is needed to create a product order into four parts: basic order fields, extended
 * fields such as callback and jump URLs, batch fields, and a list of sub-orders. Each part is a
 * nested static class of public fields with no logic, so values are only set and read directly.
 * Amounts are doubles and IDs mix long, int and String types, so callers must match each field's
 * declared type.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class CreateProductOderEntity implements Serializable {

    /**
     * All four parts start as null and nothing here creates them, so a caller building an order
     * must assign each part it needs.
     */
    public OrderInfoVOBean orderInfoVO;               // 订单基本信息
    public OrderExtInfoVOBean orderExtInfoVO;         // 订单扩展信息
    public BatchInfoVOBean batchInfoVO;               // 批量订单信息
    /**
     * Null until a caller assigns a list, and an empty list is a separate state from null.
     */
    public List<OrderDetailVOListBean> orderDetailVOList;    // 子订单列表

    // 订单基本信息
    public static class OrderInfoVOBean {
        /**
         * Amounts are doubles, so fractional values are subject to binary floating-point rounding.
         */
        public double countAmount;              // 金额
        public long customerID;                 // 用户ID
        public int customerType;                // 客户类型
        public int freeState;                   // 免费 状态：1免费 2收费
        public String groupName;                // 用户所属公司名称
        public int moneyCheckState;             // 开发商审核是否成功 0：未申请1：申请中 2：成功 3:失败-1:默认
        public String newCode;                  // 楼盘ID
        public int packageID;                   // 套餐ID
        public int priceTimes;
        public int productID;                   // 产品ID
        public String productName;              // 产品名称
        public String productType;              // 合作方式
        public String productVersion;           // 产品版本
        public String projectName;              // 楼盘名称
        public double realityAmount;
        /**
         * Service dates are plain strings; this class sets no format or order between start and
         * end.
         */
        public String serviceDateEnd;
        public String serviceDateStart;
        public int source;                      // 来源
        /**
         * Held as a String rather than a number, so callers compare text values.
         */
        public String testState;                // ‘0’：正式订单，非‘0’：测试订单
    }

    // 订单扩展信息
    public static class OrderExtInfoVOBean {
        public String biz_id;                 // 批量订单ID
        public int buyMounth;                 // 购买月份
        public String callBackUrlCreateFail;  // 创建订单失败回调地址
        public String callBackUrlCreateSuccess; // 创建订单成功回调地址
        public String callbackParam;            // 回调参数
        public String callbackUrlCancel;        // 取消订单回调地址
        public String callbackUrlFrozen;
        public String callbackUrlPaid;          // 付款成功回调地址
        public String clueNum;                  // 线索号
        public String confirmUrlBeforePay;      // 确认付款接口
        public String contactTelephone;         // 联系电话
        public int giftTimes;                   // 赠送月份
        public String historyCode;              // 历史楼盘ID
        public String jumpUrlOrderDetail;       // 订单详情跳转地址
        public String jumpUrlPaid;              // 支付成功跳转地址
        public String launchCity;               // 关联城市
        public int limitCloseTime;              // 限制关闭时间
        public int minDiscount;
        public String platform;                 // 来源平台
        public String producTextraparam;        // 产品扩展参数
        public String productCode;
        public String subTitle;
        /**
         * Kept as a String although it holds a quantity, so it must be parsed before any
         * arithmetic.
         */
        public String subscription;             // 购买数量
        public String title;                    // 订单标题
        public String trade_type;               // 交易类型
        public int yiFangID;                    // 乙方ID
        public String yiFangName;               // 乙方名称
    }

    // 批量订单信息
    public static class BatchInfoVOBean {
        public String bizUniqueID;            // 业务订单ID
        public String cityName;
        public long createBID;                // 创建人BID
        public int dataSource;                // 来源
    }

    // 子订单列表
    public static class OrderDetailVOListBean {
        public String clueNum;                  // 线索号
        public String jdata;
        public int mainOrSub;
        public String serviceDateEnd;
        public String serviceDateStart;
        /**
         * The sub-order amounts are doubles, like the order-level amounts.
         */
        public double subOrderCountAmount;
        public String subOrderID;               // 子订单编号
        public double subOrderRealityAmount;    // 标准价-优惠价
        public long userBid;
    }
}
