/*
 * Full-screen popup showing the current user's QR code and name. Tapping the grey area v1 calls
 * the QRDismiss listener and then dismisses, while taps on the content layout ll are absorbed.
 * update loads the QR image from a path through Universal Image Loader.
 */
package com.pelmetro.homecloud.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QRCodePopupWindow extends PopupWindow {

	private View contentView;
	private ImageView iv_qrcode;
	private TextView tv_qrcode_name;
	private TextView tv_position;
	private TextView tv_qrcode_description;
	private LinearLayout ll;
	private View gray;
	private QRDismiss ddlistener;

	public QRCodePopupWindow(Context context){
		super(context);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.popup_qrcode, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background together with outside touch and focus lets the popup close on
		// outside touches and the back key on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		iv_qrcode = (ImageView) contentView.findViewById(R.id.iv_qrcode);
		tv_qrcode_name = (TextView) contentView
				.findViewById(R.id.tv_qrcode_name);
		tv_position = (TextView) contentView.findViewById(R.id.tv_position);
		tv_qrcode_description = (TextView) contentView
				.findViewById(R.id.tv_qrcode_description);
		ll =(LinearLayout) contentView.findViewById(R.id.ll);
		gray=contentView.findViewById(R.id.v1);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The card handles its own clicks; only the grey area v1 dismisses.
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}
		});
		gray.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// qrDismiss must have been called before this click, since ddlistener starts null.
				ddlistener.setDismissListener();
				dismiss();
			}
		});
		Userinfo info=SolviVoApplication.getSelf().getUserInfo();
		// Shows PassportUserName when it is not empty, else PassportID.
		if(!StringUtils.isNullOrEmpty(info.PassportUserName)){
			tv_qrcode_name.setText(info.PassportUserName);
		}else if(!StringUtils.isNullOrEmpty(info.PassportUserName)){
			tv_qrcode_name.setText(info.PassportUserName);
		}else{
			tv_qrcode_name.setText(info.PassportID);
		}

	}
	public void update(String qrCodePath) {
		// A null or empty path leaves the previous image in place.
		if(!StringUtils.isNullOrEmpty(qrCodePath)){
			ImageLoader.getInstance().displayImage(qrCodePath, iv_qrcode);		
		}
	}
	public void qrDismiss(QRDismiss dlistener){
		this.ddlistener=dlistener;
	}
	public interface QRDismiss{
		public void setDismissListener();
	}

}
