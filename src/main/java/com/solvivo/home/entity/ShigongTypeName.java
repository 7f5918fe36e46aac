/*
 * Id and name pair that passes between Android components as a Parcelable, writing the id first
 * and the name second.
 */
package com.solvivo.home.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @category 施工状态名
 *
 */
public class ShigongTypeName implements Parcelable {
	public String shigongtypeid;
	public String shigongtypename;

	/**
	 * The no-argument constructor leaves both fields null.
	 */
	public ShigongTypeName() {}

	public ShigongTypeName(String shigongtypeid,String shigongtypename){
		this.shigongtypeid=shigongtypeid;
		this.shigongtypename=shigongtypename;  
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in createFromParcel, or id and name swap on
		// the other side.
		dest.writeString(shigongtypeid);
		dest.writeString(shigongtypename);
	}
	public static final Parcelable.Creator<ShigongTypeName> CREATOR= new Parcelable.Creator<ShigongTypeName>(){
	public ShigongTypeName createFromParcel(Parcel in) {   //重写Creator的两个方法
		// Java evaluates constructor arguments left to right, so the first readString yields the
		// id and the second the name.
		return new ShigongTypeName(in.readString(),in.readString()); //按照序列化的顺序读出数据
	}
	public ShigongTypeName[] newArray(int size) {
		return new ShigongTypeName[size];
	}
	};
}
