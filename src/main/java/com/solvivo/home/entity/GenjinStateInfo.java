/*
 * Stage id/name pair made Parcelable so Android can pass it through Intents or Bundles.
 * writeToParcel writes stageid then stagename. CREATOR reads the two strings back in that same
 * order through the two-argument constructor.
 */
package com.solvivo.home.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跟进状态
 */
public class GenjinStateInfo implements Parcelable {
	/**
	 * The no-argument constructor leaves both fields null.
	 */
	public GenjinStateInfo(){}
	public GenjinStateInfo(String id,String name){
		this.stageid = id;
		this.stagename = name;
	}
	public String stageid ,stagename;

	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match createFromParcel. Swapping the two lines would exchange id
		// and name on the receiving side.
		dest.writeString(stageid);
		dest.writeString(stagename);
		
	}
	
	public static final Parcelable.Creator<GenjinStateInfo> CREATOR=new Creator<GenjinStateInfo>() {
		
		@Override
		public GenjinStateInfo[] newArray(int size) {
			return new GenjinStateInfo[size];
		}
		
		@Override
		public GenjinStateInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readString becomes stageid and
			// the second becomes stagename.
			return new GenjinStateInfo(source.readString(), source.readString());
					
		}
	};
	@Override
	public String toString() {
		return "GenjinStateInfo [stageid=" + stageid + ", stagename="
				+ stagename + "]";
	}
}
