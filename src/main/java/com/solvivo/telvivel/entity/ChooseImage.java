/*
 * Serializable holder for an image offered for selection: its path, an optional smaller path, list
 * position, a checked flag and an in-memory thumbnail.
 */
package com.solvivo.telvivel.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ChooseImage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String path;
	private String smallPath;
	/**
	 * Marked transient, so Java serialization skips the Bitmap and it reads back as null after
	 * deserialization.
	 */
	private transient Bitmap thumBmp;
	private int position;
	private boolean isCheck;
	
	public ChooseImage(){}
	
	public Bitmap getThumBmp() {
		return thumBmp;
	}

	public void setThumBmp(Bitmap thumBmp) {
		this.thumBmp = thumBmp;
	}

	public ChooseImage(int id,String path) {
		this.id=id;
		this.path = path;
	}

	public ChooseImage(String path) {
		this.path = path;
	}
	
	/**
	 * The first argument becomes path and the second smallPath; the other constructors leave
	 * smallPath null.
	 */
	public ChooseImage(String pathSource, String pathFormatFile) {
		path = pathSource;
		smallPath = pathFormatFile;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPosition() {
		return position;
	}

	public String getPath() {
		return path;
	}
	
	public String getSmallPath() {
		return smallPath;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Flips the checked state, e.g. false becomes true, so a selection toggles with one call.
	 */
	public void setNegationCheck() {
		isCheck = !isCheck;
	}
	
	public void setisCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	public boolean getisCheck() {
		return isCheck;
	}
}
