/*
 * Holds a clip's file path, thumbnail path, length and camera id. Both setters store the length
 * rounded to one decimal place by formatting it and then parsing it back.
 */
package com.pelmetro.homecloud.view.camera;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Video {
	public String path;
	public String thumbnailPath;
	public double length;
	public int cameraId;

	/**
	 * The format uses a point as decimal separator whatever the default locale, so parseDouble
	 * reads what it writes.
	 */
	private static DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));

	public String toString(){
		return "Video:" + "path = " + path + ";thumbnailPath = " + thumbnailPath + ";length = " + length + ";";
	}
	
	/**
	 * Takes milliseconds: 12345 becomes 12.345, which formats as "12.3" and is stored as 12.3.
	 * Zero or negative input stores 0.
	 */
	public void setLengthFormat(int duration) {
		if (duration > 0) {
            double length = (double) duration / 1000;
            this.length = Double.parseDouble(df.format(length));
		} else {
			length = 0;
		}
	}

	/**
	 * Same rounding, but the value is taken as already being in seconds, with no division by 1000.
	 */
	public void setLengthFormat(double duration) {
		if (duration > 0) {
			this.length = Double.parseDouble(df.format(duration));
		} else {
			length = 0;
		}
	}
}
