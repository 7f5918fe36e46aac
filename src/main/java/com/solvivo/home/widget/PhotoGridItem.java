package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * One cell of the photo picker grid: the photo's thumbnail, with a check mark shown while the
 * photo is selected.
 */
public class PhotoGridItem extends RelativeLayout implements Checkable {

	private final ImageView mImageView;
	private final ImageView mSelect;
	private boolean mChecked;

	public PhotoGridItem(Context context) {
		super(context);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSelect = new ImageView(context);
		mSelect.setImageResource(android.R.drawable.checkbox_on_background);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_TOP);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(mSelect, lp);
		mSelect.setVisibility(View.GONE);
	}

	public void SetBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		mSelect.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
