/*
 * Builds a page shell in a RelativeLayout: a header bar pinned to the top, the caller's body
 * layout below it, and a loading overlay stacked over the body. Callers restyle the header and
 * overlay through the public fields. The setters show or hide header items. The load methods
 * switch the overlay among spinner, reload prompt, empty-data tip and hidden.
 */
package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.UtilsLog;

/**
 * < 基本的页面布局样式 >
 */
public class BaseLayout_zxb extends RelativeLayout {

	public TextView tv_header;
	public View header_bar;
	public View ll_header_left;
	public View ll_header_right;
	public ImageView iv_header_right1;
	public TextView tv_header_left;
	public TextView tv_header_right;


	public View rl_load;
	public View ll_tip;
	public TextView tv_tip;
	public ImageView iv_tip;
	public ImageView process_page_img;
	public LinearLayout ll_clickreload;
	public ProgressBar pb;

	/**
	 * Top offset in pixels set by the setLoadPage listener; it stays 0 until that listener runs.
	 */
	private int height = 0;
	public Drawable img;
	public View loadpage;
	/**
	 * The order of adding children matters: the body and the overlay use BELOW rules that point at
	 * the header's id, and the overlay is added last so it draws over the body.
	 */
	public BaseLayout_zxb(Context context, int layout) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header_bar = inflater.inflate(R.layout.header_zxb, null);
		// The id must be set here, because the BELOW rules of the body and the overlay refer to
		// it.
		header_bar.setId(R.id.header_bar);
		ll_header_left = header_bar.findViewById(R.id.ll_header_left);
		tv_header_left = (TextView) header_bar
				.findViewById(R.id.tv_header_left);
		ll_header_right = header_bar.findViewById(R.id.ll_header_right);
		tv_header_right = (TextView) header_bar
				.findViewById(R.id.tv_header_right);
		iv_header_right1 = (ImageView) header_bar
				.findViewById(R.id.iv_header_right1);

		tv_header_left.setText("返回");

		tv_header = (TextView) header_bar.findViewById(R.id.tv_header_middle);
		
	

		LayoutParams headerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(header_bar, headerParams);

		// setBody
		View body = inflater.inflate(layout, null);

		LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		bodyParams.addRule(RelativeLayout.BELOW, R.id.header_bar);
		addView(body, bodyParams);

		 

		ll_header_left.setVisibility(View.VISIBLE);

		// 加载页面
		loadpage = inflater.inflate(R.layout.process_page_zxb, null);
		loadpage.setId(R.id.rl_load);
		ll_tip = loadpage.findViewById(R.id.ll_tip);
		tv_tip = (TextView) loadpage.findViewById(R.id.tv_tip);
		iv_tip = (ImageView) loadpage.findViewById(R.id.iv_tip);
		process_page_img = (ImageView) loadpage
				.findViewById(R.id.process_page_img);
		// Default images; loadDataEmpty keeps the data_null icon when it is given a resId of 0.
		process_page_img.setBackgroundResource(R.drawable.net_error);
		iv_tip.setBackgroundResource(R.drawable.data_null);
		ll_clickreload = (LinearLayout) loadpage
				.findViewById(R.id.ll_clickreload);
		pb = (ProgressBar) loadpage.findViewById(R.id.pb);
		LayoutParams loadPageParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		loadPageParams.addRule(RelativeLayout.BELOW, R.id.header_bar);
		addView(loadpage, loadPageParams);
	}
	
	public void closeTitle() {
		header_bar.setVisibility(View.GONE);
	}
	/**
	 * 设置定制加载页面
	 */
	public  void setLoadPage(final View v){				
		// Waits for v's first pre-draw pass, when its bottom edge is known, then removes itself so
		// the offset is computed only once. Example: a 120 px header and v.getBottom() of 400 px
		// give a top margin of 520 px.
		ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		@Override
				public boolean onPreDraw() {
					height = v.getBottom() +   header_bar.getHeight() ;									
					v.getViewTreeObserver().removeOnPreDrawListener(this);
                	UtilsLog.e("打印", Thread.currentThread().getId()+Thread.currentThread().getName());
					if (height != 0) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						// The new params have no BELOW rule, so the margin counts from this
						// layout's top. That is why the header height is added to v's bottom.
						params.setMargins(0, height, 0, 0);	
						loadpage.setLayoutParams(params);		
					}
					return true;
				}
		});
	}

	public void setTitle(String s) {

		if (s != null) {
			tv_header.setVisibility(View.VISIBLE);

			tv_header.setText(s);
		} else {
			tv_header.setVisibility(View.GONE);
		}

	}

	public void setRight1(String s) {

		if (s != null) {
			ll_header_right.setVisibility(View.VISIBLE);
			tv_header_right.setVisibility(View.VISIBLE);
			tv_header_right.setText(s);
		} else {
			ll_header_right.setVisibility(View.GONE);
			tv_header_right.setVisibility(View.GONE);
		}
	}
	/**
	 * A non-null icon hides the right text. Null hides the whole right slot, text included.
	 */
	public void setRightDrawable(Drawable d) {
		
		if (d != null) {
			ll_header_right.setVisibility(View.VISIBLE);
			tv_header_right.setVisibility(View.GONE);
			iv_header_right1.setVisibility(View.VISIBLE);
			iv_header_right1.setImageDrawable(d);;
		} else {
			ll_header_right.setVisibility(View.GONE);
			tv_header_right.setVisibility(View.GONE);
			iv_header_right1.setVisibility(View.GONE);
		}
	}

	/**
	 * The arrow drawable needs setBounds, since setCompoundDrawables draws nothing for a drawable
	 * that has no bounds. Null hides the left slot.
	 */
	public void setLeft1(String s) {
		if (s != null) {
			ll_header_left.setVisibility(View.VISIBLE);
			tv_header_left.setVisibility(View.VISIBLE);
			tv_header_left.setText(s);
			img = getResources().getDrawable(
                    R.drawable.arrow_right);
			img.setBounds(0, 0, img.getMinimumWidth(), img
					.getMinimumHeight());
			tv_header_left.setCompoundDrawables(img, null, null, null);
		} else {
			ll_header_left.setVisibility(View.GONE);
			tv_header_left.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载中
	 */
	public void loadStart() {
		loadpage.setVisibility(View.VISIBLE);
		ll_tip.setVisibility(View.GONE);
		ll_clickreload.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载失败
	 */
	public void loadFailure() {
		// Each visible load state sets the spinner, the tip and the reload prompt, because one
		// overlay is reused for all states.
		loadpage.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		ll_tip.setVisibility(View.GONE);
		ll_clickreload.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载成功
	 */
	public void loadSuccess() {
		loadpage.setVisibility(View.GONE);
	}

	/**
	 * 成功加载到数据，填充为0时，可以加载一个默认的图标
	 * 
	 */
	public void loadDataEmpty(String tip, int resId) {
		// A resId of 0 keeps the icon from the last call, or the data_null default.
		loadpage.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		ll_tip.setVisibility(View.VISIBLE);
		if (resId != 0)
			iv_tip.setBackgroundResource(resId);
		tv_tip.setText(tip);
		ll_clickreload.setVisibility(View.GONE);

	}

}
