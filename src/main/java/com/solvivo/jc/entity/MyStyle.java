/*
 * Style entry of three Strings, collected in MyStyles lists; toString prints all three.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class MyStyle implements Serializable {

	public String defaultpic;// 默认图片
	public String zxstylename;// 风格名
	public String styleid;// 风格id
	@Override
	public String toString() {
		return "MyStyle [defaultpic=" + defaultpic + ", zxstylename="
				+ zxstylename + ", styleid=" + styleid + "]";
	}

}
