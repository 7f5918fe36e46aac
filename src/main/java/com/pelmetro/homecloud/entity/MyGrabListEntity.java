package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class MyGrabListEntity implements Serializable {

    public List<Grab> GrabList;
    public String Message;
    public String Result;//	Y
    public String TotalCount;//总数量

    /**
     * Non-static inner class, so every Grab holds a reference to the outer entity.
     */
    public class Grab implements Serializable{
        public String GiveUpUrl;//放弃抢单时调用接口
        public String CurrentTime;
        public String Deliid;//客户id
        public String CustomerPhone;//电话
        public String ProjName;//楼盘
        public String DeliType;
        public String UserName;//姓名
        public String DeliveredTime;//抄送时间
        public String NewCode;//楼盘id
        public String OrderFrom;//来源
        public String EncryptPhone;//是否加密
        public String AddTime;
        public String IntentArea;//意向
        /**
         * OrderType goes from 1 to 5: not grabbed, grabbed, failed, done, given up.
         */
        public String OrderType;//订单类型	1未抢单2已抢单3失败4已完成5放弃
        /**
         * Online: 0 means none and 1 means present.
         */
        public String Online;//是否在线抢单状态	0代表无 1代表有
        public String OrderTime;//下单时间
        public String CallBackUrl;//客户详情
        public String PassportUserName;
    }
}
