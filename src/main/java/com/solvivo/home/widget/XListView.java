package com.solvivo.home.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * H's pull-to-refresh / load-more list: J's XListView through HC's (so layouts naming this class
 * serve all three launchers), with H's names for its refresh listener.
 */
public class XListView extends com.pelmetro.homecloud.view.xlist.XListView {

	/** onRefresh on a pull down, onLoadMore at the end of the list. */
	public interface OnXListViewListener extends com.solvivo.jc.widget.XListView.XListViewListener {
	}

	public interface IXListViewListener extends com.solvivo.jc.widget.XListView.XListViewListener {
	}

	public interface LoadListener extends com.solvivo.jc.widget.XListView.XListViewListener {
	}

	/** H's name for setXListViewListener. */
	public void setLoadListener(com.solvivo.jc.widget.XListView.XListViewListener l) {
		setXListViewListener(l);
	}

	/** The footer offers a retry after a failed load of more rows (setLoadMoreFailed). */
	public void loadMoreFailed() {
		setLoadMoreFailed();
	}

	/** H's name for setXListViewListener. */
	public void setListViewListener(com.solvivo.jc.widget.XListView.XListViewListener l) {
		setXListViewListener(l);
	}

	/** The footer offers a retry after a failed load of more rows (setLoadMoreFailed). */
	public void stopLoadMoreFailed() {
		setLoadMoreFailed();
	}

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
