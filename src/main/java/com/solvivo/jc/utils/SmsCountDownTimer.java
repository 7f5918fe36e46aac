package com.solvivo.jc.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取短信验证码按钮的倒计时: 计时中按钮不可点并显示剩余秒数, 结束后恢复为"重新获取"
 */
public class SmsCountDownTimer extends CountDownTimer {
	/** 获取验证码的按钮 */
	public Button button;

	public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (button != null) {
			button.setEnabled(false);
			button.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	@Override
	public void onFinish() {
		if (button != null) {
			button.setEnabled(true);
			button.setText("重新获取");
		}
	}
}
