/*
 * Launches a WeChat Pay request from a server-issued order. toPayByWX registers the order's app id
 * and checks that the WeChat client is installed. It then either shows a toast or copies the
 * order's signed fields into a PayReq and sends it.
 */
package com.pelmetro.homecloud.pay;

import android.content.Context;

import com.pelmetro.homecloud.entity.BuyResult;
import com.pelmetro.homecloud.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPay {
    private Context mContext;
    private BuyResult order;
    private IWXAPI api;

    public WXPay(Context mContext,BuyResult order) {
        this.mContext = mContext;
        this.order = order;
    }

    public void toPayByWX(){
        api = WXAPIFactory.createWXAPI(mContext, null);
        api.registerApp(order.appid);
        // registerApp has already run with order.appid before this check, even when the client
        // turns out to be missing.
        if (!api.isWXAppInstalled()){
            Utils.toast(mContext,"未检测到微信客户端，请进行安装后再进行支付");
        }else {
            PayReq req = new PayReq();
            req.appId = order.appid;
            req.partnerId = order.partnerid;
            req.prepayId = order.prepayid;
            req.packageValue = order.weixinpackage;
            req.nonceStr = order.noncestr;
            req.timeStamp = order.timestamp;
            req.sign = order.sign;
            api.sendReq(req);
        }
    }

}
