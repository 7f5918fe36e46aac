package com.solvivo.app.doufang.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Pairs a bitmap with a rotation in degrees, giving a matrix and size that account for that
 * rotation.
 */
public class RotatableBitmap {
	
	private Bitmap bitmap;
	private int rotation;
	
	public RotatableBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.rotation = 0;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * Rotates about the bitmap's center and shifts it so the rotated image starts at the origin.
	 */
	public Matrix getRotateMatrix() {
		 Matrix matrix = new Matrix();

		 // With no rotation the identity matrix is returned, and the bitmap is not touched.
		 if (rotation != 0) {
			// Translate ImageBounds to Center
			matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));

			// Rotate the matrix
			matrix.postRotate(rotation);

			// Translate ImageBounds according to the new bounds's origin.
			matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
		}
		 
		 return matrix;
	}
	
    /**
     * Returns whether the image is sideways, i.e. rotated by an odd
     * multiple of 90 degrees.
     * 
     * @return true if the image is sideways.
     */
    public boolean isSideways() {
        // Only exact multiples of 90 count; for example, 90 and 270 are sideways, while 45 gives 0
        // and is not.
        return ((rotation / 90) % 2) != 0;
    }

    /**
     * Height of the rotated image: the bitmap's width when sideways,
     * otherwise the bitmap's height.
     */
	public int getRotatedHeight() {
		return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
	}

	/**
	 * Width of the rotated image: the bitmap's height when sideways.
	 */
	public int getRotatedWidth() {
		return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
	}
}
