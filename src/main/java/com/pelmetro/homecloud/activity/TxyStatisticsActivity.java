package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 天下云分类统计: 天下云页(TianXiaYunActivity)的统计行打开它, 带 "type"(FuncType, int) 和 "title"。
 */
public class TxyStatisticsActivity extends BaseActivity {
}
