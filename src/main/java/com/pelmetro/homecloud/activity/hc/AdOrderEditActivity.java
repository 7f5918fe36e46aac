package com.pelmetro.homecloud.activity.hc;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 广告订单编辑: 填写订单页(WriteOrderActivity)首次下单时带着所选广告位、城市和日期打开它
 * (extras pageid, adGroupID, platfrom, adspage, adsPostion, cityName, city, ...)。
 */
public class AdOrderEditActivity extends BaseActivity {
}
