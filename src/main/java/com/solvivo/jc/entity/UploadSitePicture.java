/*
 * Carries one uploaded picture's id and URL, and can be passed between Android components either
 * by Java serialization or as a Parcel rebuilt through CREATOR.
 */
package com.solvivo.jc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UploadSitePicture implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;
	public String picid;
	public String picurl;
	
	@Override
	public String toString() {
		return "UploadSitePicture [picid=" + picid + ", picurl=" + picurl + "]";
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings are written picid then picurl, and the Parcel constructor reads them in that
		// same order, so reordering only one side swaps the two fields.
		dest.writeString(this.picid);
        dest.writeString(this.picurl);
	}
	public static final Parcelable.Creator<UploadSitePicture> CREATOR = new Parcelable.Creator<UploadSitePicture>() {
        @Override
        public UploadSitePicture createFromParcel(Parcel source) {
            return new UploadSitePicture(source);
        }

        @Override
        public UploadSitePicture[] newArray(int size) {
            return new UploadSitePicture[size];
        }
    };
	
	public UploadSitePicture() {
	}
	
	protected UploadSitePicture(Parcel in) {
    	this.picid = in.readString();
    	this.picurl = in.readString();
    }
}
