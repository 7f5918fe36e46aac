/*
 * Pairs a paytypeid with a paytypename and makes the pair Parcelable, so it can travel through
 * Android Intents and Bundles.
 */
package com.solvivo.home.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * æ”¯ä»˜æ–¹å¼åˆ—è¡¨
 */
public class PaytypeList implements Parcelable {
	public String paytypeid;
	public String paytypename;

	@Override
	public String toString() {
		return "PaytypeList [paytypeid=" + paytypeid + ", paytypename="
				+ paytypename + "]";
	}

	public PaytypeList() {
		super();
	}

	public PaytypeList(String paytypeid, String paytypename) {
		super();
		this.paytypeid = paytypeid;
		this.paytypename = paytypename;
	}

	/**
	 * Parcelable requires CREATOR. createFromParcel reads two strings in the order writeToParcel
	 * wrote them, and Java evaluates constructor arguments left to right, so the first string read
	 * becomes paytypeid.
	 */
	public static final Parcelable.Creator<PaytypeList> CREATOR = new Parcelable.Creator<PaytypeList>() {

		@Override
		public PaytypeList[] newArray(int size) {
			return new PaytypeList[size];
		}

		@Override
		public PaytypeList createFromParcel(Parcel source) {
			return new PaytypeList(source.readString(), source.readString());
		}
	};

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Swapping these two writes without also swapping the reads would exchange id and name
		// after unparceling. Parcel handles null strings, so null fields survive the round trip.
		dest.writeString(paytypeid);
		dest.writeString(paytypename);

	}

}
