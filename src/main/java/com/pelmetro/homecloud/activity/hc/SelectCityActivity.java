package com.pelmetro.homecloud.activity.hc;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 广告投放城市选择: 填写订单页(WriteOrderActivity)带 adGroupID, sDate, eDate, webid, time, webname
 * 以请求码 CITYCODE 打开它, 选定后带回 "webid" 和 "webname"。
 */
public class SelectCityActivity extends BaseActivity {
}
