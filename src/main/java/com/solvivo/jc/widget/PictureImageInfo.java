/*
 * Serializable holder for one picture's type code, file path and Uri.
 */
package com.solvivo.jc.widget;

import android.net.Uri;

import java.io.Serializable;

public class PictureImageInfo implements Serializable{

	private static final long serialVersionUID = -8416297091453405866L;
	public int Type;
	public String ImagePath;
	public Uri uri;
}
