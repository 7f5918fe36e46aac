package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 置业顾问统计: 项目首页的置业顾问排行行打开它, 带 "username" 和 "userid"。
 */
public class ZYGWStatisticsActivity extends BaseActivity {
}
