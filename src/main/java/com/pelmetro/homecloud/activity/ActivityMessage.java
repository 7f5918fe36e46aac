package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 消息: 旧首页和项目首页的功能格(code 4008)打开它, 不带参数。
 */
public class ActivityMessage extends BaseActivity {
}
