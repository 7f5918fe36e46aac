/*
 * A strip previewing selected images, inflated from a layout that holds a horizontal list, a count
 * label and a commit area. showPics swaps in a new list, refreshes the adapter and the "count/max"
 * label, scrolls to the last item, and shows the strip when it has items or hides it when it is
 * empty. Tapping the commit area hands the current list to the listener set with
 * setOnCommitListener.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.DFImageItem;

import java.util.ArrayList;

/**
 * 上传图片的小view
 */
public class PicPreView extends RelativeLayout {

	/** 图片集合 */
	ArrayList<DFImageItem> pics;

	/** 预览框 */
	private HorizontalListViewNew previewList;

	/** 预览框 */
	private LinearLayout previewContainer;

	/** 已经选好框 */
	private LinearLayout commitButton;
	/**
	 * Shows the number of images against maxNum.
	 */
	private TextView countText;

	private Context context;

	/**
	 * Used only to build the count label; this class does not limit how many images are shown.
	 */
	private int maxNum = 9;

	/** 图片预览框 */
	private PicPreAdapter adapter;

	/**
	 * Stored by its setter; nothing in this class reads it.
	 */
	ImageItemListener delListener;

	ImageListListener commitListener;

	public PicPreView(Context context) {
		super(context);
		this.context = context;
		initViews();
		initAdapter();
		initListeners();
	}

	public PicPreView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initViews();
		initAdapter();
		initListeners();
	}

	public PicPreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;

		initViews();
		initAdapter();
		initListeners();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// attachToRoot is true, so the inflated children become children of this layout, and the
		// findViewById calls below depend on that.
		LayoutInflater.from(context).inflate(R.layout.df_select_pics_preview, this, true);
		previewContainer = (LinearLayout) findViewById(R.id.ll_preview);
		commitButton = (LinearLayout) findViewById(R.id.ll_commit);
		countText = (TextView) findViewById(R.id.tv_pic_num);
		previewList = (HorizontalListViewNew) findViewById(R.id.hl_preview);
	}

	/**
	 * 初始化图片预览
	 */
	private void initAdapter() {
		// Starts empty, and the same list object is given to the adapter.
		pics = new ArrayList<>();
		adapter = new PicPreAdapter(this, context, pics);
		previewList.setAdapter(adapter);
	}

	private void initListeners() {
		commitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes whatever list is current at click time; after showPics, that is the
				// caller's own list.
				commitListener.onImagesLoaded(pics);
			}
		});
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	public void showPics(ArrayList<DFImageItem> pics) {
		// Keeps the caller's list by reference, so the commit click returns that same object.
		this.pics = pics;
		adapter.setData(pics);
		// For example, 3 images with maxNum 9 shows "3/9"; setMaxNum only takes effect in the
		// label on the next showPics.
		countText.setText(pics.size() + "/" + maxNum );
		if (pics.size() > 0) {
			// Scrolls to the last index, so the newest image is in view.
			previewList.setToTheEnd(pics.size() - 1);
			if (this.getVisibility() != View.VISIBLE) {
				this.setVisibility(View.VISIBLE);
			}
		} else {
			// An empty list hides the strip entirely, so it takes no layout space.
			this.setVisibility(View.GONE);
		}
	}

	public void setOnSmallPreviewPicDelListener(ImageItemListener listener) {
		delListener = listener;
	}

	public void setOnCommitListener(ImageListListener listener) {
		commitListener = listener;
	}

}
