/*
 * Four notification switches, for open, sound, vibration and wake lock, each starting true;
 * toString labels the output SettingNotityManager rather than the class name.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

public class SettingNotityBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean isOpen = true;
	public boolean isSoundOn = true;
	public boolean isVibrateOn = true;
	public boolean isWakeLockOn = true;

	@Override
	public String toString() {
		return "SettingNotityManager [isOpen=" + isOpen + ", isSoundOn="
				+ isSoundOn + ", isVibrateOn=" + isVibrateOn + ", isWakeLockOn="
				+ isWakeLockOn + "]";
	}

}
