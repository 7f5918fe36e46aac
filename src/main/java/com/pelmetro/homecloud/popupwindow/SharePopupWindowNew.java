/*
 * A bottom share sheet built from detail_share_new, with icons for several share targets, a cancel
 * button and a root layout, all routed to one caller-supplied listener that must switch on view
 * id. The badge TextViews and the sms and copy-link rows are public so the caller can change them
 * after construction; the label TextViews are only looked up here. The window is focusable,
 * animates with AnimBottom and sizes its height to its content.
 */
package com.pelmetro.homecloud.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;

public class SharePopupWindowNew extends PopupWindow {
	private final ImageView iv_sina;
	private final TextView tv_sina;
	private final ImageView iv_qzone;
	private final TextView tv_qzone;
	private final ImageView iv_wxhy;
	private final TextView tv_wxhy;
	private final ImageView iv_pyquan;
	private final TextView tv_pyquan;
	private final ImageView iv_share_sms;
	private final TextView tv_share_sms;
	private final ImageView iv_copylink;
	private final TextView tv_copylink;
	private final Button btn_cancel;
	private final View detail_share;
	private final ImageView iv_qqhy;
	private final TextView tv_qqhy;
	/**
	 * This is the root of the inflated layout. It also gets itemsOnClick, so the caller decides
	 * what a tap outside the icons does.
	 */
	public RelativeLayout rl;
	/**
	 * The whole sms and copy-link rows are exposed to the caller; this class itself never changes
	 * them.
	 */
	public LinearLayout ll_share_sms;
	public LinearLayout ll_copylink;
	// 分享图标角标
	public TextView tv_point_pyquan;
	public TextView tv_point_hy;
	public TextView tv_point_qzone;
	public TextView tv_point_qqhy;
	public TextView tv_point_sina;
	public TextView tv_point_sms;
	public TextView tv_point_copy;


	public SharePopupWindowNew(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		// The layout is inflated without a parent, so its root's own layout params are not
		// applied, and the size comes only from the setWidth and setHeight calls below.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		detail_share=inflater.inflate(R.layout.detail_share_new, null);

		rl=(RelativeLayout) detail_share.findViewById(R.id.rl);
		ll_share_sms =(LinearLayout) detail_share.findViewById(R.id.ll_share_sms);
		ll_copylink =(LinearLayout) detail_share.findViewById(R.id.ll_copylink);
		iv_sina = (ImageView) detail_share.findViewById(R.id.iv_sina);
		tv_sina =(TextView) detail_share.findViewById(R.id.tv_sina);
		iv_qzone = (ImageView) detail_share.findViewById(R.id.iv_qzone);
		tv_qzone = (TextView) detail_share.findViewById(R.id.tv_qzone);
		iv_wxhy = (ImageView) detail_share.findViewById(R.id.iv_wxhy);
		tv_wxhy = (TextView) detail_share.findViewById(R.id.tv_wxhy);
		iv_pyquan = (ImageView) detail_share.findViewById(R.id.iv_pyquan);
		tv_pyquan = (TextView) detail_share.findViewById(R.id.tv_pyquan);
		iv_share_sms =(ImageView) detail_share.findViewById(R.id.iv_share_sms);
		tv_share_sms =(TextView) detail_share.findViewById(R.id.tv_share_sms);
		iv_copylink =(ImageView) detail_share.findViewById(R.id.iv_copylink);
		tv_copylink =(TextView) detail_share.findViewById(R.id.tv_copylink);
		iv_qqhy = (ImageView)detail_share.findViewById(R.id.iv_qqhy);
		tv_qqhy =(TextView) detail_share.findViewById(R.id.tv_qqhy);
		btn_cancel = (Button) detail_share.findViewById(R.id.btn_cancel);

		// 分享图标角标
		tv_point_pyquan = (TextView) detail_share.findViewById(R.id.tv_point_pyquan);
		tv_point_hy = (TextView) detail_share.findViewById(R.id.tv_point_hy);
		tv_point_qzone = (TextView) detail_share.findViewById(R.id.tv_point_qzone);
		tv_point_qqhy = (TextView) detail_share.findViewById(R.id.tv_point_qqhy);
		tv_point_sina = (TextView) detail_share.findViewById(R.id.tv_point_sina);
		tv_point_sms = (TextView) detail_share.findViewById(R.id.tv_point_sms);
		tv_point_copy = (TextView) detail_share.findViewById(R.id.tv_point_copy);


		this.setContentView(detail_share);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 0xb0000000 is black with alpha 0xb0 (176 of 255), drawn as the window background behind
		// the sheet's content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		rl.setOnClickListener(itemsOnClick);
		// Only the icons, not their labels, get the listener here, so the ids to handle are the
		// iv_ ids plus rl and btn_cancel.
		iv_sina.setOnClickListener(itemsOnClick);
		iv_qzone.setOnClickListener(itemsOnClick);
		iv_wxhy.setOnClickListener(itemsOnClick);
		iv_pyquan.setOnClickListener(itemsOnClick);
		iv_share_sms.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
		iv_qqhy.setOnClickListener(itemsOnClick);
		iv_copylink.setOnClickListener(itemsOnClick);
	}
}
