package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 找回/重设密码页: 登录页("忘记密码", extra "isLogin" = true)和设置页("设置密码")打开它。
 * 找回后回到登录页时带 extra "password"(LoginNewActivity 读取)。
 */
public class ResetPasswordNewActivity extends BaseActivity {
}
