/*
 * Picture id and URL pair that can be passed between Android components either as Serializable or
 * as Parcelable.
 */
package com.pelmetro.homecloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UploadSitePicture implements Serializable,Parcelable {
	private static final long serialVersionUID = 1L;
	public String picid;
	public String picurl;

	public UploadSitePicture() {}
	
	@Override
	public String toString() {
		return "UploadSitePicture [picid=" + picid + ", picurl=" + picurl + "]";
	}
	
	
	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor: picid first, then
		// picurl; swapping either side mixes up the two values.
		dest.writeString(picid);
		dest.writeString(picurl);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<UploadSitePicture> CREATOR = new Parcelable.Creator<UploadSitePicture>() { 
		public UploadSitePicture createFromParcel(Parcel source) { 
			return new UploadSitePicture(source); 
		} 
		public UploadSitePicture[] newArray(int size) { 
			return new UploadSitePicture[size]; 
		} 
	};
	
	protected UploadSitePicture(Parcel in) { 
		picid = in.readString(); 
		picurl = in.readString(); 
	}

}
