package com.pelmetro.homecloud.gesturelock;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 引导设置手势密码: 旧登录页(LoginActivity)在登录成功、还没存过手势(LockPatternUtils)时打开它, 不带参数。
 */
public class GuideGesturePasswordActivity extends BaseActivity {
}
