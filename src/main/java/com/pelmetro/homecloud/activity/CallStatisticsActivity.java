package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 通话统计: 天下云页的统计行(FuncType 6)打开它, 带 "type"(int) 和 "from"(int 3)。
 */
public class CallStatisticsActivity extends BaseActivity {
}
